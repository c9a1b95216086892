/*
 * Opens CompanyDatabase, copies the companies for pk into a new list and closes the database
 * before returning that list. getCompanies gives the same result as loadCompanies.
 */
package com.evdedor.classes;

import android.content.Context;

import java.util.ArrayList;

import database.CompanyDatabase;

/** Lists the companies; a pk of "" lists them all. */
public class CompanyLister {

    public ArrayList<CompanyInfo> loadCompanies(Context context, String pk, String filter) {
        CompanyDatabase db = new CompanyDatabase(context);
        db.open();
        ArrayList<CompanyInfo> companies = new ArrayList<>(db.getCompaniesInfo(pk));
        db.close();
        return companies;
    }

    public ArrayList<CompanyInfo> getCompanies(Context context, String pk, String filter) {
        return loadCompanies(context, pk, filter);
    }
}
