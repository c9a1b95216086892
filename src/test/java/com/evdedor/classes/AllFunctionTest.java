/*
 * Tests AllFunction helpers under Robolectric: number parsing by locale, how showAlertDialog shows
 * its buttons and wires their listeners, and how createBackup copies the database file and updates
 * the Autobackup preference.
 */
package com.evdedor.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.evdedor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import database.CompanyDatabase;

@RunWith(RobolectricTestRunner.class)
public class AllFunctionTest {

    @Test
    public void parsesTextAsTypedInTheLocale() {
        // The same value is read with a decimal comma under the German locale and with a decimal
        // point under the US locale.
        assertEquals(12.5, AllFunction.parseLocaleDouble(Locale.GERMANY, "12,5"), 0);
        assertEquals(12.5, AllFunction.parseLocaleDouble(Locale.US, "12.5"), 0);
    }

    @Test
    public void alertShowsOnlyNamedButtonsAndRunsTheirListeners() {
        // A real activity is built to host the dialogs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AllFunction functions = new AllFunction(activity);
        List<Integer> clicked = new ArrayList<>();
        DialogInterface.OnClickListener record = (dialog, which) -> clicked.add(which);

        // With the seventh argument false and an empty neutral label, only the positive button
        // shows, even though a negative label is passed.
        functions.showAlertDialog(activity, "Alert", "Message", "OK", "no", false, false, "", record, record, record, false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the seventh argument true and a neutral label of "Later", the negative and neutral
        // buttons both show and can be clicked.
        functions.showAlertDialog(activity, "Restore", "Sure?", "Yes", "No", false, true, "Later", record, record, record, true);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        functions.showAlertDialog(activity, "Restore", "Sure?", "Yes", "No", false, true, "Later", record, record, record, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One listener records every click, and the list proves each button reached its listener
        // with its own button constant, in click order.
        List<Integer> expected = new ArrayList<>();
        expected.add(DialogInterface.BUTTON_POSITIVE);
        expected.add(DialogInterface.BUTTON_NEGATIVE);
        expected.add(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(expected, clicked);
    }

    @Test
    public void createBackupCopiesTheDatabaseAndStampsAutobackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompanyDatabase database = new CompanyDatabase(context).open();
        database.insertCompany("C1", "Moon Cafe", "555-1", "$,USD");
        database.close();
        // The database file is read after the insert and close, so the backup can be compared with
        // it byte for byte.
        byte[] bytes = Files.readAllBytes(context.getDatabasePath("MoonBook2.db").toPath());
        String folder = new File(context.getCacheDir(), "backups").getPath();
        SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // Autobackup holds four comma-separated fields, and the last one starts as "0".
        prefs.edit().putString("Autobackup", "Daily,5," + folder + ",0").apply();

        // The backup name becomes the file "Auto Backup.mpos" in the given folder. Afterwards the
        // first three Autobackup fields are unchanged and the fourth is no longer "0".
        assertTrue(new AllFunction(context).createBackup("Auto Backup", folder, "", false));

        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "Auto Backup.mpos").toPath()));
        String[] fields = prefs.getString("Autobackup", "").split(",");
        assertEquals("Daily,5," + folder, fields[0] + "," + fields[1] + "," + fields[2]);
        assertNotEquals("0", fields[3]);
    }
}
