/*
 * Runs the app's startup chain: it picks the interface language, fetches remote settings, reports
 * device details to a version-check endpoint, loads payment and product data, and then routes to a
 * login dialog, a plan screen, the company screen or the main screen. Each step starts from the
 * previous step's callback or from a short Handler delay, so the order lives in those callbacks
 * rather than in one method. The SharedPreferences file "MI_Pref" holds the flags the steps read
 * and write. A second path restores a picked backup over the local database, after password and
 * authorization checks with the server when sync is on, and then rejoins the routing.
 */
package com.evdedor.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.evdedor.BackupRestore.AutoBackupDialog;
import com.evdedor.BackupRestore.BackupPromptDialog;
import com.evdedor.BackupRestore.BackupRestoreEvents;
import com.evdedor.MainActivity;
import com.evdedor.Models.CountryListAll;
import com.evdedor.Models.ProductListModel;
import com.evdedor.Service.CampaignService;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.PlanSubsciptionTimeTracker;
import com.evdedor.Settings.UpgradeSettings;
import com.evdedor.StatusBarActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.classes.CompanyInfo;
import com.evdedor.classes.CompanyLister;
import com.evdedor.classes.FabricCrashlytics;
import com.evdedor.classes.StartupTask;
import com.evdedor.db.model.TableCompaniesInfo;
import com.evdedor.posandroid.R;

import cloudsync.CloudSyncDialog;

import login.LoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apitasks.CloudSyncChoiceDialog;
import apitasks.ProductListLoader;
import apitasks.SignInTask;
import apitasks.StorageSwitchDialog;
import apitasks.SyncStatusChecker;
import apitasks.SyncTransferTask;

import language.LanguageChooserTask;

import network.AnalyticsKeys;
import network.ApiCallback;
import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

import constants.AppConstants;

import sync.SyncService;

import database.CompanyDatabase;
import database.SettingsStore;

/**
 * Implements the callbacks of ApiRequest, the install-referrer client and the login,
 * backup-prompt, auto-backup and cloud-sync dialogs, and those callbacks are what move startup
 * from one step to the next.
 */
public class SplashActivity extends StatusBarActivity implements ApiCallback, InstallReferrerStateListener, CloudSyncDialog.CloudSyncDialogListener
        , BackupRestoreEvents.BackupRestoreEventListener, BackupPromptDialog.BackupPromptListener, LoginDialog.LoginDialogListener, AutoBackupDialog.AutoBackupListener {
    /**
     * Static so the restore callbacks can reach the stream opened in onActivityResult.
     * restoreDatabaseFromStream reads it to the end and closes it, so one stream serves one
     * restore.
     */
    public static InputStream restoreStream;
    /**
     * Assigned in onCreate before chooseLanguage runs and again in initSplashState; both read the
     * same "MI_Pref" file, so every method reached after onCreate can use it.
     */
    public SharedPreferences prefs;
    String logTag = "SplashActivity";
    AllFunction allFunction;
    ProgressDialog progressDialog;
    ActionBar actionBar;
    ImageView splashImage;
    /**
     * Filled by loadCompanies; checkSyncAndRoute and continueStartup reload it right before
     * reading its size. If the query throws, it stays an empty list.
     */
    ArrayList<CompanyInfo> companies;
    CompanyLister companyRepository;
    ApiRequest apiRequest;
    Dialog passwordDialog;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Set from the version-check response when user_detail carries online_payment_details;
     * PaymentDetailsTask walks it. When it was never set, that task's catch ends the loop with
     * nothing written.
     */
    JSONArray onlinePaymentDetails;
    /**
     * restoreFilePath is the picked backup's path or display name from onActivityResult;
     * showRestoreConfirmDialog copies it into restoreFileName, which the server-verified restore
     * checks later. autoBackupName holds the last name built by scheduleAutoBackup.
     */
    String restoreFilePath = "", uriScheme, autoBackupName = "";
    String filePath, restoreFileName = "";
    FragmentManager fragmentManager;
    DialogFragment cloudSyncDialog, backupPromptDialog;
    /**
     * forceSignUp is set when onAccountChecked reports a login and makes routeAfterSyncCheck skip
     * the sign-up prompt; forceLogin is set by a 401 version-check response and makes
     * showLoginOrContinue open the login dialog with loginErrorMessage and loginErrorEmail.
     */
    boolean forceSignUp = false, forceLogin = false;
    String loginErrorMessage = "";
    String loginErrorEmail = "";
    boolean languageNotSelected = false;
    /**
     * Set by onAccountChecked when a user id is stored; with sync on, routeAfterSyncCheck then
     * offers the cloud sync choice instead of going straight to the main screen.
     */
    boolean isLoggedIn = false;
    /**
     * Registered in onCreate for the "SHOW_PROGRESS" action. Only a false or missing syncStatus
     * extra continues to routeToPurchaseOrMain; the true value that checkSyncAndRoute broadcasts
     * is ignored here.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("syncStatus", false);
            if (!status) {
                routeToPurchaseOrMain();
            }
        }
    };
    InstallReferrerClient installReferrerClient;
    /**
     * Holds the raw body of the latest app-launch or version-check response; each of those
     * callbacks overwrites it.
     */
    String lastResponse = "";
    Uri selectedUri;

    /**
     * Opens the company screen with an empty PK and the splash flags; a RESULT_OK under request
     * code 567 comes back to onActivityResult, which continues with routeToPurchaseOrMain.
     */
    private void openCompanyActivity() {
        Intent intent = new Intent(SplashActivity.this, CompanyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("PK", "");
        intent.putExtra("isComingFromSplash", true);
        intent.putExtra("isDetail", false);
        startActivityForResult(intent, 567);
    }

    /**
     * Posts the common request parameters to the app-launch URL; only a status of 200 or 202
     * refreshes the user state. The reply does not drive routing, and the callers continue startup
     * on their own.
     */
    private void reportAppLaunch() {
        String url = ApiUrls.appLaunchUrl;
        HashMap<String, String> map = AllFunction.buildRequestParams();
        // This request carries its own callback, so request code 101 never reaches the activity's
        // onApiResponse.
        new ApiRequest(SplashActivity.this, map, 101, url, false, HttpMethod.POST.getName(), new ApiCallback() {
            @Override
            public void onApiResponse(String response, int requestCode) {
                try {
                    lastResponse = response;
                    // Parsing comes before the length check, so an empty body ends in the catch
                    // below with nothing refreshed.
                    JSONObject responseObj = new JSONObject(lastResponse);
                    if (lastResponse.length() > 0 && responseObj.has("status")) {
                        if (responseObj.getInt("status") == 200 || responseObj.getInt("status") == 202) {
                            AllFunction.refreshUserState();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records plan and storage user properties for analytics when that instance exists, then opens
     * the tablet or phone main screen; finish removes the splash from the back stack. The
     * isComingFrom extra is added only when the caller passes true.
     */
    private void openMainScreen(boolean isComingFromSplash) {
        if (FabricCrashlytics.analytics != null) {
            // A recorded purchase also sends the stored plan name; the free case sets no plan
            // name.
            if (prefs.getBoolean("purchase_found", false)) {
                FabricCrashlytics.analytics.setUserProperty(AnalyticsKeys.propertyKeys.getPlanTypeKey(), "Paid");
                FabricCrashlytics.analytics.setUserProperty(AnalyticsKeys.propertyKeys.getPlanNameKey(), prefs.getString("plan_name",""));
            } else {
                FabricCrashlytics.analytics.setUserProperty(AnalyticsKeys.propertyKeys.getPlanTypeKey(), "Free");
            }

            if (prefs.getBoolean("sync_status",false)) {
                FabricCrashlytics.analytics.setUserProperty(AnalyticsKeys.propertyKeys.getStorageKey(), "MoonSync");
            } else {
                FabricCrashlytics.analytics.setUserProperty(AnalyticsKeys.propertyKeys.getStorageKey(), "Local");
            }
        }

        Intent intent;
        if (AllFunction.isTablet(SplashActivity.this)) {
            intent = new Intent(SplashActivity.this, TabletActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        if (isComingFromSplash) {
            intent.putExtra("isComingFrom", "Splash");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    /**
     * Chooses from the remote android_force_signup value whether to show the sign-up dialog: "1"
     * shows it only when no purchase is recorded, "2" always, "3" with skipSignUp set. Anything
     * else turns sync off, resets the email server to the default and opens the main screen. For
     * example "1" with purchase_found true fails the first test, matches neither "2" nor "3", and
     * lands in that last branch.
     */
    private void showSignUpOrOpenMain(boolean isComingFromSplash) {
        androidx.fragment.app.Fragment dialog = new LoginDialog();
        Bundle mbundle = new Bundle();
        mbundle.putBoolean("isSignUp", true);
        mbundle.putBoolean("isComingFromSplash", true);
        if (prefs.getString("android_force_signup", "").equalsIgnoreCase("1") && !prefs.getBoolean("purchase_found", false)
                && !dialog.isAdded()) {
            dialog.setArguments(mbundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "LoginDialog");
            transaction.commit();
        } else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("2")) {
            dialog.setArguments(mbundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "LoginDialog");
            transaction.commit();
        } else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("3")) {
            mbundle.putBoolean("skipSignUp", true);
            dialog.setArguments(mbundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "LoginDialog");
            transaction.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sync_status", false);
            editor.putString("email_server", "System Default");
            editor.apply();
            openMainScreen(isComingFromSplash);
        }
    }

    /**
     * Maps the device language to one of the supported codes, falling back to "en"; a device set
     * to "de" keeps "de", while "ko" becomes "en". The detected code is written only while
     * change_from_popup is false, and the same edit sets that flag, so the device language is
     * applied once and later launches go straight to initSplashState.
     */
    private void chooseLanguage() {
        String languageCode = Locale.getDefault().getLanguage();
        String language;
        switch (languageCode) {
            case "hi":
                language = "hi";
                break;

            case "de":
                language = "de";
                break;
            case "es":
                language = "es";
                break;
            case "fr":
                language = "fr";
                break;
            case "gu":
                language = "gu";
                break;

            case "it":
                language = "it";
                break;
            case "ja":
                language = "ja";
                break;

            case "pt":
                language = "pt";
                break;
            case "nl":
                language = "nl";
                break;
            case "sv":
                language = "sv";
                break;
            default:
                language = "en";

        }
        // A missing selected_language marks the first run and logs an analytics event; this test
        // runs before the edit below writes the key.
        if (!prefs.contains("selected_language")) {
            languageNotSelected = true;
            AllFunction.logAnalyticsEvent(SplashActivity.this, AnalyticsKeys.propertyKeys.getLanguageKey());
        }

        if (!prefs.getBoolean("change_from_popup", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("selected_language", language);
            editor.putBoolean("change_from_popup", true);
            editor.apply();

            // initSplashState runs only from the task's onComplete, so nothing later in startup
            // begins until the task finishes.
            new LanguageChooserTask(this, new LanguageChooserTask.LanguageChooserListener() {
                @Override
                public void onComplete() {
                    initSplashState();
                }
            }, false).execute();
        } else {
            initSplashState();
        }
    }

    /**
     * Shows CloudSyncChoiceDialog and acts on its choice together with whether local companies
     * exist. Choice "1" with local data shows the backup prompt first; "1" or "0" without local
     * data turns sync on, resets last_sync_date and starts a download; "0" with local data turns
     * sync on and starts an upload. Each transfer branch then opens the main screen, and any other
     * choice value does nothing.
     */
    private void checkCloudSyncChoice() {
        new CloudSyncChoiceDialog(SplashActivity.this, false, (choice, option) -> {
            ArrayList<CompanyInfo> localCompanies = new CompanyLister().getCompanies(SplashActivity.this, "", "ALL");
            if (choice.equalsIgnoreCase("1") && !localCompanies.isEmpty()) {
                if (!backupPromptDialog.isAdded()) {
                    backupPromptDialog.show(fragmentManager, "Alert_Dialog_Fragment");
                }
            } else if (choice.equalsIgnoreCase("1") && localCompanies.isEmpty()) {
                new SyncTransferTask(SplashActivity.this, false, (status, storage) -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sync_status", true);
                    // last_sync_date is reset to a fixed constant before a download; the upload
                    // branch below leaves it as it was.
                    editor.putString("last_sync_date", "1970-01-01 04:30:00");
                    editor.apply();
                    // The pref, the shared syncStatusValue and updateSyncSettings are all updated
                    // before the sync service is started.
                    AppConstants.syncStatusValue = "1";
                    AllFunction.updateSyncSettings(SplashActivity.this);
                    AllFunction.startSyncService(SplashActivity.this, "DOWNLOAD", 101);
                    openMainScreen(false);
                });
            } else if (choice.equalsIgnoreCase("0") && !localCompanies.isEmpty()) {
                new SyncTransferTask(SplashActivity.this, false, (status, storage) -> {
                    prefs.edit().putBoolean("sync_status", true).apply();
                    AllFunction.updateSyncSettings(SplashActivity.this);
                    AllFunction.startSyncService(SplashActivity.this, "UPLOAD", 101);
                    openMainScreen(false);
                });
            } else if (choice.equalsIgnoreCase("0") && localCompanies.isEmpty()) {
                new SyncTransferTask(SplashActivity.this, false, (status, storage) -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sync_status", true);
                    editor.putString("last_sync_date", "1970-01-01 04:30:00");
                    editor.apply();
                    AppConstants.syncStatusValue = "1";
                    AllFunction.updateSyncSettings(SplashActivity.this);
                    AllFunction.startSyncService(SplashActivity.this, "DOWNLOAD", 101);
                    openMainScreen(false);
                });
            }
        });
    }

    /**
     * Entry to the auto-backup step, reached when a purchase is found, when a plan screen returns
     * RESULT_OK under 123, or when the login dialog closes without its fragment still attached. An
     * exception is only logged, and the auto-backup step is then not scheduled.
     */
    private void init() {
        try {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            checkAutoBackup();
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Offline, it starts a sign-in task with empty values and goes straight to PaymentDetailsTask.
     * Online, a non-empty welcome_user_android skips the remote-config fetch; otherwise the fetch
     * runs first, and a failed fetch stores an empty value so the next launch fetches again. Both
     * online paths then start SyncService and call uploadDeviceDetails.
     */
    private void fetchRemoteConfig() {
        if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
            if (!prefs.getString("welcome_user_android", "").equalsIgnoreCase("")) {
                if ((AllFunction.isNetworkAvailable(SplashActivity.this))) {
                    Intent syncIntent = new Intent("android.intent.action.SYNC", null, SplashActivity.this, SyncService.class);
                    syncIntent.putExtra("comingFrom", "splashActivity");
                    // From Android O a service started this way must use startForegroundService;
                    // older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(syncIntent);
                    } else {
                        startService(syncIntent);
                    }
                }
                uploadDeviceDetails();
            } else {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                // A minimum fetch interval of 0 makes every launch that reaches this branch fetch
                // fresh values instead of using a cached set.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // defaultSelectedPlan starts at 1 for yearly; only a successful fetch
                        // whose pos_android_subcription_length is "1" switches it to 0. The result
                        // is stored as "Silver,Monthly" or "Silver,Yearly", which
                        // uploadDeviceDetails later splits for its plan field.
                        int defaultSelectedPlan = 1;
                        if (task.isSuccessful()) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("welcome_user_android", remoteConfig.getString("welcome_user_pos_android"));
                            editor.putString("android_subscription_button_title", remoteConfig.getString("pos_android_subscription_button_title"));
                            editor.putString("android_force_signup", remoteConfig.getString("pos_android_signup"));
                            editor.putString("android_pos_signup_trial", remoteConfig.getString("android_pos_signup_trial"));
                            editor.putString("android_subscription_template", "0");
                            editor.putString("FBConfigError", "");
                            if (remoteConfig.getString("pos_android_subcription_length").equalsIgnoreCase("1")) {
                                defaultSelectedPlan = 0;
                            }
                            editor.apply();
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("welcome_user_android", "");
                            editor.putString("android_subscription_button_title", "0");
                            editor.putString("android_force_signup", "0");
                            editor.putString("android_subscription_template", "0");
                            if (task.getException() != null) {
                                editor.putString("FBConfigError", task.getException().getMessage());
                            } else {
                                editor.putString("FBConfigError", "");
                            }
                            editor.apply();
                        }
                        // Written after either branch, so defaultSelectPlan exists once this
                        // callback has run.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("defaultSelectPlan", "Silver," + (defaultSelectedPlan == 0 ? "Monthly" : "Yearly"));
                        editor.apply();

                        if ((AllFunction.isNetworkAvailable(SplashActivity.this))) {
                            Intent syncIntent = new Intent("android.intent.action.SYNC", null, SplashActivity.this, SyncService.class);
                            syncIntent.putExtra("comingFrom", "splashActivity");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(syncIntent);
                            } else {
                                startService(syncIntent);
                            }
                        }
                        uploadDeviceDetails();
                    }
                });
            }
        } else {
            // The listener is empty, so the sign-in result does not affect routing; startup
            // continues with PaymentDetailsTask right away.
            new SignInTask(getApplicationContext(), "", "", "", "true", false, new SignInTask.SignInListener() {
                @Override
                public void onSignIn(int statusCode, String message, String userId) {

                }
            });

            new PaymentDetailsTask().execute();
        }
    }

    /**
     * Turns the install referrer query string into a map, adds the click time, install-begin time
     * and instant flag, and stores the map both in AppConstants.campaignData and as JSON under
     * "Campaign". For example "a=1&b=x%20y" gives a=1 and b="x y" plus the three added keys. A
     * part without "=" throws inside the loop, the catch logs it and nothing is stored.
     */
    private void readInstallReferrer() {
        try {
            ReferrerDetails response = installReferrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
            Log.e("TAG", "Install referrer:" + response.getInstallReferrer());

            HashMap<String, String> params = new HashMap<>();
            // A null referrer stores nothing, leaving any earlier Campaign value in place.
            if (referrerUrl != null) {
                String[] vars = referrerUrl.split("&");
                for (String var : vars) {
                    String[] pair = var.split("=");
                    params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                }
                params.put("referrerClickTime", String.valueOf(referrerClickTime));
                params.put("appInstallTime", String.valueOf(appInstallTime));
                params.put("instantExperienceLaunched", String.valueOf(instantExperienceLaunched));
                AppConstants.campaignData = params.toString();
                prefs.edit().putString("Campaign", new JSONObject(params).toString()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before a restore. With sync on, Yes opens the password dialog when
     * online and the server checks take over from there; with sync off, the file name must contain
     * AppConstants.backupExtension as one of its dot-separated parts, and the restore then runs
     * locally. No resumes normal startup.
     */
    private void showRestoreConfirmDialog(InputStream inputStream, String fileName) {
        restoreFileName = fileName;
        allFunction.showAlertDialog(SplashActivity.this, prefs.getString("RestoreTitleKey", "Restore File"),
                prefs.getString("RestoreFileKey", "Are you sure you want to restore file?"), prefs.getString("YesKey", "Yes"),
                prefs.getString("NoKey", "No"), false, true, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        try {
                            if (prefs.getBoolean("sync_status", false)) {
                                if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
                                    showRestorePasswordDialog(true);
                                }
                            } else if (fileName.contains(".")) {
                                // Splitting on dots and testing membership accepts the extension
                                // as any part of the name, not only the last; a name with no dot
                                // goes straight to the not-found alert.
                                String[] filterName = fileName.split("\\.");
                                ArrayList<String> filterList = new ArrayList<>(Arrays.asList(filterName));
                                if (filterList.contains(AppConstants.backupExtension)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("COMPANY", "");
                                    editor.apply();
                                    AllFunction.logAnalyticsEvent(SplashActivity.this, AnalyticsKeys.propertyKeys.getRestoreKey());
                                    progressDialog = ProgressDialog.show(SplashActivity.this, "", prefs.getString("PleaseWaitMsg", "Please wait..."));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    AllFunction.attachDialog(SplashActivity.this, progressDialog);
                                    // The restore runs on the Timer's own thread after two
                                    // seconds, so the progress dialog is on screen before the
                                    // blocking copy starts. continueStartup is posted back to the
                                    // UI thread because it creates Handlers and dialogs, and a
                                    // Handler needs a Looper.
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            CompanyDatabase db = new CompanyDatabase(SplashActivity.this);
                                            db.open();
                                            int resultCount = db.getCompanyCount();
                                            db.close();
                                            // The current database is copied aside with
                                            // backupDatabaseFile only when it holds at least one
                                            // company; an empty database is simply replaced.
                                            if (resultCount > 0) {
                                                backupDatabaseFile();
                                            }
                                            restoreDatabaseFromStream();
                                            progressDialog.dismiss();

                                            runOnUiThread(() -> {
                                                continueStartup(0);
                                            });
                                        }
                                    }, 2000);

                                    // These edits run on the UI thread right after scheduling, so
                                    // they happen before the delayed restore itself.
                                    SharedPreferences.Editor dateFilterEditor = prefs.edit();
                                    dateFilterEditor.putString(AllFunction.getPrefKey(SplashActivity.this, "Dashboard_DateFilter"), getResources().getString(R.string.menu_all));
                                    dateFilterEditor.apply();

                                    try {
                                        AllFunction.setDataReady(SplashActivity.this, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                                            getResources().getString(R.string.alert_nofilefound), prefs.getString("OkeyKey", "OK"), "no", false
                                            , false, "no", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.cancel();
                                                    finish();
                                                }
                                            }, null, null, false);
                                }
                            } else {
                                allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                                        getResources().getString(R.string.alert_nofilefound), prefs.getString("OkeyKey", "OK"), "no", false
                                        , false, "no", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                                finish();
                                            }
                                        }, null, null, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, (dialogInterface, i) -> {
                    // No keeps the current data and resumes startup as a normal launch with option
                    // 1.
                    dialogInterface.cancel();
                    continueStartup(1);
                }, null, true);
    }

    /**
     * These three authority tests tell getPathFromUri which document provider a picked URI comes
     * from.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Prepares state that later steps share: the fragment manager and the backup prompt used by
     * checkCloudSyncChoice and the restore flow, with the cloud-sync backup message as its default
     * arguments.
     */
    private void initSplashState() {
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        AllFunction.applyPreferences(this);
        FirebaseCrashlytics.getInstance().setUserId(prefs.getString("current_user_id", ""));

        fragmentManager = getSupportFragmentManager();
        cloudSyncDialog = new CloudSyncDialog();
        backupPromptDialog = new BackupPromptDialog();
        Bundle promptBundle = new Bundle();
        promptBundle.putString("message", prefs.getString("BackupCloudSyncMsg", "We recommend to take backup of your current data before turn ON/OFF Cloud Sync."));
        promptBundle.putString("comingFrom", "");
        backupPromptDialog.setArguments(promptBundle);

        // Posted with a 500 ms delay on the main looper, so fetchRemoteConfig runs after onCreate
        // has finished its own setup and after the objects above exist.
        new Handler().postDelayed(() -> fetchRemoteConfig(), 500);
    }

    /**
     * With local companies, goes to the subscription step. With none, a signed-in user who is
     * online with sync on gets the cloud sync choice, where choice "1" or "2" or option "2"
     * downloads the cloud data and anything else opens the company screen; every other case opens
     * the company screen directly.
     */
    private void checkSyncAndRoute() {
        loadCompanies();
        if (companies != null && companies.size() > 0) {
            routeToSubscriptionPlan();
        } else if (AllFunction.isNetworkAvailable(SplashActivity.this) && prefs.getBoolean("sync_status", false)
                && prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
            new CloudSyncChoiceDialog(SplashActivity.this, false, (choice, option) -> {
                if (choice.equalsIgnoreCase("1") || choice.equalsIgnoreCase("2") || option.equals("2")) {
                    new SyncTransferTask(SplashActivity.this, false, (status, storage) -> {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("sync_status", true);
                        editor.putString("last_sync_date", "1970-01-01 04:30:00");
                        editor.apply();
                        AppConstants.syncStatusValue = "1";
                        AllFunction.updateSyncSettings(SplashActivity.this);
                        // syncReceiver acts only on a false syncStatus, so this broadcast does not
                        // route from this activity.
                        Intent intent = new Intent("SHOW_PROGRESS");
                        intent.putExtra("syncStatus", true);
                        sendBroadcast(intent);
                        AllFunction.startSyncService(SplashActivity.this, "DOWNLOAD", 101);
                    });
                } else {
                    openCompanyActivity();
                }
            });
        } else {
            openCompanyActivity();
        }
    }

    /**
     * After 500 ms, shows the forced login dialog with the server's message if a 401 set
     * forceLogin. Otherwise a user id that is null, empty or "0" gets the sign-up dialog under the
     * same android_force_signup rules as showSignUpOrOpenMain, here with showBack; a signed-in
     * user, or a force-signup value that shows nothing, goes to checkSyncAndRoute.
     */
    private void showLoginOrContinue() {
        new Handler().postDelayed(() -> {
            if (forceLogin) {
                androidx.fragment.app.Fragment dialog = new LoginDialog();
                Bundle mbundle = new Bundle();
                mbundle.putBoolean("isForceLogin", true);
                mbundle.putString("errorMsg", loginErrorMessage);
                mbundle.putString("errorEmail", loginErrorEmail);
                dialog.setArguments(mbundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "LoginDialog");
                transaction.commit();
            } else if (prefs.getString("current_user_id", "") == null || prefs.getString("current_user_id", "").equalsIgnoreCase("")
                    || prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
                androidx.fragment.app.Fragment dialog = new LoginDialog();
                Bundle mbundle = new Bundle();
                mbundle.putBoolean("isSignUp", true);
                mbundle.putBoolean("isComingFromSplash", true);
                mbundle.putBoolean("showBack", true);

                if (prefs.getString("android_force_signup", "").equalsIgnoreCase("1") && !prefs.getBoolean("purchase_found", false)
                        && !dialog.isAdded()) {
                    dialog.setArguments(mbundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "LoginDialog");
                    transaction.commit();
                } else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("2")) {
                    dialog.setArguments(mbundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "LoginDialog");
                    transaction.commit();
                } else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("3")) {
                    mbundle.putBoolean("skipSignUp", true);
                    dialog.setArguments(mbundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "LoginDialog");
                    transaction.commit();
                } else {
                    checkSyncAndRoute();
                }
            } else {
                checkSyncAndRoute();
            }
        }, 500);
    }

    /**
     * Waits 1.2 s, then skips the plan screens when a purchase is recorded and goes to init.
     * Otherwise template "2" opens the time-tracker plan screen with isFor 1, no purchase with
     * HasSubscription "0" opens it with isFor 0, and anything else opens UpgradeSettings. All use
     * request code 123, and onActivityResult calls init only on RESULT_OK.
     */
    private void routeToSubscriptionPlan() {
        new Handler().postDelayed(() -> {
            if (prefs.getBoolean("purchase_found", false)) {
                init();
            } else if (prefs.getString("android_subscription_template", "0").equalsIgnoreCase("2")) {
                Intent intentSubscribe = new Intent(SplashActivity.this, PlanSubsciptionTimeTracker.class);
                intentSubscribe.putExtra("isFor", 1);
                startActivityForResult(intentSubscribe, 123);
            } else if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
                Intent intentSubscribe = new Intent(SplashActivity.this, PlanSubsciptionTimeTracker.class);
                intentSubscribe.putExtra("isFor", 0);
                intentSubscribe.putExtra("purchase", "1");
                startActivityForResult(intentSubscribe, 123);
            } else {
                Intent intent = new Intent(SplashActivity.this, UpgradeSettings.class);
                intent.putExtra("isFor", 0);
                intent.putExtra("purchase", "1");
                startActivityForResult(intent, 123);
            }
        }, 1200);
    }

    /**
     * Opens the main screen when a purchase exists with an empty iap_title, or when
     * welcome_user_android is "2". Otherwise the same HasSubscription test picks the time-tracker
     * screen or UpgradeSettings, with template "2" using isFor 1; every screen reports back under
     * 124, where RESULT_OK opens the main screen.
     */
    private void routeToPurchaseOrMain() {
        if ((prefs.getBoolean("purchase_found", false) && prefs.getString("iap_title", "").equalsIgnoreCase(""))
                || (prefs.getString("welcome_user_android", "").equalsIgnoreCase("2"))) {
            openMainScreen(false);
        } else if (prefs.getString("android_subscription_template", "0").equalsIgnoreCase("2")) {
            if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
                Intent intentSubscribe = new Intent(SplashActivity.this, PlanSubsciptionTimeTracker.class);
                intentSubscribe.putExtra("isFor", 1);
                startActivityForResult(intentSubscribe, 124);
            } else {
                Intent intent = new Intent(SplashActivity.this, UpgradeSettings.class);
                intent.putExtra("purchase", 1);
                startActivityForResult(intent, 124);
            }
        } else if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
            Intent intentSubscribe = new Intent(SplashActivity.this, PlanSubsciptionTimeTracker.class);
            intentSubscribe.putExtra("isFor", 0);
            intentSubscribe.putExtra("purchase", "1");
            startActivityForResult(intentSubscribe, 124);
        } else {
            Intent intent = new Intent(SplashActivity.this, UpgradeSettings.class);
            intent.putExtra("purchase", 1);
            startActivityForResult(intent, 124);
        }
    }

    /**
     * Autobackup is read as comma-separated fields: the frequency label first, the folder third
     * and the last backup time in milliseconds fourth. A label other than the Off label triggers
     * the folder check; every path either shows the dialog or goes on to continueStartup(1) and
     * scheduleAutoBackup.
     */
    private void checkAutoBackup() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] backup = prefs.getString("Autobackup", "").split(",");
                    // An empty pref splits into a single field, so fewer than three fields count
                    // as auto backup off.
                    if (backup.length > 2 && !backup[0].equalsIgnoreCase(prefs.getString("OffLableKey", "Off"))) {
                        // Auto backup is on: without an accessible backup folder, reset the folder and ask again
                        if (prefs.getString("FOLDER_PERMISSION_URI", "").isEmpty() || !(allFunction.hasFolderPermission(SplashActivity.this, prefs.getString("FOLDER_PERMISSION_URI", "")))) {

                            backup[2] = AllFunction.getDefaultBackupFolder(SplashActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The time field becomes 0, so the next scheduleAutoBackup treats the
                            // last backup as long past; for Daily, DateUtils.isToday(0) is false
                            // and a backup is made.
                            editor.putString("Autobackup", backup[0] + "," + backup[1] + "," + backup[2] + ",0");
                            editor.apply();

                            // The dialog cannot be cancelled, so startup resumes only through
                            // onBackupDialogAction.
                            DialogFragment dialog = new AutoBackupDialog();
                            dialog.setCancelable(false);
                            dialog.show(getSupportFragmentManager(), "AutoBackupDialog");
                        } else {
                            continueStartup(1);
                            scheduleAutoBackup();
                        }
                    } else {
                        continueStartup(1);
                        scheduleAutoBackup();
                    }
                } catch (Exception e) {
                    Log.e("TAG", "An error occurred: ", e);
                }
            }
        }, 500);
    }


    /**
     * Builds a full-screen dialog from the login layout and uses its email field as a password
     * input with the resend icon hidden. Both the keyboard Done action and the Next label send the
     * trimmed text to verifyRestorePassword; empty text shows an alert and keeps the dialog open.
     * The dialog is kept in passwordDialog so the 1003 success path can dismiss it.
     */
    private void showRestorePasswordDialog(boolean show) {
        if (show) {
            passwordDialog = new Dialog(SplashActivity.this);
            passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passwordDialog.setContentView(R.layout.login_dialog);
            passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            passwordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            passwordDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            EditText passwordField = passwordDialog.findViewById(R.id.et_email);
            TextView cancel = passwordDialog.findViewById(R.id.tv_cancel);
            TextView next = passwordDialog.findViewById(R.id.tv_next);
            ImageView resend = passwordDialog.findViewById(R.id.imgv_resent_otp);
            TextView tvTitle = passwordDialog.findViewById(R.id.tv_signup);

            cancel.setText(prefs.getString("CancelKey", "Cancel"));
            next.setText(prefs.getString("NextKey", "Next"));
            passwordField.setHint(prefs.getString("VerifyMessageKey", "Enter Password"));
            tvTitle.setText(prefs.getString("RestoreDataPassVarifyTitle", "Enter Moon id password for restore backup"));
            resend.setVisibility(View.GONE);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            cancel.setOnClickListener(v -> passwordDialog.dismiss());

            passwordField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!passwordField.getText().toString().isEmpty()) {
                        verifyRestorePassword(passwordField.getText().toString().trim());
                    } else {
                        allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                                prefs.getString("EmptyPasswordKey", "Please enter password."), prefs.getString("OkeyKey", "OK"),
                                "no", false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                }, null, null, false);
                    }
                    // Returning true consumes Done so the keyboard does not run its default
                    // action; other actions return false and keep default handling.
                    return true;
                }
                return false;
            });

            next.setOnClickListener(v -> {
                if (!passwordField.getText().toString().isEmpty()) {
                    verifyRestorePassword(passwordField.getText().toString().trim());
                } else {

                    allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                            prefs.getString("EmptyPasswordKey", "Please enter password."), prefs.getString("OkeyKey", "OK"),
                            "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            }, null, null, false);
                }
            });

            if (prefs.getString("themeSelectedColor", "").equals(AllFunction.themeColorBlack)) {
                cancel.setTextColor(getResources().getColor(R.color.black));
                next.setTextColor(getResources().getColor(R.color.black));
            }
            passwordDialog.show();
        }
    }

    /**
     * backupOption 0 means a restore just finished and passes isFirstTime false. Any other value
     * reloads companies: online, isFirstTime is true only when sync is off and there are no
     * companies; offline, after 500 ms, it is true whenever there are no companies. For example
     * online with sync on and no companies gives false, while offline with none gives true. The
     * value becomes the isComingFrom extra if the main screen opens from there.
     */
    public void continueStartup(int backupOption) {
        if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
            if (backupOption != 0) {
                loadCompanies();
                routeAfterSyncCheck(!prefs.getBoolean("sync_status", false) && companies.size() == 0);
            } else {
                routeAfterSyncCheck(false);
            }
        } else {
            new Handler().postDelayed(() -> {
                if (backupOption != 0) {
                    loadCompanies();
                    routeAfterSyncCheck(companies.size() == 0);
                } else {
                    routeAfterSyncCheck(false);
                }
            }, 500);
        }
    }

    /**
     * Builds a non-cancelable alert. Later starts PaymentDetailsTask and so resumes the normal
     * startup chain; the "2" variant has only Update, so startup does not continue from that
     * dialog. Any other forceUpdate value builds nothing and shows nothing.
     */
    public void showVersionUpdateAlert(String updateMessage, String forceUpdate) {
        AlertDialog.Builder updateAlertBuilder = new AlertDialog.Builder(SplashActivity.this);

        updateAlertBuilder.setTitle(prefs.getString("AlertKey", "Alert"));

        updateAlertBuilder.setMessage(updateMessage);

        updateAlertBuilder.setCancelable(false);

        // "1": update with the option to postpone
        if (forceUpdate.equalsIgnoreCase("1")) {
            updateAlertBuilder.setPositiveButton(
                    prefs.getString("UpdateKey", "Update"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String appPackageName = getPackageName();
                            try {
                                // Open Google Play Store for the app update
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                // Fallback to web version of Play Store if app not available
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });

            // Postpone the update and continue startup
            updateAlertBuilder.setNegativeButton(
                    prefs.getString("LaterKey", "Later"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new PaymentDetailsTask().execute();
                        }
                    });

            AlertDialog alertDialog = updateAlertBuilder.create();
            alertDialog.show();

            // The buttons are read after show because the dialog creates them then;
            // setAllCaps(false) keeps the labels as stored.
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setAllCaps(false);

            button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setAllCaps(false);

        }
        // "2": update without the option to postpone
        else if (forceUpdate.equalsIgnoreCase("2")) {
            updateAlertBuilder.setPositiveButton(
                    prefs.getString("UpdateKey", "Update"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String appPackageName = getPackageName();
                            try {
                                // Open Google Play Store for the app update
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                // Fallback to web version of Play Store if app not available
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });

            AlertDialog alertDialog = updateAlertBuilder.create();
            alertDialog.show();

            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setAllCaps(false);

        }
    }

    /**
     * A listener callback: a login sets forceSignUp and a stored user id sets isLoggedIn, both of
     * which steer routeAfterSyncCheck later; routing resumes through checkSyncAndRoute.
     */
    @Override
    public void onAccountChecked(boolean isLogin) {
        if (isLogin) {
            forceSignUp = true;
        }

        if (prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
            isLoggedIn = true;
        }

        checkSyncAndRoute();
    }

    /**
     * Cancel switches auto backup off by writing the Off label, 5, the default folder and time 0;
     * with that label scheduleAutoBackup matches no frequency and creates nothing. Any button then
     * resumes startup the same way checkAutoBackup does when no dialog is needed.
     */
    @Override
    public void onBackupDialogAction(String btnName) {
        if (btnName.equalsIgnoreCase("Cancel")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Autobackup", prefs.getString("OffLableKey", "Off") + "," + "5," + AllFunction.getDefaultBackupFolder(this) + "," + "0");
            // commit writes synchronously, so the Off value is on disk before the continuation
            // below reads the pref.
            editor.commit();
        }
        continueStartup(1);
        scheduleAutoBackup();
    }

    /**
     * Handles the shared ApiRequest results by request code: 1004 comes from
     * verifyRestorePassword, 1003 from requestRestoreAuth, 2002 from the app-launch resend and 989
     * from the country list request in onCreate. A 200 on 1004 goes on to 1003, and a 200 on 1003
     * closes the password dialog and restores restoreFileName. Empty bodies show nothing.
     */
    @Override
    public void onApiResponse(String result, int requestCode) {
        if (requestCode == 1003) {
            JSONObject jsonObject;
            if (result.length() > 0) {
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            passwordDialog.dismiss();
                            restoreBackupFile(restoreFileName);
                        } else if (jsonObject.getInt("status") == 202) {
                            // A 202 shows the server message and, on OK, sends the app-launch
                            // report under 2002, whose branch below resumes startup with
                            // checkAutoBackup.
                            allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            apiRequest.execute(AllFunction.buildRequestParams(), 2002, ApiUrls.appLaunchUrl, true, "POST");
                                        }
                                    }, null, null, false);
                        } else {
                            allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    }, null, null, false);
                        }

                    } else {
                        allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), "Please try again after some time.",
                                prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                }, null, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), "Please try again after some time.",
                            prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            }, null, null, false);
                }
            }

        } else if (requestCode == 1004) {
            JSONObject jsonObject;
            if (result.length() > 0) {
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            requestRestoreAuth();
                        } else if (jsonObject.getInt("status") == 202) {
                            allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            apiRequest.execute(AllFunction.buildRequestParams(), 2002, ApiUrls.appLaunchUrl, true, "POST");
                                        }
                                    }, null, null, false);
                        } else {
                            allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    }, null, null, false);
                        }

                    } else {
                        allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), "Please try again after some time.",
                                prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                }, null, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), "Please try again after some time.",
                            prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            }, null, null, false);
                }
            }

        } else if (2002 == requestCode) {
            // A non-empty body reaches checkAutoBackup whether or not it parses or reports 200; an
            // empty one returns before it.
            if (result.isEmpty()) return;

            try {
                JSONObject response = new JSONObject(result);
                if (response.has("status") && response.getInt("status") == 200) {
                    AllFunction.refreshUserState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkAutoBackup();


        } else if (requestCode == 989) {
            if (result.isEmpty()) return;

            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("status")) {
                    if (jsonObject.getInt("status") == 200) {
                        JSONArray countryArray = jsonObject.getJSONArray("data");
                        // Entries are appended to AppConstants.countryList as they are parsed; a
                        // missing field throws, later entries are skipped and the message is
                        // logged, while entries already added stay.
                        if (countryArray.length() == 0)
                            return;

                        for (int i = 0; i < countryArray.length(); i++) {
                            JSONObject countryObject = countryArray.getJSONObject(i);
                            String countryId = countryObject.getString("country_id");
                            String countryName = countryObject.getString("country_name");
                            String countryCode = countryObject.getString("country_code");
                            String phoneCode = countryObject.getString("phone_code");
                            String imagePath = countryObject.getString("image_path");
                            AppConstants.countryList.add(new CountryListAll(countryId, countryName, countryCode, phoneCode, imagePath));
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("MI", e.getMessage());
            }
        }
    }

    /**
     * Online, merges stored settings data with device, locale, version and remote-config fields
     * and posts it to the version-check URL; offline, it goes straight to PaymentDetailsTask. The
     * reply picks the next step: an update alert, the app-launch report plus login check on 202, a
     * forced login on 401, and PaymentDetailsTask otherwise.
     */
    public void uploadDeviceDetails() {
        if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
            SettingsStore dbAdapter = new SettingsStore(SplashActivity.this);
            dbAdapter.open();
            String localData = dbAdapter.getStoredData();
            dbAdapter.close();

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("sendBox", "false");

            try {
                JSONObject jsonObject;
                // Stored data that is not valid JSON throws here; the catch leaves datacount unset
                // and the request still goes out with sendBox alone.
                if (!localData.equalsIgnoreCase("")) {
                    jsonObject = new JSONObject(localData);
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put("device_ip", AllFunction.getDeviceIp(SplashActivity.this, true));
                jsonObject.put("device_os", "Android");
                jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
                jsonObject.put("country", SplashActivity.this.getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH));
                // The 220 inside this text is the same number the response handler compares
                // latestVersion against.
                jsonObject.put("version_num", "6.4.9(220)");
                jsonObject.put("subscribe_popup_count", String.valueOf(prefs.getInt("subscribe_popup_count", 0)));
                // The sign-up mode is sent as a label: "0" no_signup, "1" force_signup_free, "2"
                // force_signup_all, "3" signup_with_skip; any other value sends "-" and attaches
                // FBConfigError.
                if (prefs.getString("android_force_signup", "").equalsIgnoreCase("0"))
                    jsonObject.put("force_signup", "no_signup");
                else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("1"))
                    jsonObject.put("force_signup", "force_signup_free");
                else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("2"))
                    jsonObject.put("force_signup", "force_signup_all");
                else if (prefs.getString("android_force_signup", "").equalsIgnoreCase("3"))
                    jsonObject.put("force_signup", "signup_with_skip");
                else {
                    jsonObject.put("FBConfigError", prefs.getString("FBConfigError", ""));
                    jsonObject.put("force_signup", "-");
                }
                // The purchase mode follows the same pattern: "0" skip_purchase, "1"
                // force_purchase, "2" no_purchase, otherwise "-" with FBConfigError.
                if (prefs.getString("welcome_user_android", "").equalsIgnoreCase("0"))
                    jsonObject.put("iap_force", "skip_purchase");
                else if (prefs.getString("welcome_user_android", "").equalsIgnoreCase("1"))
                    jsonObject.put("iap_force", "force_purchase");
                else if (prefs.getString("welcome_user_android", "").equalsIgnoreCase("2"))
                    jsonObject.put("iap_force", "no_purchase");
                else {
                    jsonObject.put("FBConfigError", prefs.getString("FBConfigError", ""));
                    jsonObject.put("iap_force", "-");
                }

                // defaultSelectPlan holds "Silver,Yearly" or "Silver,Monthly", so the two split
                // parts join to, for example, "Silver Yearly".
                String planRef = prefs.getString("defaultSelectPlan", "Silver,Yearly");
                jsonObject.put("plan", planRef.split(",")[0] + " " + planRef.split(",")[1]);

                parameters.put("datacount", jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = ApiUrls.versionCheckUrl;
            // The reply is handled in this anonymous callback, not in the activity's
            // onApiResponse, so request code 1000 never reaches that method.
            new ApiRequest(this, parameters, 1000, url, false, "POST", new
                    ApiCallback() {
                        @Override
                        public void onApiResponse(String result, int requestCode) {
                            try {
                                lastResponse = result;
                                JSONObject jsonObject;
                                if (lastResponse.length() > 0) {
                                    try {
                                        jsonObject = new JSONObject(lastResponse);
                                        if (jsonObject.has("status")) {
                                            if (jsonObject.getInt("status") == 200) {
                                                if (jsonObject.has("data")) {
                                                    // Before the version details are read, a fixed set
                                                    // of companyId_N keys is blanked for each local
                                                    // company; PaymentDetailsTask later writes keys of
                                                    // the same companyId_type form from
                                                    // online_payment_details.
                                                    ArrayList<String> companyIDs = new ArrayList<>();
                                                    CompanyDatabase db = new CompanyDatabase(SplashActivity.this);
                                                    db.open();
                                                    List<TableCompaniesInfo> resultSet = db.getCompaniesInfo("");
                                                    for (int i = 0; i < resultSet.size(); i++) {
                                                        companyIDs.add(resultSet.get(i).getPk());
                                                    }
                                                    db.close();
                                                    SharedPreferences.Editor editor = prefs.edit();

                                                    for (int i = 0; i < companyIDs.size(); i++) {
                                                        editor.putString(companyIDs.get(i) + "_4", "");
                                                        editor.putString(companyIDs.get(i) + "_1", "");
                                                        editor.putString(companyIDs.get(i) + "_5", "");
                                                        editor.putString(companyIDs.get(i) + "_7", "");
                                                        editor.putString(companyIDs.get(i) + "_6", "");
                                                        editor.putString(companyIDs.get(i) + "_8", "");
                                                        editor.putString(companyIDs.get(i) + "_10", "");
                                                        editor.putString(companyIDs.get(i) + "_9", "");
                                                        editor.putString(companyIDs.get(i) + "_25", "");
                                                    }


                                                    JSONObject responseObj = jsonObject.getJSONObject("data");
                                                    JSONObject versionDetail = responseObj.getJSONObject("version_details");

                                                    String latestVersion = versionDetail.getString("version");
                                                    String forceUpdate = versionDetail.getString("is_forceupdate");
                                                    String updateMsg = versionDetail.getString("message");

                                                    // free_days defaults to 14 and is overwritten only
                                                    // when the reply carries a value; the cleared keys
                                                    // and this value are applied together in one write.
                                                    editor.putInt("free_days", 14);
                                                    if (versionDetail.has("free_days")) {
                                                        editor.putInt("free_days", versionDetail.getInt("free_days"));
                                                    }

                                                    editor.apply();

                                                    if (responseObj.has("user_detail")) {
                                                        final JSONObject userData = responseObj.getJSONObject("user_detail");
                                                        // login_email_id is read only when it is itself a
                                                        // JSON object; any other value leaves the stored
                                                        // email, name and verification flag as they were.
                                                        if (userData.has("login_email_id") && userData.get("login_email_id") instanceof JSONObject) {
                                                            final JSONObject login_email_id = new JSONObject(userData.getString("login_email_id"));
                                                            SharedPreferences.Editor editor1 = prefs.edit();
                                                            if (login_email_id.has("email")) {
                                                                editor1.putString("current_user_email", login_email_id.getString("email"));
                                                            }

                                                            if (login_email_id.has("name")) {
                                                                editor1.putString("current_user_name", login_email_id.getString("name"));
                                                            }

                                                            // email_verified is reset to false first and becomes
                                                            // true only for an is_verified value of "1".
                                                            editor1.putBoolean("email_verified", false);
                                                            if (login_email_id.has("is_verified")) {
                                                                editor1.putBoolean("email_verified", login_email_id.getString("is_verified").equalsIgnoreCase("1"));
                                                            }
                                                            editor1.apply();
                                                        }

                                                        // onlinePaymentDetails is replaced only when the
                                                        // reply has the array; otherwise any earlier value
                                                        // stays.
                                                        if (userData.has("online_payment_details")) {
                                                            onlinePaymentDetails = userData.getJSONArray("online_payment_details");
                                                        }
                                                    }
                                                    // Only a build number above 220 can prompt. Mode "1"
                                                    // prompts once per new version: lastVersion, which
                                                    // defaults to "220", is updated and the alert shown,
                                                    // and a later launch with the same version continues
                                                    // with PaymentDetailsTask. Mode "2" prompts whenever
                                                    // a newer build is reported. For example latest
                                                    // "221", mode "1" and lastVersion "220" stores "221"
                                                    // and shows the alert. A non-numeric version throws,
                                                    // and the inner catch continues with
                                                    // PaymentDetailsTask.
                                                    if (Integer.parseInt(latestVersion) > 220) {
                                                        if (forceUpdate.equalsIgnoreCase("1")) {
                                                            if (!prefs.getString("lastVersion", String.valueOf(220)).equalsIgnoreCase(latestVersion)) {
                                                                SharedPreferences.Editor editor1 = prefs.edit();
                                                                editor1.putString("lastVersion", latestVersion);
                                                                editor1.apply();
                                                                showVersionUpdateAlert(updateMsg, forceUpdate);
                                                            } else {
                                                                new PaymentDetailsTask().execute();
                                                            }
                                                        } else if (forceUpdate.equalsIgnoreCase("2")) {
                                                            showVersionUpdateAlert(updateMsg, forceUpdate);
                                                        }
                                                    } else {
                                                        new PaymentDetailsTask().execute();
                                                    }
                                                } else {
                                                    new PaymentDetailsTask().execute();
                                                }
                                            } else if (jsonObject.getInt("status") == 202) {
                                                // A 202 sends the app-launch report and schedules
                                                // the login check without waiting for it;
                                                // PaymentDetailsTask is not run on this path, so
                                                // payment data and product lists are not loaded.
                                                reportAppLaunch();
                                                showLoginOrContinue();
                                            } else if (jsonObject.getInt("status") == 401) {
                                                // If a LoginDialog is already attached, the 401 is
                                                // dropped so a second dialog is not stacked on the
                                                // open one.
                                                if (fragmentManager.findFragmentByTag("LoginDialog") != null && fragmentManager.findFragmentByTag("LoginDialog").isAdded()) {
                                                    return;
                                                }
                                                forceLogin = true;
                                                loginErrorMessage = jsonObject.getString("msg");
                                                loginErrorEmail = jsonObject.getString("email");
                                                // The forced login is shown later by
                                                // showLoginOrContinue, which runs after
                                                // PaymentDetailsTask finishes and reads forceLogin.
                                                new PaymentDetailsTask().execute();
                                            } else {
                                                new PaymentDetailsTask().execute();
                                            }

                                        } else {
                                            new PaymentDetailsTask().execute();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new PaymentDetailsTask().execute();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } else {
            new PaymentDetailsTask().execute();
        }
    }

    /**
     * Leads to the restore confirmation for the path that onActivityResult stored.
     */
    @Override
    public void onRestoreConfirmed(DialogFragment dialog) {
        showRestoreConfirmDialog(restoreStream, restoreFilePath);
    }

    /**
     * Sends the stored current_user_email with the typed password under 1004; the reply arrives in
     * onApiResponse. Offline it only shows a network alert and leaves the password dialog open.
     */
    public void verifyRestorePassword(String password) {
        try {
            if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("email", prefs.getString("current_user_email", ""));
                parameters.put("password", password);
                apiRequest.execute(parameters, 1004, ApiUrls.passwordVerifyUrl, false, "POST");
            } else {
                allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                        prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }, null, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A finished sign-up leaves the splash for the main screen without the isComingFrom extra.
     */
    @Override
    public void onSignUpComplete(boolean success) {
        openMainScreen(false);
    }

    /**
     * Keeps a copy of the current database in the app's files directory before a restore replaces
     * it. Files there whose names contain "Auto_" are deleted first, and the copy goes to the same
     * fixed name each time, so each call overwrites the previous copy.
     */
    public void backupDatabaseFile() {
        try {
            // Delete old backup files whose names contain "Auto_"
            File[] backupFiles = this.getFilesDir().listFiles();
            for (File file : backupFiles) {
                if (file.getName().contains("Auto_")) {
                    File fileToDelete = new File(this.getFilesDir(), file.getName());
                    fileToDelete.delete();
                }
            }

            // Create the destination file for the backup
            File destination = new File(this.getFilesDir(), "BackUp_3_0." + AppConstants.backupExtension);

            // Define the path of the source database file
            String DB_PATH = getDatabasePath("MoonBook2.db").getParent() + "/";
            String DB_NAME = "MoonBook2.db";

            // Create the file input and output streams
            File sourceFile = new File(DB_PATH + DB_NAME);
            InputStream inputStream = new FileInputStream(sourceFile);
            OutputStream outputStream = new FileOutputStream(destination);

            // Buffer for reading from inputStream and writing to outputStream
            byte[] buffer = new byte[1024];
            int length;

            // Read from inputStream and write to outputStream
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Close the streams
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            // Log any errors during the backup process
            android.util.Log.e("copyDBfileTonewfile", e.toString());
        }
    }


    /**
     * If the LoginDialog fragment is still found by its tag, only the auto-backup step runs;
     * otherwise init also hides the action bar before that same step. Either way startup resumes
     * at checkAutoBackup.
     */
    @Override
    public void onLoginDialogDismissed(DialogInterface dialog) {
        if (getSupportFragmentManager().findFragmentByTag("LoginDialog") instanceof LoginDialog) {
            checkAutoBackup();
        } else {
            init();
        }
    }

    /**
     * Creates the directory if needed, writes restoreStream to a file beside the database and
     * closes both, then puts that file in the database's place. An error is only logged; it
     * leaves the database as it was.
     */
    public void restoreDatabaseFromStream() {
        File dbFile = getDatabasePath("MoonBook2.db");
        File restoredFile = new File(dbFile.getPath() + ".restore");

        // Ensure the directory exists
        File directory = dbFile.getParentFile();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        try (InputStream inputStream = restoreStream;
             // Open the output stream for the new database
             OutputStream outputStream = new FileOutputStream(restoredFile)) {
            byte[] buffer = new byte[1024];
            int length;

            // Read from restoreStream and write to the output stream
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // Close the output stream
            outputStream.close();
            // Delete the existing database
            boolean isDeleted = dbFile.delete();
            android.util.Log.i("dBdeleted", "" + isDeleted);
            restoredFile.renameTo(dbFile);
        } catch (Exception e) {
            restoredFile.delete();
            android.util.Log.e("deleteDBandcopyNew", "InputStreamToFile exception: " + e.getMessage());
        }
    }


    /**
     * Second server step of the synced restore, sent only after the password check returns 200; it
     * posts no parameters of its own under 1003, and a 200 reply starts restoreBackupFile.
     */
    public void requestRestoreAuth() {
        try {
            if (AllFunction.isNetworkAvailable(SplashActivity.this)) {
                HashMap<String, String> parameters = new HashMap<>();
                apiRequest.execute(parameters, 1003, ApiUrls.restoreAuthUrl, false, "POST");
            } else {
                allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                        prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }, null, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches the same restore confirmation as onRestoreConfirmed.
     */
    @Override
    public void onRestoreDialogAction(boolean backupDataFile, DialogFragment dialog, String comingFrom) {
        showRestoreConfirmDialog(restoreStream, restoreFilePath);
    }

    /**
     * Replaces companyRepository and companies on every call by calling getCompanies with "" and
     * "ALL"; a query that throws leaves companies as an empty list.
     */
    public void loadCompanies() {
        companyRepository = new CompanyLister();
        companies = new ArrayList<>();
        try {
            companies = companyRepository.getCompanies(this, "", "ALL");
        } catch (Exception e) {
            Log.e("Tab3", "getCompanyFromDB()" + e);
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<HashMap<String, String>> list) {

    }

    /**
     * Returns the DISPLAY_NAME of the URI when the provider supplies one, which is a file name
     * rather than a full path, and only then falls back to the _data column with the given
     * selection. For example a document whose display name is "Backup 1" yields "Backup 1".
     * Returns null when neither query finds a row.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        String[] projection1 = {MediaStore.MediaColumns.DISPLAY_NAME};
        // The name query's cursor is closed by try-with-resources, including on the early return.
        try (Cursor cursor1 = getContentResolver().query(uri, projection1, null, null, null)) {
            if (cursor1 != null && cursor1.moveToFirst()) {
                int columnIndex = cursor1.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                if (columnIndex >= 0) {
                    return cursor1.getString(columnIndex);
                }
            }
        }

        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Resolves a picked URI by provider. Primary external-storage documents become the storage
     * root plus the relative part; downloads documents strip a "raw:" prefix or look up a numeric
     * id; media documents look up the image, video or audio row by id; other content URIs are
     * queried directly; file URIs return their path. The lookups go through getDataColumn, so they
     * may yield a display name, and anything unresolved returns null.
     */
    public String getPathFromUri(final Context context, final Uri uri) {

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A split limit of 2 keeps later colons in the relative part:
                // "primary:Backups/a:b" gives "primary" and "Backups/a:b".
                final String[] split = docId.split(":", 2);
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return AllFunction.getStorageRootPath(this) + File.separator + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already holds the path, so "raw:/storage/x/file" gives
                // "/storage/x/file"; otherwise the id is parsed as a number, and a non-numeric id
                // falls into the catch and on to the final null.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    String path = getDataColumn(this, contentUri, null, null);
                    if (path != null) return path;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":", 2);
                final String type = split[0];
                Uri contentUri = null;
                // A type other than image, video or audio leaves contentUri null.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                try {
                    String path = getDataColumn(this, contentUri, selection, selectionArgs);
                    if (path != null) return path;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            try {
                String path = getDataColumn(this, uri, null, null);
                if (path != null) return path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 123 and 124 come from the plan screens and 567 from the company screen. For 9999, a
     * successful pick opens the stream and shows the backup prompt with the restore message, and
     * any other result ends the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            init();
        }
        if (requestCode == 567 && resultCode == RESULT_OK) {
            routeToPurchaseOrMain();
        }
        if (requestCode == 124 && resultCode == RESULT_OK) {
            openMainScreen(true);
        }
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                try {
                    // The opened stream stays in the static restoreStream until the confirmed
                    // restore reads and closes it.
                    selectedUri = data.getData();
                    uriScheme = selectedUri.getScheme();
                    filePath = selectedUri.getPath();
                    restoreStream = getContentResolver().openInputStream(selectedUri);
                    Bundle mbundle = new Bundle();
                    mbundle.putString("message", prefs.getString("BackupBeforeRestoreDataMsg", "We recommend to take backup of your current data before restore data."));
                    mbundle.putString("comingFrom", "splash");
                    backupPromptDialog.setArguments(mbundle);
                    // A file URI keeps its own path; any other scheme goes through getPathFromUri,
                    // which may give a display name or null. In both cases the prompt's arguments
                    // have already been replaced with the restore message before it is shown.
                    if (uriScheme.equals("file")) {
                        restoreFilePath = filePath;
                        if (!backupPromptDialog.isAdded()) {
                            backupPromptDialog.show(fragmentManager, "Alert_Dialog_Fragment");
                        }
                    } else {
                        restoreFilePath = getPathFromUri(this, selectedUri);
                        if (!backupPromptDialog.isAdded()) {
                            backupPromptDialog.show(fragmentManager, "Alert_Dialog_Fragment");
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AllFunction.isTablet(this) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;

        if (!AllFunction.isTablet(this) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AllFunction.initAppSettings(this);
        super.onCreate(savedInstanceState);

        // Registering before the early return below keeps onDestroy's unregisterReceiver matched;
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter("SHOW_PROGRESS");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(syncReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, filter);
        }

        setContentView(R.layout.activity_splash);

        // Reading the version opens the writable database. It must equal a fixed expected number;
        // on a mismatch the activity logs and finishes before any other setup runs.
        int currentSchemaVersion = FabricCrashlytics.database.getDatabase().roomDatabase.getOpenHelper().getWritableDatabase().getVersion();
        if (currentSchemaVersion != 2016) {
            Log.e("DatabaseVersionError", "Invalid Database Version, Change Version based on Gradle APP_ROOM_DB_VERSION");
            finish();
            return;
        }

        // Run the startup task
        new StartupTask(this).execute();

        // Initialize ActionBar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Initialize AllFunction
        allFunction = new AllFunction(this);
        // prefs must be assigned before chooseLanguage, which reads and writes it right away.
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);

        // Initialize API request
        apiRequest = new ApiRequest(this);

        // Initialize install referrer client
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // startConnection reports back through onInstallReferrerSetupFinished, which reads the
        // referrer and may start CampaignService.
        installReferrerClient.startConnection(this);

        // The language step starts the main startup chain; the country-list request below is sent
        // without waiting for it and handled in onApiResponse under 989.
        chooseLanguage();

        // Set up splash image
        splashImage = findViewById(R.id.imageView);

        // Fetch country list with callback
        apiRequest.execute(new HashMap<String, String>(), 989, ApiUrls.countryListUrl, false, "POST");

        // File permission handling based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // requestFilePermission is called only when the version's read permission is already
            // granted, and below Q write permission too; otherwise nothing is requested here.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                allFunction.requestFilePermission(this);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                allFunction.requestFilePermission(this);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            allFunction.requestFilePermission(this);
        }

        // Log analytics event
        AllFunction.logAnalyticsEvent(this, AnalyticsKeys.propertyKeys.getSplashKey());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A restore's progress dialog still on screen is dismissed so it does not outlive the
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        unregisterReceiver(syncReceiver);
        // Null when the schema check returned before the client was built.
        if (installReferrerClient != null) {
            installReferrerClient.endConnection();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Only an OK connection reads the referrer; other response codes do nothing. CampaignService
     * starts only when online, when Call_Campaign_NEW is true or unset, and when a non-empty
     * Campaign JSON is stored.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    readInstallReferrer();
                    try {
                        if (AllFunction.isNetworkAvailable(SplashActivity.this) && prefs.getBoolean("Call_Campaign_NEW", true) && !prefs.getString("Campaign", "").equalsIgnoreCase("")) {
                            Intent syncIntent = new Intent("android.intent.action.SYNC", null, this, CampaignService.class);
                            this.startService(syncIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Online, asks SyncStatusChecker for a status and a storage name, then routes; offline it
     * opens the main screen at once. The routing depends on storage, sync_status, whether a user
     * id is stored, and the isLoggedIn and forceSignUp flags.
     */
    public void routeAfterSyncCheck(boolean isFirstTime) {
        if (AllFunction.isNetworkAvailable(SplashActivity.this)) {

            new SyncStatusChecker(SplashActivity.this, false, (status, storage) -> {
                // An "error" status resets sync from the login state: on with the mail server
                // setting for a stored user id, off with the system default without one.
                if (status.equals("error")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                            && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
                        editor.putBoolean("sync_status", true);
                        editor.putString("email_server", "Moon Mail Server");
                    } else {
                        editor.putBoolean("sync_status", false);
                        editor.putString("email_server", "System Default");
                    }
                    editor.apply();
                }

                // For the two storage names tested here, the "%@" in the stored message is
                // replaced by that name; after OK, StorageSwitchDialog's result sends a signed-in
                // user to the cloud sync choice and a signed-out user to the login dialog.
                if (storage.equalsIgnoreCase("iCloud") || storage.equalsIgnoreCase("Dropbox")) {
                    String message = prefs.getString("SyncNotSupportMessageKey", "%@ Sync not support on this device, if you want to sync data with all devices then you need to change storage to \"Moon Sync\" at all devices.");
                    if (message != null) {
                        message = message.replace("%@", storage);
                    }
                    allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"), message,
                            prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();

                                    new StorageSwitchDialog(SplashActivity.this, false, result -> {
                                        if (prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                                                && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
                                            checkCloudSyncChoice();
                                        } else {
                                            androidx.fragment.app.Fragment dialog = new LoginDialog();
                                            Bundle mbundle = new Bundle();
                                            mbundle.putBoolean("isComingFromSplash", true);
                                            mbundle.putBoolean("showBack", true);
                                            dialog.setArguments(mbundle);
                                            if (!dialog.isAdded()) {
                                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                                transaction.add(dialog, "LoginDialog");
                                                transaction.commit();
                                            }
                                        }
                                    });

                                }
                            }, null, null, false);
                } else if (prefs.getBoolean("sync_status", false)) {
                    // sync is ON
                    if (prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                            && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
                        // user has logged in
                        if (isLoggedIn) {
                            // log in came after sync on
                            this.checkCloudSyncChoice();
                        } else {
                            // Signed in but without the isLoggedIn flag from onAccountChecked, the
                            // user goes straight to the main screen.
                            this.openMainScreen(isFirstTime);
                        }
                    } else {
                        // Not signed in: without forceSignUp the sign-up rules decide; with it,
                        // sync and the email server are reset and the main screen opens.
                        if (!forceSignUp) {
                            this.showSignUpOrOpenMain(isFirstTime);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sync_status", false);
                            editor.putString("email_server", "System Default");
                            editor.apply();
                            this.openMainScreen(isFirstTime);
                        }
                    }

                } else {
                    // SYNC IS OFF
                    if (prefs.getString("current_user_id", "") != null && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                            && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {

                        // With sync off, only a "newUser" status offers the cloud sync choice to a
                        // signed-in user.
                        if (status.equalsIgnoreCase("newUser")) {
                            this.checkCloudSyncChoice();
                        } else {

                            this.openMainScreen(isFirstTime);
                        }
                    } else {
                        if (!forceSignUp) {
                            this.showSignUpOrOpenMain(isFirstTime);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("sync_status", false);
                            editor.putString("email_server", "System Default");
                            editor.apply();
                            this.openMainScreen(isFirstTime);
                        }
                    }

                }
            });

        } else {
            // Offline no status check is made, and the main screen opens with the given
            // isFirstTime.
            this.openMainScreen(isFirstTime);
        }
    }

    /**
     * Restore used after the server checks pass: the same extension test and steps as the local
     * path in showRestoreConfirmDialog, but run at once on the calling thread with no timer, and
     * the date filter is reset after the database is replaced. It ends with continueStartup(0); a
     * file that fails the test shows the not-found alert and finishes on OK.
     */
    public void restoreBackupFile(String restoreFilePath) {
        if (restoreFilePath.contains(".")) {

            String[] filterName = restoreFilePath.split("\\.");
            ArrayList<String> filterList = new ArrayList<>(Arrays.asList(filterName));
            if (filterList.contains(AppConstants.backupExtension)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("COMPANY", "");
                editor.apply();
                progressDialog = ProgressDialog.show(SplashActivity.this, "", prefs.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AllFunction.attachDialog(this, progressDialog);

                CompanyDatabase db = new CompanyDatabase(this);
                db.open();
                int resultCount = db.getCompanyCount();
                db.close();
                if (resultCount > 0) {
                    backupDatabaseFile();
                }
                restoreDatabaseFromStream();

                progressDialog.dismiss();

                AllFunction.setDataReady(SplashActivity.this, false);
                SharedPreferences.Editor dateFilterEditor = prefs.edit();
                dateFilterEditor.putString(AllFunction.getPrefKey(SplashActivity.this, "Dashboard_DateFilter"), getResources().getString(R.string.all));
                dateFilterEditor.apply();

                continueStartup(0);
            } else {
                allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                        getResources().getString(R.string.alert_nofilefound), prefs.getString("OkeyKey", "OK"), "no", false
                        , false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                finish();
                            }
                        }, null, null, false);
            }
        } else {
            allFunction.showAlertDialog(SplashActivity.this, prefs.getString("AlertKey", "Alert"),
                    getResources().getString(R.string.alert_nofilefound), prefs.getString("OkeyKey", "OK"), "no", false
                    , false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            finish();
                        }
                    }, null, null, false);
        }
    }

    // Creates an auto backup when the configured daily, weekly or monthly period has passed since the last one
    public void scheduleAutoBackup() {
        String currentMonth = (String) DateFormat.format("MM", Calendar.getInstance());
        try {
            String[] backup = prefs.getString("Autobackup", "").split(",");
            // An empty FOLDER_PERMISSION_URI falls back to the default folder, and hasFolderUri
            // tells createBackup which of the two it received.
            String backupFolder = prefs.getString("FOLDER_PERMISSION_URI", "");
            boolean hasFolderUri;
            if (backupFolder.isEmpty()) {
                backupFolder = AllFunction.getDefaultBackupFolder(this);
                hasFolderUri = false;
            } else {
                hasFolderUri = true;
            }
            // backup[3] holds the last backup time in milliseconds and is read for the month,
            // daily and weekly checks; its month is formatted as two digits, such as "03", to
            // match currentMonth.
            String lastBackupMonth = backup.length >= 3 ? (String) DateFormat.format("MM", Long.parseLong(backup[3])) : "";
            String currentYear = (String) DateFormat.format("yy", Calendar.getInstance());
            if (backup.length >= 3) {
                // Frequency labels are compared with the localized labels stored in prefs, with
                // English defaults, so the Autobackup value must use the same labels.
                if (backup[0].equalsIgnoreCase(prefs.getString("DailyKey", "Daily"))) {
                    if (!DateUtils.isToday(Long.parseLong(backup[3]))) {
                        // Daily names carry the full date as dd-MM-yyyy; monthly names use day 01
                        // with the month and two-digit year; weekly names use the week's first
                        // day, unpadded, as day-month-year.
                        autoBackupName = prefs.getString("AutoBackupTitle", "Auto Backup") + " "
                                + AllFunction.formatDate(Calendar.getInstance().getTimeInMillis(), "dd-MM-yyyy");
                        allFunction.createBackup(autoBackupName, backupFolder, "", hasFolderUri);
                    }
                } else if (backup[0].equalsIgnoreCase(prefs.getString("MonthlyKey", "Monthly"))) {
                    if (!currentMonth.equalsIgnoreCase(lastBackupMonth)) {
                        autoBackupName = prefs.getString("AutoBackupTitle", "Auto Backup") + " 01-" + currentMonth + "-" + currentYear;
                        allFunction.createBackup(autoBackupName, backupFolder, "", hasFolderUri);
                    }
                } else if (backup[0].equalsIgnoreCase(prefs.getString("WeeklyKey", "Weekly"))) {
                    int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                    Date date = new Date();
                    Calendar weekStart = Calendar.getInstance();
                    weekStart.setTime(date);
                    // Steps back to the locale's first day of the week: with Sunday first (1) and
                    // today Wednesday (4), (4 - 1 + 7) % 7 is 3, so three days back; with Monday
                    // first (2) and today Sunday (1), (1 - 2 + 7) % 7 is 6.
                    weekStart.add(Calendar.DAY_OF_MONTH, -((weekStart.get(Calendar.DAY_OF_WEEK) - weekStart.getFirstDayOfWeek() + 7) % 7));
                    String weekStartDate = weekStart.get(Calendar.DAY_OF_MONTH) + "-" + (weekStart.get(Calendar.MONTH) + 1) + "-" + weekStart.get(Calendar.YEAR);
                    Calendar lastBackup = Calendar.getInstance();
                    if (backup.length >= 3) {
                        lastBackup.setTimeInMillis(Long.parseLong(backup[3]));
                        // A backup is due when the last one fell in a different WEEK_OF_YEAR than
                        // today.
                        if (lastBackup.get(Calendar.WEEK_OF_YEAR) != currentWeek) {
                            autoBackupName = prefs.getString("AutoBackupTitle", "Auto Backup") + " " + weekStartDate;
                            allFunction.createBackup(autoBackupName, backupFolder, "", hasFolderUri);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies online_payment_details into prefs off the main thread: each entry's merchant id goes
     * under companyId_type, and a non-empty custom_image is loaded with Glide at a size set by
     * screen density, compressed and stored as Base64 under companyId_type_IMG. onPostExecute then
     * loads product lists when online and continues to showLoginOrContinue either way.
     */
    private class PaymentDetailsTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {

            try {
                for (int j = 0; j < onlinePaymentDetails.length(); j++) {
                    JSONObject payDetail = onlinePaymentDetails.getJSONObject(j);
                    String companyId = payDetail.getString("company_id");
                    String merchantId = payDetail.getString("merchant_id");
                    String custom_image = payDetail.getString("custom_image");
                    // Each entry has its own editor and is applied after its image step, so an
                    // exception in a later entry ends the loop but keeps entries already applied.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(companyId + "_" + payDetail.getString("type"), merchantId);
                    if (!custom_image.equalsIgnoreCase("")) {
                        String imgBase64;
                        int width, height;
                        float density = getResources().getDisplayMetrics().density;


                        // Target size by screen density: 4.0 and up gives 155x99, 3.0 up 116x74,
                        // 2.0 up 77x49, 1.5 up 58x37, and below 1.5 38x24. For example a density
                        // of 2.75 gives 77x49.
                        if (density >= 4.0) {
                            width = 155;
                            height = 99;
                        } else if (density >= 3.0) {
                            width = 116;
                            height = 74;
                        } else if (density >= 2.0) {
                            width = 77;
                            height = 49;
                        } else if (density >= 1.5) {
                            width = 58;
                            height = 37;
                        } else {
                            width = 38;
                            height = 24;
                        }

                        try {
                            // submit().get() blocks until the image arrives, which Glide allows
                            // only off the main thread, as here in doInBackground; a failed load
                            // skips just this image and the merchant id is still applied.
                            Bitmap bitmap = Glide.with(SplashActivity.this).asBitmap().load(custom_image)
                                    .apply(new RequestOptions().override(width, height)).submit().get();
                            byte[] byteArray = AllFunction.compressBitmap(SplashActivity.this,bitmap);
                            imgBase64 = AllFunction.encodeBase64(byteArray, 0);
                            editor.putString(companyId + "_" + payDetail.getString("type") + "_IMG", imgBase64);


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Offline, product lists are not fetched; both branches end in showLoginOrContinue,
            // after the lists are saved under "ProductLists" in the online case.
            if (!AllFunction.isNetworkAvailable(SplashActivity.this)) {
                showLoginOrContinue();
            } else {
                new ProductListLoader(SplashActivity.this, false, new ProductListLoader.ProductListListener() {
                    @Override
                    public void onProductsLoaded(ArrayList<ArrayList<ProductListModel>> productLists) {

                        AllFunction.saveProductLists("ProductLists", productLists);

                        showLoginOrContinue();
                    }
                });
            }
        }
    }
}
