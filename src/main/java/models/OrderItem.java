package models;

import java.io.Serializable;

/** An item of an order and how many of it are returned (0 up to the quantity ordered). */
public class OrderItem implements Serializable {
    public String id, name;
    public double price;
    public int quantity, returnQuantity;

    public OrderItem(String id, String name, double price, int quantity) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }

    public int getReturnQuantity() {
        return returnQuantity;
    }
}
