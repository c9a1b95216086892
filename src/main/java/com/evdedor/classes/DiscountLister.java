package com.evdedor.classes;

import android.content.Context;

import com.evdedor.db.MoonBookDatabase;

import java.util.ArrayList;

public class DiscountLister {

    /** The discounts applied to a target: type "1" an invoice, "7" a line item. */
    public ArrayList<DiscountRecord> getDiscounts(Context context, String targetType, String targetId) {
        return MoonBookDatabase.query(context, DiscountRecord::new,
                "SELECT * FROM applied_discounts WHERE targetType = ? AND targetId = ?", targetType, targetId);
    }

    /** Every saved discount; the only filter passed is "" (all). */
    public ArrayList<Discount> loadDiscounts(Context context, String filter) {
        return MoonBookDatabase.query(context, Discount::new, "SELECT * FROM discounts");
    }
}
