/*
 * Drives DiscountActivity in Robolectric through its own views. The helpers seed a company and
 * select it in the MI_Pref preferences, fill the name and value fields and tap add, then read the
 * RecyclerView rows back as "name value" strings. The tests use these to check adding, editing,
 * deleting, validation alerts, checkout selection and the path with no company. Most helpers idle
 * the main looper after a click, so posted work such as list refreshes and dialog handling has run
 * before a test reads the screen. Robolectric resets app state between tests, so a test that skips
 * addCompany sees no company at all.
 */
package com.evdedor.POS.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.Settings.CompanyActivity;
import com.evdedor.posandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import constants.AppConstants;
import database.CompanyDatabase;

@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DiscountActivity activity;

    /**
     * Inserts company C1 with currency info "$,USD" and stores its key under
     * AppConstants.companyPkKey; without this, saving a discount shows the setup alert instead, as
     * the last test shows.
     */
    private void addCompany() {
        CompanyDatabase db = new CompanyDatabase(context).open();
        db.insertCompany("C1", "Moon Cafe", "555-1", "$,USD");
        db.close();
        context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putString(AppConstants.companyPkKey, "C1").apply();
    }

    /**
     * Builds the activity through create, start and resume; an empty intent shows the add layout,
     * while the checkout test passes isCheckOut and discountPK extras.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(DiscountActivity.class, intent).setup().get();
    }

    /**
     * Idling after the click lets work the click posted to the main looper run before the caller
     * looks at the views.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same add tap inserts a new discount or, after a row has been tapped, saves the edit to
     * that row.
     */
    private void save(String name, String value) {
        ((EditText) activity.findViewById(R.id.edtDiscountName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtDiscount)).setText(value);
        click(R.id.ivAdd);
    }

    /**
     * getChildAt counts only laid-out child views, so a position matches a list position only
     * while every row fits on screen, as it does with the few rows made here.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.discountRecyclerView)).getChildAt(position);
    }

    /** "name value" of each listed row. */
    private List<String> rows() {
        // Idles first so adapter changes from the last action are laid out before the children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.discountRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) row(i).findViewById(R.id.tvDiscountName)).getText() + " "
                    + ((TextView) row(i).findViewById(R.id.tvDiscountValue)).getText());
        }
        return rows;
    }

    /**
     * Reads the newest alert's message, then dismisses it with its positive button, so the next
     * save opens a fresh alert for getLatestAlertDialog to return.
     */
    private String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void discountsAreAddedEditedAndDeletedThroughTheScreen() {
        addCompany();
        open(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addDiscountLayout).getVisibility());

        // The unit starts as percent, so 10 is listed as "Staff 10%"; after the toggle shows "$",
        // the value 2.5 is listed as "$2.50", with the company's symbol and two decimals.
        save("Staff", "10");
        click(R.id.tvPercentageAmountToggle);
        assertEquals("$", ((TextView) activity.findViewById(R.id.tvPercentageAmountToggle)).getText().toString());
        save("Promo", "2.5");
        assertEquals(Arrays.asList("Staff 10%", "Promo $2.50"), rows());

        // Tapping a row loads it into the fields, with 10 shown as "10" rather than "10.0"; saving
        // under the same name then changes that row in place and keeps its order and unit.
        row(0).performClick();
        assertEquals("10", ((EditText) activity.findViewById(R.id.edtDiscount)).getText().toString());
        save("Staff", "12.5");
        assertEquals(Arrays.asList("Staff 12.5%", "Promo $2.50"), rows());

        // Marking one row's checkbox and deleting removes only that row; select-all then marks
        // every remaining row, so the next delete empties the list.
        row(1).findViewById(R.id.cbDiscountMark).performClick();
        click(R.id.imgEditDelete);
        assertEquals(Arrays.asList("Staff 12.5%"), rows());
        save("Holiday", "5");
        CheckBox selectAll = activity.findViewById(R.id.checkBoxSelectAll);
        selectAll.setPressed(true);
        selectAll.performClick();
        click(R.id.imgEditDelete);
        assertEquals(new ArrayList<String>(), rows());

        // After two taps on tvDone the activity is finishing, and the first broadcast the app sent
        // has the DATA_CHANGED action.
        click(R.id.tvDone);
        click(R.id.tvDone);
        assertTrue(activity.isFinishing());
        assertEquals("DATA_CHANGED", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    /**
     * Each invalid entry gets its own alert, checked in this order: both blank, name blank, value
     * blank, above 100 and negative. The negative value shares the over-100 message, and no row is
     * added by any of them.
     */
    @Test
    public void eachInvalidEntryIsRefusedWithItsAlert() {
        addCompany();
        open(new Intent());
        save("", "");
        assertEquals("Name and value cannot be blank.", alertMessage());
        save("", "5");
        assertEquals("Name cannot be blank.", alertMessage());
        save("Staff", "");
        assertEquals("Value cannot be blank.", alertMessage());
        save("Staff", "100.5");
        assertEquals("Discount must be less than or equal to 100%.", alertMessage());
        save("Staff", "-1");
        assertEquals("Discount must be less than or equal to 100%.", alertMessage());
        assertEquals(new ArrayList<String>(), rows());
    }

    /**
     * Discounts go straight into the database for C1, with D1 passed as the applied discount. Its
     * mark is checked and D2's mark is hidden. Tapping another row returns RESULT_OK with that
     * row's key; tapping the applied row returns an empty key.
     */
    @Test
    public void checkoutReturnsTheTappedDiscountOrClearsTheAppliedOne() {
        CompanyDatabase db = new CompanyDatabase(context).open();
        db.insertDiscount("D1", "Staff", "10.0", "1", "C1", "", "", false);
        db.insertDiscount("D2", "Promo", "2.5", "0", "C1", "", "", false);
        db.close();
        Intent intent = new Intent().putExtra("isCheckOut", true).putExtra("discountPK", "D1");

        open(intent);
        // Called only for its looper idle, so the rows are laid out before row() reads them.
        rows();
        assertTrue(((CheckBox) row(0).findViewById(R.id.cbDiscountMark)).isChecked());
        assertEquals(View.GONE, row(1).findViewById(R.id.cbDiscountMark).getVisibility());
        row(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("D2", shadowOf(activity).getResultIntent().getStringExtra("discountPK"));

        // A new activity is built from the same intent, so D1 is again the applied discount.
        open(intent);
        rows();
        row(0).performClick();
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("discountPK"));
    }

    /**
     * Without a selected company, saving shows the setup alert. The clock is advanced by 50 ms
     * rather than just idled, so work that the OK button posts with a short delay also runs before
     * the started activity is checked.
     */
    @Test
    public void withoutACompanySetupOpensCompanyActivity() {
        open(new Intent());
        save("Staff", "10");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kindly first setup company info", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(CompanyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new ArrayList<String>(), rows());
    }
}
