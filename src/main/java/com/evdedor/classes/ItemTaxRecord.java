package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

/**
 * A tax that line items name by code. Amount type "P" is a percentage, else a flat amount; applied
 * type null, "" or "1" is added on top, "2" is included in the price.
 */
public class ItemTaxRecord {
    private final String rate, amountType, appliedType;

    public ItemTaxRecord(Cursor cursor) {
        rate = text(cursor, "rate");
        amountType = text(cursor, "amountType");
        appliedType = text(cursor, "appliedType");
    }

    public String getRate() {
        return rate;
    }

    public String getAmountType() {
        return amountType;
    }

    public String getAppliedType() {
        return appliedType;
    }
}
