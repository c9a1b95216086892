package com.evdedor.classes;

/** A company's name, phone and currency ("symbol,code"). */
public class CompanyInfo {
    public String name, phone, currencyInfo;

    public String getCompanyName() {
        return name;
    }

    public String getCompanyPhone() {
        return phone;
    }

    public String getCurrencyInfo() {
        return currencyInfo;
    }
}
