package com.evdedor.classes;

import android.content.Context;

import com.evdedor.db.MoonBookDatabase;

import java.util.ArrayList;

import database.SettingsStore;

public class LineItemLoader {

    /** The line items linked to an invoice (or a credit note). */
    public ArrayList<LineItemRecord> getLineItems(Context context, String invoiceId) {
        return MoonBookDatabase.query(context, LineItemRecord::new,
                "SELECT i.* FROM line_items i JOIN links l ON l.childId = i.id WHERE l.kind = ? AND l.parentId = ?",
                SettingsStore.LINE_ITEM_LINK, invoiceId);
    }
}
