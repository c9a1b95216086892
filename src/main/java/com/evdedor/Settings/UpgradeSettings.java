/*
 * Shows the stored plans in a single-choice list and buys the checked one. onCreate flattens each
 * group of the JSON array in pref "ProductLists" into plans, with a label for each plan kept in
 * the same order, so a list position indexes plans directly. The plan that matches
 * "defaultSelectPlan" starts checked. buy() passes the checked plan's productId to
 * PlayBilling.purchase. On success it saves the plan and closes with RESULT_OK; otherwise it shows
 * an alert and the screen stays open.
 */
package com.evdedor.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdedor.StatusBarActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import billing.PlayBilling;

/**
 * The plans saved under "ProductLists", the one of "defaultSelectPlan" ("tier,period") selected.
 * Buying goes through the app store's billing; a paid purchase sets purchase_found and plan_name
 * and returns RESULT_OK.
 */
public class UpgradeSettings extends StatusBarActivity {
    protected SharedPreferences prefs;
    /**
     * Every plan of every group in list order; index i here is row i of the adapter's labels.
     */
    private final ArrayList<JSONObject> plans = new ArrayList<>();
    private ListView planList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_settings);
        prefs = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // Matched case-insensitively against "planName,period", so "silver,yearly" picks the plan
        // with planName "Silver" and period "Yearly".
        String defaultPlan = prefs.getString("defaultSelectPlan", "Silver,Yearly");
        ArrayList<String> labels = new ArrayList<>();
        // Stays -1 when no plan matches the default.
        int selected = -1;
        try {
            JSONArray groups = new JSONArray(prefs.getString("ProductLists", "[]"));
            for (int i = 0; i < groups.length(); i++) {
                JSONArray group = groups.getJSONArray(i);
                for (int j = 0; j < group.length(); j++) {
                    JSONObject plan = group.getJSONObject(j);
                    // When several plans match, each match overwrites selected, so the last one is
                    // checked.
                    if ((plan.optString("planName") + "," + plan.optString("period")).equalsIgnoreCase(defaultPlan)) {
                        // Read before the add, so this is the index the plan is about to get.
                        selected = plans.size();
                    }
                    plans.add(plan);
                    // Two spaces before the price, e.g. planName "Silver", period "Yearly" and
                    // price "9.99" give "Silver Yearly  9.99".
                    labels.add(plan.optString("planName") + " " + plan.optString("period") + "  " + plan.optString("price"));
                }
            }
        } catch (Exception e) {
            // On malformed JSON the plans read before the error stay listed and the rest are
            // dropped.
            e.printStackTrace();
        }
        planList = findViewById(R.id.lvPlans);
        planList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        planList.setItemChecked(selected, true);
        findViewById(R.id.btnBuy).setOnClickListener(v -> buy());
    }

    private void buy() {
        int position = planList.getCheckedItemPosition();
        // A negative position means no row is checked, so there is nothing to buy.
        if (position < 0) {
            return;
        }
        JSONObject plan = plans.get(position);
        if (PlayBilling.purchase(plan.optString("productId"))) {
            // Only a completed purchase sets purchase_found and plan_name; leaving any other way
            // gives the caller the default canceled result.
            prefs.edit().putBoolean("purchase_found", true).putString("plan_name", plan.optString("planName")).apply();
            setResult(RESULT_OK);
            finish();
        } else {
            // The "no" texts leave out the negative and neutral buttons, so only OK is shown and
            // the user can pick again.
            new AllFunction(this).showAlertDialog(this, prefs.getString("AlertKey", "Alert"), "The purchase was not completed.",
                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", null, null, null, true);
        }
    }
}
