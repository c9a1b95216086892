package sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.evdedor.classes.AllFunction;
import com.evdedor.db.MoonBookDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Syncs every table of MoonBook2.db, values with their types, with the signed-in user's cloud
 * copy, for a user with sync on. Extra "syncMode" "DOWNLOAD" replaces the rows of the local
 * tables with the account's tables; "UPLOAD" uploads every local table, and so does
 * SplashActivity's start without a mode once a sync has ended on this device (each stores the
 * time in last_sync_date). A run started by AllFunction.startSyncService (it sets "syncMode")
 * broadcasts SHOW_PROGRESS with syncStatus false when it ends.
 */
public class SyncService extends Service {
    /** The value SplashActivity resets last_sync_date to. */
    private static final String NOT_SYNCED = "1970-01-01 04:30:00";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from API 26 on, so it must become a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("sync", "Moon Sync", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "sync").setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle("Moon Sync").build());
        }
        String mode = intent == null ? null : intent.getStringExtra("syncMode");
        new Thread(() -> {
            sync(mode);
            if (mode != null) {
                sendBroadcast(new Intent("SHOW_PROGRESS").putExtra("syncStatus", false));
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private void sync(String mode) {
        SharedPreferences prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        String userId = prefs.getString("current_user_id", "");
        // Until a sync has ended since SplashActivity reset last_sync_date, a start without a mode
        // does nothing, so an empty database is not uploaded over the account's data.
        if (!prefs.getBoolean("sync_status", false) || userId.isEmpty() || userId.equals("0")
                || (mode == null && prefs.getString("last_sync_date", NOT_SYNCED).compareTo(NOT_SYNCED) <= 0)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        try (SQLiteDatabase db = MoonBookDatabase.connect(this)) {
            List<String> tableNames = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT IN ('android_metadata', 'room_master_table', 'sqlite_sequence')", null)) {
                while (cursor.moveToNext()) {
                    tableNames.add(cursor.getString(0));
                }
            }
            if ("DOWNLOAD".equals(mode)) {
                String reply = ApiRequest.send(HttpMethod.POST.getName(), ApiUrls.syncDownloadUrl, params);
                JSONObject tables = new JSONObject(reply).getJSONObject("data").getJSONObject("tables");
                db.beginTransaction();
                try {
                    for (String table : tableNames) {
                        JSONArray rows = tables.optJSONArray(table);
                        if (rows == null) {
                            continue;
                        }
                        db.delete(table, null, null);
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                                String column = columns.next();
                                Object value = row.get(column);
                                if (value instanceof String) {
                                    values.put(column, (String) value);
                                } else if (value instanceof JSONArray) {
                                    values.put(column, ((JSONArray) value).getDouble(0));
                                } else if (value instanceof Number) {
                                    values.put(column, ((Number) value).longValue());
                                } else {
                                    values.putNull(column);
                                }
                            }
                            db.insertOrThrow(table, null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                JSONObject tables = new JSONObject();
                for (String table : tableNames) {
                    JSONArray rows = new JSONArray();
                    try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
                        while (cursor.moveToNext()) {
                            JSONObject row = new JSONObject();
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                int type = cursor.getType(i);
                                // A REAL goes as [value]: JSON would write 10.0 as the integer 10.
                                row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? JSONObject.NULL
                                        : type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
                                        : type == Cursor.FIELD_TYPE_FLOAT ? new JSONArray().put(cursor.getDouble(i)) : cursor.getString(i));
                            }
                            rows.put(row);
                        }
                    }
                    tables.put(table, rows);
                }
                params.put("tables", tables.toString());
                JSONObject reply = new JSONObject(ApiRequest.send(HttpMethod.POST.getName(), ApiUrls.syncUploadUrl, params));
                if (reply.getInt("status") != 200) {
                    return;
                }
            }
            prefs.edit().putString("last_sync_date", AllFunction.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")).apply();
        } catch (Exception e) {
            Log.e("SyncService", "Sync failed: " + e);
        }
    }
}
