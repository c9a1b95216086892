package com.evdedor.Models;

/**
 * One plan of the server's plan list: its store product id, tier ("Silver"), period ("Monthly",
 * "Yearly") and price.
 */
public class ProductListModel {
    public String productId, planName, period, price;

    public ProductListModel(String productId, String planName, String period, String price) {
        this.productId = productId;
        this.planName = planName;
        this.period = period;
        this.price = price;
    }
}
