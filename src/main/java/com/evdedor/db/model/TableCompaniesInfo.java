/*
 * Maps a row of the companies table to a CompanyInfo in two ways: Room fills it through the
 * no-argument constructor and public fields, and raw queries build it from a Cursor by column
 * name.
 */
package com.evdedor.db.model;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.evdedor.classes.CompanyInfo;
import com.evdedor.db.MoonBookDatabase;

/** A row of the companies table: its pk, and the name, phone and currency of CompanyInfo. */
@Entity(tableName = "companies")
public class TableCompaniesInfo extends CompanyInfo {
    /**
     * Room needs a non-null primary key, so the field starts set and is never null before Room or
     * the cursor constructor fills it.
     */
    @PrimaryKey
    @NonNull
    public String pk = "";

    public TableCompaniesInfo() {
    }

    @Ignore
    public TableCompaniesInfo(Cursor cursor) {
        pk = MoonBookDatabase.text(cursor, "pk");
        name = MoonBookDatabase.text(cursor, "name");
        phone = MoonBookDatabase.text(cursor, "phone");
        currencyInfo = MoonBookDatabase.text(cursor, "currencyInfo");
    }

    public String getPk() {
        return pk;
    }
}
