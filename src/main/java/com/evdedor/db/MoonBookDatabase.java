package com.evdedor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdedor.classes.FabricCrashlytics;
import com.evdedor.db.model.TableCompaniesInfo;

import java.util.ArrayList;

/**
 * The app's database file, MoonBook2.db. Room creates it with the companies table, and its other
 * tables with it. Line items, used taxes and credit notes hang on their invoice (or credit note)
 * through rows of links: kind, parentId, childId.
 */
@Database(entities = {TableCompaniesInfo.class}, version = 2016, exportSchema = false)
public abstract class MoonBookDatabase extends RoomDatabase {
    public static final String NAME = "MoonBook2.db";

    static final String[] TABLES = {
            "discounts(pk PRIMARY KEY, name, amount, type, companyPk, userId, deviceId, synced)",
            "applied_discounts(targetType, targetId, type, value)",
            "invoices(id PRIMARY KEY, total, discountType, discountValue, contactId, currency)",
            "line_items(id PRIMARY KEY, type, status, position, productId, sku, barcode, itemName,"
                    + " itemDescription, price, unit, quantity, discount, synced, deleted, notes, category,"
                    + " taxCodes, taxAmount, discountAmount, amount, discountType, extraData, customData)",
            "item_taxes(code, rate, amountType, appliedType)",
            "used_taxes(id PRIMARY KEY, serverId, companyPk, taxId, taxType, rate, taxCode, taxAmount,"
                    + " taxUid, taxTitle, collectiveName, collectiveId, updatedDate, userId, updatedAt,"
                    + " deviceId, source, synced, lineItemId, notes, deleted, version, extraData, customData)",
            "credit_notes(id PRIMARY KEY, type, state, paymentStatus, printStatus, archived, contactId,"
                    + " contactName, date, total, balanceDue, paidAmount, subtotal, grandTotal, discountType,"
                    + " discountValue, shippingAmount, terms, notes, poNumber, dueDate, status, title,"
                    + " referenceNumber, paymentMethod, currency, exchangeRate, recordState, signature,"
                    + " attachment, templateId, deviceId, userId, source, updatedAt, synced, createdAt,"
                    + " modifiedAt, deleted, taxAmount, discountAmount, roundOff, version)",
            "links(kind, parentId, childId, synced)",
            "reference_numbers(type PRIMARY KEY, lastNumber)",
            "titles(titleKey, title, text, userId, language, createdDate, updatedDate, synced, source,"
                    + " companyPk, deleted, version)"
    };

    public static MoonBookDatabase build(Context context) {
        return Room.databaseBuilder(context, MoonBookDatabase.class, NAME)
                .setJournalMode(JournalMode.TRUNCATE)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        for (String table : TABLES) {
                            db.execSQL("CREATE TABLE " + table);
                        }
                    }
                })
                .build();
    }

    /**
     * Opens a connection of its own to the file (Room creates it on first use), so a file that a
     * restore put in its place is seen by the next open.
     */
    public static SQLiteDatabase connect(Context context) {
        FabricCrashlytics.database.getDatabase().roomDatabase.getOpenHelper().getWritableDatabase();
        return SQLiteDatabase.openDatabase(context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** Runs one query on a connection of its own and reads each row. */
    public static <T> ArrayList<T> query(Context context, RowReader<T> reader, String sql, String... args) {
        SQLiteDatabase db = connect(context);
        ArrayList<T> rows = query(db, reader, sql, args);
        db.close();
        return rows;
    }

    public static <T> ArrayList<T> query(SQLiteDatabase db, RowReader<T> reader, String sql, String... args) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            rows.add(reader.read(cursor));
        }
        cursor.close();
        return rows;
    }

    /** A column as text; a REAL keeps all its digits (a cursor's getString keeps six). */
    public static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.getType(index) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(cursor.getDouble(index)) : cursor.getString(index);
    }
}
