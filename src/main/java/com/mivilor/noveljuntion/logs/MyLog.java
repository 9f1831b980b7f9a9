/*
 * Logs each message to Logcat under one fixed tag and also appends it to FileLogger's file.
 */
package com.mivilor.noveljuntion.logs;

import android.util.Log;

public class MyLog {
    private static final String LOG_TAG = "MyApp";

    public static void d(String message) {
        Log.d(LOG_TAG, message);
        FileLogger.log(LOG_TAG, message);
    }

    public static void e(String message) {
        Log.e(LOG_TAG, message);
        FileLogger.log(LOG_TAG, message);
    }
}
