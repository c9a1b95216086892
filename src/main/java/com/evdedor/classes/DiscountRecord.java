package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

/** A discount applied to an invoice or a line item: type "1" is a percentage, else a flat value. */
public class DiscountRecord {
    public String type, value;

    public DiscountRecord(Cursor cursor) {
        type = text(cursor, "type");
        value = text(cursor, "value");
    }
}
