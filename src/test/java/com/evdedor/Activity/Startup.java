package com.evdedor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.evdedor.posandroid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import billing.PlayBilling;
import constants.AppConstants;

/**
 * The app as a fresh install in Robolectric, with the backend replacement running (moonpos.api):
 * launches SplashActivity as the launcher intent does, advances the main looper while the app's
 * threads work, runs the services it starts, and tells the screen or dialog that startup reached.
 * Used by the start (AppStart) and the route tests.
 */
class Startup {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    final BackendServer backend;
    SplashActivity splash;
    /** The screen opened last before this launch: not one that this launch reached. */
    private Intent before;

    Startup() throws Exception {
        backend = BackendServer.start();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        installedDaysAgo(0);
        AppConstants.countryList.clear();
        PlayBilling.approvePurchasesForTest(false);
    }

    void installedDaysAgo(int days) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - Duration.ofDays(days).toMillis();
    }

    void launch() {
        before = shadowOf(app).peekNextStartedActivity();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** One step of the host: 100 ms of the app's clock, the services it started, a little real time. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, started).create().startCommand(0, 1);
        }
        Thread.sleep(10);
    }

    /** Runs the host until the screen has not changed for quietMillis of real time (60 s at most). */
    String settle(long quietMillis) throws Exception {
        String screen = screen();
        long quietSince = System.currentTimeMillis(), end = quietSince + 60_000;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
            step();
            if (!screen.equals(screen())) {
                screen = screen();
                quietSince = System.currentTimeMillis();
            }
        }
        return screen;
    }

    /** Runs the host until the screen or dialog shows text (60 s of real time at most). */
    void await(String text) throws Exception {
        await(() -> screen().contains(text), text);
    }

    void await(BooleanSupplier done, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); step()) {
            if (System.currentTimeMillis() > end) {
                fail("waited for " + what + ", reached " + screen());
            }
        }
    }

    /** The showing dialog (title, message, buttons), else the screen SplashActivity opened last. */
    String screen() {
        Dialog dialog = showingDialog();
        if (dialog != null) {
            TextView loginTitle = dialog.findViewById(R.id.tv_signup);
            if (loginTitle != null) {
                return "LoginDialog: " + loginTitle.getText();
            }
            StringBuilder text = new StringBuilder("Dialog: " + shadowOf(dialog).getTitle() + " / ");
            if (dialog instanceof AlertDialog) {
                text.append(shadowOf((AlertDialog) dialog).getMessage()).append(" /");
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == Button.VISIBLE && button.getText().length() > 0) {
                        text.append(" [").append(button.getText()).append("]");
                    }
                }
            }
            return text.toString();
        }
        Intent next = splash == null ? null : shadowOf(splash).peekNextStartedActivity();
        if (next != null && next != before && next.getComponent() != null) {
            return "Screen: " + next.getComponent().getClassName();
        }
        return splash != null && splash.isFinishing() ? "SplashActivity finished" : "Screen: " + SplashActivity.class.getName();
    }

    /** The dialog shown last of those still showing. */
    Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks a button of the showing alert dialog. */
    void click(int which) throws Exception {
        ((AlertDialog) showingDialog()).getButton(which).performClick();
        step();
    }

    /** Opens the screen that SplashActivity started last. */
    <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to SplashActivity. */
    void returnResult(Activity screen) {
        shadowOf(splash).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
