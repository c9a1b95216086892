package com.evdedor.classes;

import android.app.Application;

import com.evdedor.db.MoonBookDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The Application. It holds the Room database of MoonBook2.db, reached as
 * FabricCrashlytics.database.getDatabase().roomDatabase, and the analytics instance.
 */
public class FabricCrashlytics extends Application {
    public static FabricCrashlytics database;
    public static FirebaseAnalytics analytics;
    public MoonBookDatabase roomDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        roomDatabase = MoonBookDatabase.build(this);
        analytics = FirebaseAnalytics.getInstance(this);
        database = this;
    }

    public FabricCrashlytics getDatabase() {
        return this;
    }
}
