package com.evdedor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.PlanSubsciptionTimeTracker;
import com.evdedor.classes.AllFunction;
import com.evdedor.classes.CompanyInfo;
import com.evdedor.classes.CompanyLister;
import com.evdedor.classes.FabricCrashlytics;
import com.evdedor.posandroid.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;
import billing.PlayBilling;
import constants.AppConstants;
import database.CompanyDatabase;
import network.ApiRequest;
import network.ApiUrls;

/** The routes of the app's start, each from a fresh install with the backend replacement running. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {
    private Startup start;

    @Before
    public void install() throws Exception {
        start = new Startup();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /** (a) and (j): company set-up, then the trial plan screen, then the main screen; the countries are loaded. */
    @Test
    public void firstStartSetsUpCompanyThenTrialThenMain() throws Exception {
        start.launch();
        start.await("CompanyActivity");
        assertEquals(3, AppConstants.countryList.size());

        saveCompany();
        start.await("PlanSubsciptionTimeTracker");

        PlanSubsciptionTimeTracker plans = start.open(PlanSubsciptionTimeTracker.class);
        ListView list = plans.findViewById(R.id.lvPlans);
        assertEquals("Silver Yearly  49.99", list.getItemAtPosition(list.getCheckedItemPosition()));
        assertEquals("14 days left of your free trial", ((TextView) plans.findViewById(R.id.tvTrialDays)).getText().toString());
        plans.findViewById(R.id.btnBuy).performClick();
        assertFalse(plans.isFinishing());
        assertFalse(start.prefs.getBoolean("purchase_found", false));
        start.click(AlertDialog.BUTTON_POSITIVE);
        plans.findViewById(R.id.btnContinue).performClick();
        start.returnResult(plans);
        start.await("com.evdedor.MainActivity");
    }

    /** Saves a company on the company set-up screen that SplashActivity opened, and hands its result back. */
    private void saveCompany() {
        CompanyActivity company = start.open(CompanyActivity.class);
        ((EditText) company.findViewById(R.id.edtCompanyName)).setText("Moon Shop");
        company.findViewById(R.id.btnSave).performClick();
        start.returnResult(company);
    }

    /** Sign-up "3": Skip goes on without an account, to the company set-up on a fresh install, later to the plan screen. */
    @Test
    public void skipSignUpGoesOnWithoutAccount() throws Exception {
        start.backend.remoteConfig.put("pos_android_signup", "3");
        start.launch();
        skipSignUp();
        start.await("CompanyActivity");
        saveCompany();
        continueTrial();
        start.await("com.evdedor.MainActivity");

        start.launch();
        skipSignUp();
        continueTrial();
        start.await("com.evdedor.MainActivity");
    }

    private void skipSignUp() throws Exception {
        start.await("LoginDialog");
        TextView skip = start.showingDialog().findViewById(R.id.tv_cancel);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
    }

    /** Signs the email up or in on the backend, as another device would; returns the user id. */
    private String account(String email, String password) throws Exception {
        return new JSONObject(ApiRequest.send("POST", ApiUrls.signInUrl, Map.of("email", email, "password", password))).getJSONObject("data").getString("user_id");
    }

    /** Types into the login layout's field and taps Next. */
    private void typeAndNext(String text) throws Exception {
        Dialog dialog = start.showingDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(text);
        dialog.findViewById(R.id.tv_next).performClick();
        start.settle(300);
    }

    private void addCompany(String name) {
        CompanyDatabase db = new CompanyDatabase(start.app).open();
        db.insertCompany("COM-" + name, name, "", "$,USD");
        db.close();
    }

    /** (b) Forced sign-up: a new account opens the main screen; an existing one downloads its cloud data first. */
    @Test
    public void forcedSignUpNewAccountOpensMainExistingAccountDownloads() throws Exception {
        start.backend.remoteConfig.put("pos_android_signup", "2");
        start.launch();
        start.await("LoginDialog");
        typeAndNext("new@moonpos.test");
        typeAndNext("secret");
        start.await("com.evdedor.MainActivity");

        account("shop@moonpos.test", "secret");
        cloudCompany("shop@moonpos.test", "Cloud Shop");
        start.prefs.edit().clear().commit();
        start.launch();
        start.await("LoginDialog");
        typeAndNext("shop@moonpos.test");
        typeAndNext("secret");
        start.await("Download");
        start.click(AlertDialog.BUTTON_POSITIVE);
        start.await("PlanSubsciptionTimeTracker");
        assertEquals("Cloud Shop", new CompanyLister().getCompanies(start.app, "", "ALL").get(0).getCompanyName());
    }

    /** Gives the account's cloud data one company. */
    private void cloudCompany(String email, String name) throws Exception {
        start.backend.accounts.get(email).tables = new JSONObject()
                .put("companies", new org.json.JSONArray().put(new JSONObject().put("pk", "COM-9").put("name", name)
                        .put("phone", "").put("currencyInfo", "$,USD")));
    }

    /** Download from the sync choice over local companies: the backup prompt's Skip, and its Backup after one backup, download. */
    @Test
    public void downloadOverLocalCompaniesGoesOnAfterBackupPrompt() throws Exception {
        addCompany("Moon Shop");
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            String email = "cloud" + button + "@moonpos.test";
            start.prefs.edit().putString("current_user_id", account(email, "secret")).putString("current_user_email", email)
                    .putBoolean("sync_status", false).commit();
            cloudCompany(email, "Cloud Shop " + button);
            launchThroughTrial();
            Intent plans = shadowOf(start.splash).peekNextStartedActivity();
            start.await("Download");
            start.click(AlertDialog.BUTTON_POSITIVE);
            start.await("We recommend to take backup");
            start.click(button);
            start.await(() -> shadowOf(start.splash).peekNextStartedActivity() != plans, "the plan screen after the download");
            assertEquals("[Cloud Shop " + button + "]", new CompanyLister().getCompanies(start.app, "", "ALL").stream()
                    .map(CompanyInfo::getCompanyName).collect(Collectors.toList()).toString());
            continueTrial();
            start.await("com.evdedor.MainActivity");
        }
        assertEquals(1, new File(AllFunction.getDefaultBackupFolder(start.app)).list().length);
    }

    /** (c) A stored user id that the server does not know: the forced login with the server's message. */
    @Test
    public void unknownUserIsForcedToLogInWithServerMessage() throws Exception {
        start.prefs.edit().putString("current_user_id", "999").commit();
        start.launch();
        start.await("LoginDialog: Your account was not found. Please sign in again.");
    }

    /** (d) A newer version: "1" offers Update and Later, and Later goes on; "2" offers Update only. In German. */
    @Test
    @Config(qualifiers = "de")
    public void newerVersionAsksToUpdate() throws Exception {
        start.backend.version.put("version", "221").put("is_forceupdate", "1");
        start.launch();
        start.await("Dialog: Hinweis / A new version of Moon POS is available. / [Aktualisieren] [Später]");
        start.click(AlertDialog.BUTTON_NEGATIVE);
        start.await("CompanyActivity");

        start.backend.version.put("is_forceupdate", "2");
        start.launch();
        start.await("[Aktualisieren]");
        assertTrue(start.settle(1000).endsWith("available. / [Aktualisieren]"));
    }

    /** (e) Trial over: a purchase through the store (its test call) and a company open the main screen. */
    @Test
    public void purchaseWithCompanyOpensMain() throws Exception {
        addCompany("Moon Shop");
        start.installedDaysAgo(30);
        PlayBilling.approvePurchasesForTest(true);
        start.launch();
        start.await("PlanSubsciptionTimeTracker");
        PlanSubsciptionTimeTracker plans = start.open(PlanSubsciptionTimeTracker.class);
        assertEquals("Your free trial has ended", ((TextView) plans.findViewById(R.id.tvTrialDays)).getText().toString());
        assertEquals(View.GONE, plans.findViewById(R.id.btnContinue).getVisibility());
        plans.findViewById(R.id.btnBuy).performClick();
        assertTrue(start.prefs.getBoolean("purchase_found", false));
        assertEquals("Silver", start.prefs.getString("plan_name", ""));
        start.returnResult(plans);
        start.await("com.evdedor.MainActivity");
    }

    /** (f) Auto backup on, its folder gone: Cancel turns it Off; a picked folder gets one daily backup a day. */
    @Test
    public void autoBackupWithFolderGone() throws Exception {
        addCompany("Moon Shop");
        start.prefs.edit().putString("Autobackup", "Daily,5,/gone,0").commit();
        launchThroughTrial();
        start.await("Dialog: Auto Backup");
        start.click(AlertDialog.BUTTON_NEGATIVE);
        start.await("com.evdedor.MainActivity");
        assertTrue(start.prefs.getString("Autobackup", "").startsWith("Off,5,"));

        File folder = new File(start.app.getCacheDir(), "picked");
        FolderProvider.root = folder;
        Robolectric.setupContentProvider(FolderProvider.class, "test.folders");
        start.prefs.edit().putString("Autobackup", "Daily,5,/gone,0").commit();
        launchThroughTrial();
        start.await("Dialog: Auto Backup");
        ((AlertDialog) start.showingDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pick = shadowOf(start.splash).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.folders", "root");
        shadowOf(start.splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        start.await("com.evdedor.MainActivity");
        launchThroughTrial();
        start.await(() -> start.splash.isFinishing(), "the main screen");
        assertEquals(1, folder.list().length);
    }

    /** Launches with a company and no purchase: the plan screen's Continue, while trial days are left, goes on. */
    private void launchThroughTrial() throws Exception {
        start.launch();
        continueTrial();
    }

    /** The plan screen that SplashActivity opens next: its Continue, while trial days are left, goes on. */
    private void continueTrial() throws Exception {
        start.await("PlanSubsciptionTimeTracker");
        PlanSubsciptionTimeTracker plans = start.open(PlanSubsciptionTimeTracker.class);
        plans.findViewById(R.id.btnContinue).performClick();
        start.returnResult(plans);
    }

    /** Picks a backup file (request 9999), answers the backup prompt (Backup or Skip) and the restore question. */
    private void pickBackup(File file, int backupOrSkip) throws Exception {
        start.splash.onActivityResult(9999, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        start.await("before restore data");
        start.click(backupOrSkip);
        start.await("Are you sure you want to restore file?");
        start.click(AlertDialog.BUTTON_POSITIVE);
    }

    /** (g) Restore of a picked file: the database gets its bytes; a wrong extension closes; with sync on, the password first. */
    @Test
    public void restoreReplacesDatabase() throws Exception {
        File db = start.app.getDatabasePath("MoonBook2.db");
        start.launch();
        start.await("CompanyActivity");
        File backup = new File(start.app.getCacheDir(), "Shop.mpos");
        Files.copy(db.toPath(), backup.toPath());
        addCompany("Moon Shop");
        pickBackup(backup, AlertDialog.BUTTON_POSITIVE);
        start.await("com.evdedor.MainActivity");
        assertEquals(1, new File(AllFunction.getDefaultBackupFolder(start.app)).list().length);
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(db.toPath()));

        File other = new File(start.app.getCacheDir(), "Shop.txt");
        Files.copy(db.toPath(), other.toPath());
        start.launch();
        start.await("CompanyActivity");
        pickBackup(other, AlertDialog.BUTTON_NEGATIVE);
        start.await(start.app.getString(R.string.alert_nofilefound));
        start.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(start.splash.isFinishing());

        start.prefs.edit().putString("current_user_id", account("sync@moonpos.test", "secret"))
                .putString("current_user_email", "sync@moonpos.test").putBoolean("sync_status", true).commit();
        addCompany("Second Shop");
        start.launch();
        start.await("PlanSubsciptionTimeTracker");
        pickBackup(backup, AlertDialog.BUTTON_NEGATIVE);
        start.await("LoginDialog: Enter Moon id password for restore backup");
        typeAndNext("");
        start.await("Please enter password.");
        start.click(AlertDialog.BUTTON_POSITIVE);
        typeAndNext("wrong");
        start.await("Incorrect password.");
        start.click(AlertDialog.BUTTON_POSITIVE);
        typeAndNext("secret");
        start.await(() -> new CompanyLister().getCompanies(start.app, "", "ALL").isEmpty(), "the restored database");
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(db.toPath()));

        // A stream that fails to read leaves the database as it was.
        byte[] before = Files.readAllBytes(db.toPath());
        SplashActivity.restoreStream = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        };
        start.splash.restoreBackupFile(backup.getPath());
        assertArrayEquals(before, Files.readAllBytes(db.toPath()));
    }

    /** (h) Without the server: remote config fails and its defaults apply; offline, startup goes on to the company set-up. */
    @Test
    public void offlineStartGoesOnWithoutServer() throws Exception {
        BackendServer.stop();
        start.launch();
        start.await(() -> !start.prefs.getString("FBConfigError", "").isEmpty(), "the remote config failure");
        assertEquals("0", start.prefs.getString("android_force_signup", ""));
        assertEquals("Silver,Yearly", start.prefs.getString("defaultSelectPlan", ""));

        shadowOf((ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start.launch();
        start.await("CompanyActivity");
    }

    /** (i) A user whose account has payment details: the merchant id and image are stored per company. */
    @Test
    public void paymentDetailsAreStoredPerCompany() throws Exception {
        start.prefs.edit().putString("current_user_id", account("demo@moonpos.test", "secret")).commit();
        start.launch();
        start.await("CompanyActivity");
        assertEquals("demo-merchant-1", start.prefs.getString("1_1", ""));
        assertFalse(start.prefs.getString("1_1_IMG", "").isEmpty());
    }

    /** (k) A database of another schema version closes the screen before any step. */
    @Test
    public void otherSchemaVersionCloses() {
        FabricCrashlytics.database.getDatabase().roomDatabase.getOpenHelper().getWritableDatabase().setVersion(2015);
        start.launch();
        assertTrue(start.splash.isFinishing());
        assertNull(shadowOf(start.splash).peekNextStartedActivity());
    }
}
