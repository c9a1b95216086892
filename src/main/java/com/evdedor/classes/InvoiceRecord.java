/*
 * One invoices row held as text and filled by column name through MoonBookDatabase.text, so a REAL
 * total keeps all its digits.
 */
package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

public class InvoiceRecord {
    public String id, total, discountType, discountValue, contactId, currency;

    /**
     * getColumnIndexOrThrow throws if the query did not select any of these six columns.
     */
    public InvoiceRecord(Cursor cursor) {
        id = text(cursor, "id");
        total = text(cursor, "total");
        discountType = text(cursor, "discountType");
        discountValue = text(cursor, "discountValue");
        contactId = text(cursor, "contactId");
        currency = text(cursor, "currency");
    }
}
