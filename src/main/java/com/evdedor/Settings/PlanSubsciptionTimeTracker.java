/*
 * Adds a free trial count to the plan screen of UpgradeSettings, reusing its layout and its prefs
 * field. The count is shown on tvTrialDays, and btnContinue lets the user leave without buying.
 */
package com.evdedor.Settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdedor.posandroid.R;

import java.util.concurrent.TimeUnit;

/**
 * The plans, with the free trial: "free_days" from the first install. While days are left,
 * Continue goes on without a purchase (RESULT_OK).
 */
public class PlanSubsciptionTimeTracker extends UpgradeSettings {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long installed;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // With no install time the elapsed time counts from the epoch, so the trial shows as
            // ended.
            installed = 0;
        }
        // toDays truncates, so with the default 14 and an install 3.5 days ago 3 days count and 11
        // are left; from day 14 on the result is 0 or less.
        long daysLeft = prefs.getInt("free_days", 14) - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed);
        TextView trialDays = findViewById(R.id.tvTrialDays);
        trialDays.setVisibility(View.VISIBLE);
        trialDays.setText(daysLeft > 0 ? daysLeft + " days left of your free trial" : "Your free trial has ended");
        View next = findViewById(R.id.btnContinue);
        // Continue disappears once no days are left, so the only way on is a purchase.
        next.setVisibility(daysLeft > 0 ? View.VISIBLE : View.GONE);
        next.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
