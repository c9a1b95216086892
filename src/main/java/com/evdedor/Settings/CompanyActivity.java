/*
 * onCreate prefills the currency symbol and code from the default locale; the user can edit both.
 * onClick validates the name, inserts the company, selects it and finishes. The activity that
 * started this screen learns of the save only through RESULT_OK.
 */
package com.evdedor.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evdedor.StatusBarActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import constants.AppConstants;
import database.CompanyDatabase;

/**
 * Sets up a company: name, phone and currency (symbol and code, the device's to begin with).
 * Save stores it as a new company in MoonBook2.db, makes it the selected company and returns
 * RESULT_OK; a blank name is refused with an alert.
 */
public class CompanyActivity extends StatusBarActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    private EditText nameField, phoneField, symbolField, codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);

        nameField = findViewById(R.id.edtCompanyName);
        phoneField = findViewById(R.id.edtCompanyPhone);
        symbolField = findViewById(R.id.edtCurrencySymbol);
        codeField = findViewById(R.id.edtCurrencyCode);
        // The symbol comes in the default locale's own form, e.g. "$" for USD in the United
        // States.
        Currency currency = Currency.getInstance(Locale.getDefault());
        symbolField.setText(currency.getSymbol());
        codeField.setText(currency.getCurrencyCode());
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AllFunction functions = new AllFunction(this);
        String name = nameField.getText().toString().trim();
        // The name is trimmed first, so "   " counts as blank and nothing is stored.
        if (name.isEmpty()) {
            functions.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("CompanyNameBlankMsg", "Company name cannot be blank."),
                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", null, null, null, false);
            return;
        }
        // A random UUID after "COM-" keeps two companies of the same name distinct.
        String pk = "COM-" + UUID.randomUUID().toString();
        String phone = phoneField.getText().toString().trim();
        CompanyDatabase database = new CompanyDatabase(this);
        database.open();
        // Symbol and code are stored as one string joined by a comma, e.g. "$,USD".
        database.insertCompany(pk, name, phone, symbolField.getText().toString().trim() + "," + codeField.getText().toString().trim());
        database.close();

        // The selected key is written only after the insert, so it names a row that exists.
        prefs.edit().putString(AppConstants.SELECTED_COMPANY_KEY, pk).apply();
        functions.setCompanyDetails(this, name, phone);
        setResult(RESULT_OK);
        finish();
    }
}
