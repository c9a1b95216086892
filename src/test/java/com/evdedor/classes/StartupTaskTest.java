/*
 * Tests StartupTask against rows written by hand into the app database: invoices, line items tied
 * to invoices in the links table, item taxes, used taxes and applied discounts. After the task
 * runs, each invoice with line items should have exactly one credit note, linked as
 * creditnotetoinvoice. The note's subtotal and grand total come from the invoice's lines, taxes
 * and discounts, and the note gets copies of the lines and used taxes plus a reference number. An
 * invoice without lines gets no note. Several helpers insert positional rows, so their values must
 * follow the table's column order.
 */
package com.evdedor.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evdedor.BackupRestore.BackupListActivity;
import com.evdedor.db.MoonBookDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import database.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {
    /**
     * Field initializers run for each test, so every test gets its own activity to host the task
     * and its own connection, which closeDb closes.
     */
    private final BackupListActivity activity = Robolectric.buildActivity(BackupListActivity.class).setup().get();
    private final SQLiteDatabase db = MoonBookDatabase.connect(activity);

    @After
    public void closeDb() {
        db.close();
    }

    private void invoice(String id, String total, String discountType, String discountValue) {
        db.execSQL("INSERT INTO invoices VALUES (?, ?, ?, ?, ?, ?)", new Object[]{id, total, discountType, discountValue, "CT-1", "USD"});
    }

    /**
     * Writes the line row, then a lineitemtoinvoice link from the invoice to that line.
     */
    private void line(String invoiceId, String id, String price, String quantity, String taxCodes) {
        db.execSQL("INSERT INTO line_items (id, price, quantity, taxCodes) VALUES (?, ?, ?, ?)", new Object[]{id, price, quantity, taxCodes});
        db.execSQL("INSERT INTO links VALUES (?, ?, ?, 0)", new Object[]{"lineitemtoinvoice", invoiceId, id});
    }

    /**
     * In these tests amountType P is a percent and F is a flat amount; appliedType 1 adds the tax
     * on top, 2 means the price already includes it, and the empty value on AF also adds.
     */
    private void tax(String code, String rate, String amountType, String appliedType) {
        db.execSQL("INSERT INTO item_taxes VALUES (?, ?, ?, ?)", new Object[]{code, rate, amountType, appliedType});
    }

    /**
     * targetType 7 targets a line and 1 targets an invoice; type 1 is a percent and 0 is a flat
     * amount.
     */
    private void discount(String targetType, String targetId, String type, String value) {
        db.execSQL("INSERT INTO applied_discounts VALUES (?, ?, ?, ?)", new Object[]{targetType, targetId, type, value});
    }

    /** Runs the task as SplashActivity does; started from BackupListActivity, it finishes that screen. */
    private void runStartupTask() throws InterruptedException {
        // Polls up to 500 times, about 5 seconds of sleeps, idling the looper until the activity
        // finishes; the final assert fails the test if it never does.
        new StartupTask(activity).execute();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    private ContentValues creditNoteOf(String invoiceId) {
        ArrayList<ContentValues> notes = MoonBookDatabase.query(db, cursor -> {
            ContentValues row = new ContentValues();
            for (String column : cursor.getColumnNames()) row.put(column, MoonBookDatabase.text(cursor, column));
            return row;
        }, "SELECT c.* FROM credit_notes c JOIN links l ON l.childId = c.id WHERE l.kind = 'creditnotetoinvoice' AND l.parentId = ?", invoiceId);
        assertEquals(1, notes.size());
        return notes.get(0);
    }

    private void assertTotals(String invoiceId, double subtotal, double grandTotal) {
        ContentValues note = creditNoteOf(invoiceId);
        assertEquals(subtotal, note.getAsDouble("subtotal"), 1e-6);
        assertEquals(grandTotal, note.getAsDouble("grandTotal"), 1e-6);
    }

    @Test
    public void anInvoiceWithLineItemsGetsAnAppliedCreditNoteWithItsLinesAndUsedTaxes() throws Exception {
        invoice("INV-1", "286", "", "");
        line("INV-1", "L1", "100", "1", "VAT");
        line("INV-1", "L2", "80", "2", "VAT");
        tax("VAT", "10", "P", "1");
        // Each line gets its own used-tax row, linked to the invoice as usedtaxtoinvoice; the note
        // must copy each of them once.
        for (String line : new String[]{"L1", "L2"}) {
            db.execSQL("INSERT INTO used_taxes (id, taxCode, taxAmount, taxUid, taxTitle, lineItemId) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{"U-" + line, "VAT", line.equals("L1") ? 10.0 : 16.0, "T-1", "VAT", line});
            db.execSQL("INSERT INTO links VALUES (?, ?, ?, 0)", new Object[]{"usedtaxtoinvoice", "INV-1", "U-" + line});
        }
        // INV-2 has no lines, so it gets no note, which keeps the credit_notes count at 1.
        invoice("INV-2", "50", "", "");

        runStartupTask();

        assertEquals(1, DatabaseUtils.queryNumEntries(db, "credit_notes"));
        // Gross 100 + 2 x 80 = 260, plus 10% added on each line.
        assertTotals("INV-1", 260, 286);
        ContentValues note = creditNoteOf("INV-1");
        assertEquals("Applied", note.getAsString("status"));
        // The first note gets reference number "1" and the invoice's currency.
        assertEquals("1", note.getAsString("referenceNumber"));
        assertEquals("USD", note.getAsString("currency"));
        String creditId = note.getAsString("id");
        assertEquals(2, new LineItemLoader().getLineItems(activity, creditId).size());
        // The invoice keeps its two lines while the note gets two of its own.
        assertEquals(2, new LineItemLoader().getLineItems(activity, "INV-1").size());
        ArrayList<UsedTaxRecord> taxes = new UsedTaxLoader().getUsedTaxes(activity, creditId, SettingsStore.USED_TAX_LINK, "VAT");
        // Each line's own used-tax row is copied, once.
        ArrayList<String> copied = new ArrayList<>();
        for (UsedTaxRecord used : taxes) copied.add(used.lineItemId + " " + Double.parseDouble(used.taxAmount));
        Collections.sort(copied);
        assertEquals(Arrays.asList("L1 10.0", "L2 16.0"), copied);
    }

    @Test
    public void includedTaxesLeaveTheBaseOfAddedOnesAndFlatTaxesScaleByNetOverGross() throws Exception {
        invoice("A", "115", "", "");
        line("A", "LA", "110", "1", "IP,AP");
        tax("IP", "10", "P", "2");
        tax("AP", "5", "P", "1");
        invoice("B", "115", "", "");
        line("B", "LB", "110", "1", "IF,AF");
        tax("IF", "10", "F", "2");
        tax("AF", "5", "F", "");
        invoice("G", "3", "", "");
        // G reuses the flat tax AF set up for invoice B.
        line("G", "LG", "0", "1", "AF");
        discount("7", "LG", "0", "2");

        runStartupTask();

        // 110 holds 10% (10): 5% of the net 100 is added.
        assertTotals("A", 110, 115);
        // 110 holds a flat 10: the flat 5 is scaled by 100 / 110.
        assertTotals("B", 110, 110 + 5 * 100 / 110.0);
        // B is the second invoice given a note, and it gets reference number 2.
        assertEquals("2", creditNoteOf("B").getAsString("referenceNumber"));
        // A free line takes its flat tax and flat discount as they are.
        assertTotals("G", -2, 3);
    }

    @Test
    public void taxRatesWithADecimalCommaGiveTheTotalsOfRatesWithAPoint() throws Exception {
        // Both invoices are built the same way, one with rates written with a comma and one with a
        // point.
        for (String separator : new String[]{",", "."}) {
            String id = separator.equals(",") ? "COMMA" : "POINT";
            invoice(id, "210", "", "");
            line(id, id + "-L1", "107.5", "1", id + "-IN");
            line(id, id + "-L2", "100", "1", id + "-ADD");
            tax(id + "-IN", "7" + separator + "5", "P", "2");
            tax(id + "-ADD", "2" + separator + "5", "P", "1");
        }

        runStartupTask();

        // 107.5 holds 7.5% (7.5); 2.5% of the other line's 100 is added.
        assertTotals("COMMA", 207.5, 210);
        assertTotals("POINT", 207.5, 210);
    }

    @Test
    public void lineAndInvoiceDiscountsArePercentOrFlatFromRecordsElseFromTheInvoiceFields() throws Exception {
        // C takes 10% off the line's 200 (20) and 5% off the 200 again (10), ending at 170.
        invoice("C", "200", "", "");
        line("C", "LC", "100", "2", "");
        discount("7", "LC", "1", "10");
        discount("1", "C", "1", "5");
        invoice("D", "400", "", "");
        line("D", "LD", "100", "2", "");
        discount("7", "LD", "0", "15");
        discount("1", "D", "0", "20");
        // E and F have no discount records, so the invoice's own fields apply: P 10 takes 20 from
        // 200, and a flat 30 is shared as 30 x 200 / 400 = 15.
        invoice("E", "200", "P", "10");
        line("E", "LE", "100", "2", "");
        invoice("F", "400", "F", "30");
        line("F", "LF", "100", "2", "");

        runStartupTask();

        assertTotals("C", 200 - 20 - 10, 170);
        // Flat invoice discounts are shared by line gross over invoice total: 20 x 200 / 400.
        assertTotals("D", 200 - 15 - 10, 175);
        assertTotals("E", 200 - 20, 180);
        assertTotals("F", 200 - 15, 185);
    }
}
