/*
 * One line_items row held as text and filled by column name through MoonBookDatabase.text.
 * LineItemLoader builds these records from the rows linked to an invoice.
 */
package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

public class LineItemRecord {
    /**
     * Only these columns are held; other line_items columns such as type, sku or amount are not
     * read.
     */
    public String id, productId, itemName, itemDescription, price, unit, quantity, discount, notes, category, taxCodes;
    /**
     * Fixed once read, unlike the public fields, and reached only through the getters below.
     */
    private final String extraData, customData;

    /**
     * Every column named here must be in the result set, or getColumnIndexOrThrow throws.
     */
    public LineItemRecord(Cursor cursor) {
        id = text(cursor, "id");
        productId = text(cursor, "productId");
        itemName = text(cursor, "itemName");
        itemDescription = text(cursor, "itemDescription");
        price = text(cursor, "price");
        unit = text(cursor, "unit");
        quantity = text(cursor, "quantity");
        discount = text(cursor, "discount");
        notes = text(cursor, "notes");
        category = text(cursor, "category");
        taxCodes = text(cursor, "taxCodes");
        extraData = text(cursor, "extraData");
        customData = text(cursor, "customData");
    }

    public String getExtraData() {
        return extraData;
    }

    public String getCustomData() {
        return customData;
    }
}
