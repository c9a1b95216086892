package com.evdedor.Models;

/**
 * One line of a task: quantity × rate less its discount (discountType "P" a percent, else an
 * amount), with its notes.
 */
public class TaskProductData {
    public double quantity, rate, discount;
    public String discountType, notes;
}
