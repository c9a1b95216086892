/*
 * One used_taxes row held as text and filled through MoonBookDatabase.text. UsedTaxLoader builds
 * these records for one tax code linked to a parent.
 */
package com.evdedor.classes;

import android.database.Cursor;

import static com.evdedor.db.MoonBookDatabase.text;

/** A tax amount used on an invoice or credit note. */
public class UsedTaxRecord {
    public String taxAmount, taxUid, taxTitle, collectiveName, lineItemId;
    /**
     * Fixed once read and reached only through their getters, while the public fields can be
     * reassigned.
     */
    private final String extraData, customData;

    /**
     * Each column named here must be selected by the query, or getColumnIndexOrThrow throws.
     */
    public UsedTaxRecord(Cursor cursor) {
        taxAmount = text(cursor, "taxAmount");
        taxUid = text(cursor, "taxUid");
        taxTitle = text(cursor, "taxTitle");
        collectiveName = text(cursor, "collectiveName");
        lineItemId = text(cursor, "lineItemId");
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
