/*
 * Stores line items, used taxes, credit notes, titles and per-type reference counters in the
 * shared database, over a connection that open() gets and close() releases, so open() must come
 * before any other call. Most writes go through insert, which binds one placeholder per value and
 * skips a row whose key already exists. Line items, used taxes and credit notes are tied to their
 * parent invoice or credit note through rows of the links table, tagged with one of the three link
 * constants. getStoredData reports the row count of every app table as JSON text.
 */
package database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evdedor.db.MoonBookDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Line items, used taxes, credit notes, reference numbers and titles in MoonBook2.db, on a
 * connection of its own between open() and close().
 */
public class SettingsStore {
    /**
     * First column of a links row, telling what kind of child that row ties to its parent.
     */
    public static final String LINE_ITEM_LINK = "lineitemtoinvoice";
    public static final String USED_TAX_LINK = "usedtaxtoinvoice";
    public static final String CREDIT_NOTE_LINK = "creditnotetoinvoice";

    private final Context context;
    private SQLiteDatabase db;

    public SettingsStore(Context context) {
        this.context = context;
    }

    public SettingsStore open() {
        db = MoonBookDatabase.connect(context);
        return this;
    }

    public void close() {
        db.close();
    }

    /** The row count of each local table, as JSON text: {"discounts":2,...}. */
    public String getStoredData() {
        JSONObject counts = new JSONObject();
        // sqlite_master lists schema objects; SQLite's own tables and the Android and Room
        // bookkeeping tables are left out so only app data is counted.
        for (String table : MoonBookDatabase.query(db, cursor -> cursor.getString(0),
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
                        + " AND name NOT IN ('android_metadata', 'room_master_table')")) {
            try {
                counts.put(table, DatabaseUtils.queryNumEntries(db, table));
            } catch (JSONException e) {
                // JSONObject.put fails only on a null name or a non-finite number, which a table
                // name and a long count do not give, so the checked exception is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        return counts.toString();
    }

    /** Writes one row; a row whose id already stands is kept as it is. */
    private void insert(String table, Object... values) {
        // The table name is joined into the SQL text while the values are bound. Example: four
        // values give "INSERT OR IGNORE INTO links VALUES (?, ?, ?, ?)", so the number and order
        // of values must match the table's columns.
        db.execSQL("INSERT OR IGNORE INTO " + table + " VALUES (" + TextUtils.join(", ", Collections.nCopies(values.length, "?")) + ")", values);
    }

    /**
     * A line item written again under an id that stands keeps its row, so one line item can belong
     * to an invoice and to its credit note (see assignLineItem).
     */
    public void insertLineItem(String id, int type, int status, int position, String productId, String sku, String barcode,
                               String itemName, String itemDescription, String price, String unit, String quantity,
                               String discount, boolean synced, int deleted, String notes, String category, String taxCodes,
                               double taxAmount, double discountAmount, double amount, String discountType,
                               String extraData, String customData) {
        // With OR IGNORE a repeated id leaves the first row's values in place, so this cannot
        // change an existing line item.
        insert("line_items", id, type, status, position, productId, sku, barcode, itemName, itemDescription, price, unit,
                quantity, discount, synced, deleted, notes, category, taxCodes, taxAmount, discountAmount, amount,
                discountType, extraData, customData);
    }

    /** Links a line item to an invoice or credit note. */
    public void assignLineItem(String lineItemId, String parentId, boolean synced) {
        // A links row is kind, parent, child, synced; the same line item can be linked under
        // several parents.
        insert("links", LINE_ITEM_LINK, parentId, lineItemId, synced);
    }

    /** Writes a used tax and links it to its invoice or credit note (parentId). */
    public void insertUsedTax(String id, String serverId, String companyPk, String parentId, String taxId, String taxType,
                              String rate, String taxCode, double taxAmount, String taxUid, String taxTitle,
                              String collectiveName, String collectiveId, String updatedDate, int userId, long updatedAt,
                              String deviceId, String source, boolean synced, String lineItemId, String notes, int deleted,
                              int version, String extraData, String customData) {
        // parentId is not written to used_taxes; the tie to the invoice or credit note exists only
        // in the links row written next.
        insert("used_taxes", id, serverId, companyPk, taxId, taxType, rate, taxCode, taxAmount, taxUid, taxTitle,
                collectiveName, collectiveId, updatedDate, userId, updatedAt, deviceId, source, synced, lineItemId, notes,
                deleted, version, extraData, customData);
        insert("links", USED_TAX_LINK, parentId, id, synced);
    }

    public void linkCreditToInvoice(String invoiceId, String creditId) {
        // The invoice is the parent and the credit note the child, and the link starts unsynced.
        insert("links", CREDIT_NOTE_LINK, invoiceId, creditId, false);
    }

    /** The next number of the series of that type: "1", then one higher each call. */
    public String getNextReferenceNumber(String type) {
        // Makes sure a counter row exists before the increment, starting at 0. Example: the first
        // call for a type inserts 0, raises it to 1 and returns "1"; with type as the table's key
        // the next call keeps that row and returns "2".
        insert("reference_numbers", type, 0);
        db.execSQL("UPDATE reference_numbers SET lastNumber = lastNumber + 1 WHERE type = ?", new Object[]{type});
        // Read back on the same connection after the update, and returned as text.
        return DatabaseUtils.stringForQuery(db, "SELECT lastNumber FROM reference_numbers WHERE type = ?", new String[]{type});
    }

    public void insertCreditNote(String id, int type, int state, int paymentStatus, int printStatus, int archived,
                                 String contactId, String contactName, String date, double total, double balanceDue,
                                 double paidAmount, double subtotal, double grandTotal, String discountType,
                                 String discountValue, String shippingAmount, String terms, String notes, String poNumber,
                                 String dueDate, String status, String title, String referenceNumber, String paymentMethod,
                                 String currency, String exchangeRate, String recordState, String signature,
                                 String attachment, String templateId, String deviceId, String userId, String source,
                                 long updatedAt, boolean synced, long createdAt, long modifiedAt, int deleted,
                                 double taxAmount, double discountAmount, double roundOff, int version) {
        // The 43 values go in the table's column order; a credit note whose id already exists is
        // left unchanged.
        insert("credit_notes", id, type, state, paymentStatus, printStatus, archived, contactId, contactName, date, total,
                balanceDue, paidAmount, subtotal, grandTotal, discountType, discountValue, shippingAmount, terms, notes,
                poNumber, dueDate, status, title, referenceNumber, paymentMethod, currency, exchangeRate, recordState,
                signature, attachment, templateId, deviceId, userId, source, updatedAt, synced, createdAt, modifiedAt,
                deleted, taxAmount, discountAmount, roundOff, version);
    }

    public boolean hasTitle(String titleKey, String language, String companyPk) {
        // True when at least one title matches all three of key, language and company.
        return DatabaseUtils.queryNumEntries(db, "titles", "titleKey = ? AND language = ? AND companyPk = ?",
                new String[]{titleKey, language, companyPk}) > 0;
    }

    public void updateTitle(String title, String text, String titleKey, String companyPk) {
        // Matches on key and company only, so it rewrites that title in every language of the
        // company.
        db.execSQL("UPDATE titles SET title = ?, text = ? WHERE titleKey = ? AND companyPk = ?",
                new Object[]{title, text, titleKey, companyPk});
    }

    public void insertTitle(String titleKey, String title, String text, String userId, String language, String createdDate,
                            String updatedDate, boolean synced, String source, String companyPk, int deleted, int version) {
        // A title whose key already exists is skipped, so changes to a stored title go through
        // updateTitle, checked first with hasTitle.
        insert("titles", titleKey, title, text, userId, language, createdDate, updatedDate, synced, source, companyPk,
                deleted, version);
    }
}
