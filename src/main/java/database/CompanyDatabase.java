/*
 * Reads and writes the companies and discounts tables over a SQLiteDatabase that open() gets from
 * MoonBookDatabase.connect and close() releases. Every other method uses that field, so open()
 * must come first and close() last; calling close() before open() throws because db is still null.
 * Discount rows are written by position, so the argument order has to follow the table's column
 * order.
 */
package database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evdedor.db.MoonBookDatabase;
import com.evdedor.db.model.TableCompaniesInfo;

import java.util.List;

/** Companies and discounts in MoonBook2.db, on a connection of its own between open() and close(). */
public class CompanyDatabase {
    private final Context context;
    private SQLiteDatabase db;

    public CompanyDatabase(Context context) {
        this.context = context;
    }

    public CompanyDatabase open() {
        db = MoonBookDatabase.connect(context);
        return this;
    }

    public void close() {
        db.close();
    }

    public int getCompanyCount() {
        return (int) DatabaseUtils.queryNumEntries(db, "companies");
    }

    /** All companies for a pk of "", else the one with that pk. */
    public List<TableCompaniesInfo> getCompaniesInfo(String pk) {
        // A pk of "" returns every company; a null pk throws here.
        if (pk.isEmpty()) {
            return MoonBookDatabase.query(db, TableCompaniesInfo::new, "SELECT * FROM companies");
        }
        return MoonBookDatabase.query(db, TableCompaniesInfo::new, "SELECT * FROM companies WHERE pk = ?", pk);
    }

    /** currencyInfo is "symbol,code". */
    public void insertCompany(String pk, String name, String phone, String currencyInfo) {
        db.execSQL("INSERT INTO companies (pk, name, phone, currencyInfo) VALUES (?, ?, ?, ?)",
                new Object[]{pk, name, phone, currencyInfo});
    }

    public void insertDiscount(String pk, String name, String value, String type, String companyPk, String userId, String deviceId, boolean synced) {
        // No column list is given, so the eight values fill the discounts columns in the table's
        // own order.
        db.execSQL("INSERT INTO discounts VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{pk, name, value, type, companyPk, userId, deviceId, synced});
    }

    public void updateDiscount(String pk, String name, String value, String type, String companyPk, String userId, String deviceId, boolean synced) {
        // The value argument lands in the amount column, and pk comes last to fill the WHERE
        // placeholder.
        db.execSQL("UPDATE discounts SET name = ?, amount = ?, type = ?, companyPk = ?, userId = ?, deviceId = ?, synced = ? WHERE pk = ?",
                new Object[]{name, value, type, companyPk, userId, deviceId, synced, pk});
    }

    /** pks comes joined with "', '", as DiscountActivity joins them. */
    public void deleteDiscounts(String pks) {
        // Example: "a', 'b" splits into a and b, each deleted by its own statement; a pk that
        // matches no row changes nothing and raises no error.
        for (String pk : pks.split("', '")) {
            db.delete("discounts", "pk = ?", new String[]{pk});
        }
    }
}
