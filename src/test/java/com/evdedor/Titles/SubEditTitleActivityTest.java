/*
 * Tests SubEditTitleActivity, which saves the title for the key named in the KEY extra; each save
 * types text, clicks the done menu item and idles the looper. Saving twice under one key leaves a
 * single row in the titles table. That row keeps the text as typed, while the MI_Pref copy is
 * trimmed. Whitespace-only text is refused with an alert.
 */
package com.evdedor.Titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.evdedor.db.MoonBookDatabase;
import com.evdedor.posandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubEditTitleActivityTest {

    /**
     * Each call builds a new activity with the same extras, so a second call finds the row written
     * by the first.
     */
    private SubEditTitleActivity saveTitle(String text) {
        SubEditTitleActivity activity = Robolectric.buildActivity(SubEditTitleActivity.class, new Intent()
                .putExtra("NAME", "Invoice").putExtra("USERNAME", "Bill").putExtra("KEY", "InvoiceTitleKey")).setup().get();
        ((EditText) activity.findViewById(R.id.titles_first_editText)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTitleIsInsertedThenUpdatedAndCopiedTrimmedToThePrefs() {
        // The first save inserts the title and the second one updates it, which is why the table
        // holds one row.
        saveTitle(" Receipt ");
        SubEditTitleActivity activity = saveTitle("Ticket ");

        assertTrue(activity.isFinishing());
        // The result code is 1, not Activity.RESULT_OK, which is -1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("yes", shadowOf(activity).getResultIntent().getStringExtra("updated"));
        assertEquals("Invoice", shadowOf(activity).getResultIntent().getStringExtra("name"));
        assertEquals("Ticket", activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString("InvoiceTitleKey", ""));
        SQLiteDatabase db = MoonBookDatabase.connect(activity);
        // The database keeps the trailing space, while the preference value is trimmed.
        assertEquals("Ticket ", DatabaseUtils.stringForQuery(db, "SELECT text FROM titles WHERE titleKey = 'InvoiceTitleKey'", null));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "titles"));
        db.close();
    }

    @Test
    public void aBlankTitleShowsTheAlertAndTheScreenStays() {
        // Only spaces counts as blank, so the alert shows and the activity does not finish.
        SubEditTitleActivity activity = saveTitle("   ");
        assertFalse(activity.isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Title cannot be blank.", shadowOf(alert).getMessage().toString());
    }
}
