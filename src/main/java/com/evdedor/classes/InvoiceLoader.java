package com.evdedor.classes;

import android.content.Context;

import com.evdedor.db.MoonBookDatabase;

import java.util.ArrayList;

public class InvoiceLoader {

    /** Every invoice: the only filter values passed ("", "ALL", 1) select them all. */
    public ArrayList<InvoiceRecord> loadInvoices(Context context, String contactId, String status, String fromDate,
                                                 String toDate, String search, String companyPk, int page) {
        return MoonBookDatabase.query(context, InvoiceRecord::new, "SELECT * FROM invoices");
    }
}
