package com.evdedor.classes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import com.evdedor.posandroid.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import constants.AppConstants;
import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;
import sync.SyncService;

/**
 * Helpers shared by the screens: alerts, number and money formats, device facts, theme and
 * settings, backups and request parameters. Static members that take no context use the
 * application context of the last AllFunction created or themed activity.
 */
public class AllFunction {

    /** Values of pref "themeSelectedColor" that choose the black and the light theme. */
    public static final String themeColorBlack = "#000000";
    public static final String lightThemeColor = "#FFFFFF";

    private static Context appContext;
    private final Context context;

    public AllFunction(Context context) {
        this.context = context;
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    // ---- Alerts

    /** A negative or neutral text of "no" (lower case: "No" is a real button) or "" leaves that button out. */
    public void showAlertDialog(Context ctx, String title, String message, String positiveText, String negativeText,
                                boolean b1, boolean b2, String neutralText, DialogInterface.OnClickListener onPositive,
                                DialogInterface.OnClickListener onNegative, DialogInterface.OnClickListener onNeutral,
                                boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(positiveText, onPositive);
        if (hasButton(negativeText)) builder.setNegativeButton(negativeText, onNegative);
        if (hasButton(neutralText)) builder.setNeutralButton(neutralText, onNeutral);
        builder.show();
    }

    private static boolean hasButton(String text) {
        return text != null && !text.isEmpty() && !text.equals("no");
    }

    // ---- Numbers and money

    /** Reads text as typed in that locale: "12,5" in de and "12.5" in en are both 12.5; unreadable text is 0. */
    public static double parseLocaleDouble(Locale locale, String text) {
        try {
            return NumberFormat.getNumberInstance(locale).parse(text.trim()).doubleValue();
        } catch (ParseException e) {
            return 0.0;
        }
    }

    /** "currencyCode,country,language" of the device locale, e.g. "USD,US,en". */
    public static String getCurrencyFormat() {
        Locale locale = Locale.getDefault();
        return Currency.getInstance(locale).getCurrencyCode() + "," + locale.getCountry() + "," + locale.getLanguage();
    }

    public static String formatAmount(double amount, String currency, String language, String country) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale(language, country));
        format.setCurrency(Currency.getInstance(currency));
        return format.format(amount);
    }

    /** The stored value ("12.5") in the number format of that locale, e.g. "12,5" in de. */
    public static String formatDiscountValue(String value, String s1, boolean b1, boolean b2, String symbol, boolean b3,
                                             String s2, String currency, String language, String country) {
        return NumberFormat.getNumberInstance(new Locale(language, country)).format(Double.parseDouble(value));
    }

    /** "symbol,code" into its two parts. */
    public static String[] splitCompanyInfo(String currencyInfo) {
        return currencyInfo.split(",");
    }

    public static ArrayList<String> splitToList(String commaList) {
        ArrayList<String> list = new ArrayList<>();
        for (String part : commaList.split(",")) list.add(part.trim());
        return list;
    }

    // ---- Device and screen

    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" if none. */
    public static String getDeviceIp(Context ctx, boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getStorageRootPath(Context ctx) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // ---- Theme and settings

    /** Sets the theme that pref "themeSelectedColor" names; call before super.onCreate. */
    public static void applyTheme(Activity activity) {
        appContext = activity.getApplicationContext();
        String color = prefs(activity).getString("themeSelectedColor", "");
        if (color.equals(themeColorBlack)) activity.setTheme(R.style.AppTheme_Black);
        else if (color.equals(lightThemeColor)) activity.setTheme(R.style.AppTheme_Light);
        else activity.setTheme(R.style.AppTheme);
    }

    /** Applies the theme and fills AppConstants.deviceId with this install's id. */
    public static void initAppSettings(Activity activity) {
        applyTheme(activity);
        SharedPreferences prefs = prefs(activity);
        if (prefs.getString("device_id", "").isEmpty()) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        AppConstants.deviceId = prefs.getString("device_id", "");
    }

    /** Applies pref "selected_language" to the resources' locale. */
    public static void applyPreferences(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(prefs(activity).getString("selected_language", "en"), config.locale.getCountry());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The key scoped to the selected company, e.g. "1_Dashboard_DateFilter". */
    public static String getPrefKey(Context ctx, String key) {
        return prefs(ctx).getString(AppConstants.SELECTED_COMPANY_KEY, "1") + "_" + key;
    }

    public static void setDataReady(Context ctx, boolean ready) {
        prefs(ctx).edit().putBoolean("isDataReady", ready).apply();
    }

    /** Keeps the selected company's name and phone in prefs "COMPANY" and "COMPANY_PHONE". */
    public void setCompanyDetails(Context ctx, String name, String phone) {
        prefs(ctx).edit().putString("COMPANY", name).putString("COMPANY_PHONE", phone).apply();
    }

    /** Tells the app's screens, by the broadcast "DATA_CHANGED", that stored data changed. */
    public static void notifyDataChanged(Context ctx) {
        ctx.sendBroadcast(new Intent("DATA_CHANGED").setPackage(ctx.getPackageName()));
    }

    // ---- Backup

    public static String getDefaultBackupFolder(Context ctx) {
        return ctx.getExternalFilesDir("Backup").getAbsolutePath();
    }

    /** Whether a write permission on that tree URI is still held. */
    public boolean hasFolderPermission(Context ctx, String uri) {
        for (UriPermission permission : ctx.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) return true;
        }
        return false;
    }

    /**
     * Copies MoonBook2.db to folder/name.backupExtension (into the tree URI folder when
     * hasFolderUri) and stores now as the fourth field of pref "Autobackup".
     */
    public boolean createBackup(String name, String folder, String s, boolean hasFolderUri) {
        String fileName = name + "." + AppConstants.backupExtension;
        try (InputStream in = new FileInputStream(context.getDatabasePath("MoonBook2.db"))) {
            OutputStream out;
            if (hasFolderUri) {
                Uri tree = Uri.parse(folder);
                Uri dir = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
                out = context.getContentResolver().openOutputStream(
                        DocumentsContract.createDocument(context.getContentResolver(), dir, "application/octet-stream", fileName));
            } else {
                new File(folder).mkdirs();
                out = new FileOutputStream(new File(folder, fileName));
            }
            try (OutputStream o = out) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) o.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        String[] fields = prefs(context).getString("Autobackup", "").split(",");
        if (fields.length >= 3) {
            fields = Arrays.copyOf(fields, 4);
            fields[3] = String.valueOf(System.currentTimeMillis());
            prefs(context).edit().putString("Autobackup", TextUtils.join(",", fields)).apply();
        }
        return true;
    }

    /** After a restore's startup task: the restored data is ready and the screens reload it. */
    public static void handleRestoreComplete(Activity activity) {
        setDataReady(activity, true);
        notifyDataChanged(activity);
    }

    /** Asks for the storage permissions of this SDK level. */
    public void requestFilePermission(Activity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    // ---- Server

    /** user_id, device_id, app_version and language for requests to the server. */
    public static HashMap<String, String> buildRequestParams() {
        SharedPreferences prefs = prefs(appContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("current_user_id", ""));
        params.put("device_id", AppConstants.deviceId);
        try {
            params.put("app_version", appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version", "");
        }
        params.put("language", prefs.getString("selected_language", "en"));
        return params;
    }

    /** Reloads the static user state (AppConstants.syncStatusValue) from prefs. */
    public static void refreshUserState() {
        AppConstants.syncStatusValue = prefs(appContext).getBoolean("sync_status", false) ? "1" : "0";
    }

    public static void logAnalyticsEvent(Context ctx, String key) {
        FirebaseAnalytics.getInstance(ctx).logEvent(key, null);
    }

    /** Sends the sync setting (pref sync_status, "1" or "0") to the server. */
    public static void updateSyncSettings(Context ctx) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sync_status", prefs(ctx).getBoolean("sync_status", false) ? "1" : "0");
        new ApiRequest(ctx, params, 0, ApiUrls.syncSettingsUrl, false, HttpMethod.POST.getName(), (response, code) -> {
        });
    }

    /** Starts SyncService for mode "UPLOAD" or "DOWNLOAD"; it broadcasts SHOW_PROGRESS false when done. */
    public static void startSyncService(Context ctx, String mode, int requestCode) {
        ctx.startService(new Intent(ctx, SyncService.class).putExtra("syncMode", mode));
    }

    /** The dialog belongs to the activity. */
    public static void attachDialog(Activity activity, Dialog dialog) {
        dialog.setOwnerActivity(activity);
    }

    // ---- Images and lists

    public static byte[] compressBitmap(Context ctx, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String encodeBase64(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }

    /** Stores the lists in prefs as a JSON array of arrays of objects, one key per field of each item. */
    public static void saveProductLists(String key, List<? extends List<?>> lists) {
        JSONArray groups = new JSONArray();
        try {
            for (List<?> list : lists) {
                JSONArray group = new JSONArray();
                for (Object item : list) {
                    JSONObject object = new JSONObject();
                    for (Field field : item.getClass().getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                        field.setAccessible(true);
                        object.put(field.getName(), field.get(item));
                    }
                    group.put(object);
                }
                groups.put(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs(appContext).edit().putString(key, groups.toString()).apply();
    }
}
