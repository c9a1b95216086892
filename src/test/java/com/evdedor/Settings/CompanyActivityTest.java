/*
 * Checks CompanyActivity's save button. With the name empty it shows the blank-name alert, stays
 * open and stores no company. With name, phone and currency filled in, it finishes with RESULT_OK,
 * stores the new company's key under SELECTED_COMPANY_KEY in MI_Pref, and keeps the symbol and
 * code joined as "symbol,code".
 */
package com.evdedor.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.evdedor.classes.CompanyInfo;
import com.evdedor.classes.CompanyLister;
import com.evdedor.posandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import constants.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Test
    public void savesANewSelectedCompanyAndRefusesABlankName() {
        CompanyActivity activity = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        activity.findViewById(R.id.btnSave).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Company name cannot be blank.", shadowOf(alert).getMessage());
        assertFalse(activity.isFinishing());
        // The lister finds no company after the refused save, so a blank name writes no row.
        assertEquals(0, new CompanyLister().getCompanies(activity, "", "ALL").size());

        ((EditText) activity.findViewById(R.id.edtCompanyName)).setText("Moon Cafe");
        ((EditText) activity.findViewById(R.id.edtCompanyPhone)).setText("555-1");
        ((EditText) activity.findViewById(R.id.edtCurrencySymbol)).setText("€");
        ((EditText) activity.findViewById(R.id.edtCurrencyCode)).setText("EUR");
        activity.findViewById(R.id.btnSave).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stored key is used to load exactly the company that was just saved.
        String pk = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString(AppConstants.SELECTED_COMPANY_KEY, "");
        ArrayList<CompanyInfo> companies = new CompanyLister().loadCompanies(activity, pk, "");
        assertEquals(1, companies.size());
        assertEquals("Moon Cafe", companies.get(0).getCompanyName());
        assertEquals("555-1", companies.get(0).getCompanyPhone());
        assertEquals("€,EUR", companies.get(0).getCurrencyInfo());
    }
}
