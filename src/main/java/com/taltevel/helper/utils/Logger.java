/*
 * Thin wrappers over android.util.Log, so callers pass only the message and get the fixed tag at
 * debug, info or error level.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * Log wrappers under the tag "TALTEVEL".
 */
public class Logger {
    private static final String TAG = "TALTEVEL";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
