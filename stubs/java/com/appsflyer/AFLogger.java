// Stand-in for the AppsFlyer SDK's AFLogger: writes a warning to the Android log.
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    public static void afWarnLog(String message) {
        Log.w("AppsFlyer", message);
    }
}
