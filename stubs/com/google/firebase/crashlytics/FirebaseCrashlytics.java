package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which is not served: a crash-report service, so a plain
 * stand-in that accepts the user id and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
    }
}
