package com.evdedor.classes;

import android.content.Context;

import com.evdedor.db.MoonBookDatabase;

import java.util.ArrayList;

public class UsedTaxLoader {

    /** The used taxes of one tax code linked to a parent by links of the given kind. */
    public ArrayList<UsedTaxRecord> getUsedTaxes(Context context, String parentId, String kind, String taxCode) {
        return MoonBookDatabase.query(context, UsedTaxRecord::new,
                "SELECT u.* FROM used_taxes u JOIN links l ON l.childId = u.id WHERE l.kind = ? AND l.parentId = ? AND u.taxCode = ?",
                kind, parentId, taxCode);
    }
}
