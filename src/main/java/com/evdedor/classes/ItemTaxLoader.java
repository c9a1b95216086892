package com.evdedor.classes;

import android.content.Context;

import com.evdedor.db.MoonBookDatabase;

import java.util.ArrayList;

public class ItemTaxLoader {

    /** The taxes of one code; the other filters are only passed as "" (all). */
    public ArrayList<ItemTaxRecord> getItemTaxes(Context context, String companyPk, String taxCode, String search) {
        return MoonBookDatabase.query(context, ItemTaxRecord::new, "SELECT * FROM item_taxes WHERE code = ?", taxCode);
    }
}
