package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

/** A saved discount: type "1" is a percentage, "0" an amount. */
public class Discount {
    public String pk, name, amount, type;

    public Discount(Cursor cursor) {
        pk = text(cursor, "pk");
        name = text(cursor, "name");
        amount = text(cursor, "amount");
        type = text(cursor, "type");
    }
}
