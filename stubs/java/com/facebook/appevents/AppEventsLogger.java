// Stand-in for the Facebook SDK's AppEventsLogger. Nothing is sent to Facebook: every logged event
// (and each activateApp/deactivateApp) is appended to logged, name with its parameters, for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<Pair<String, Bundle>> logged = new ArrayList<Pair<String, Bundle>>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        logged.add(new Pair<String, Bundle>("activateApp", null));
    }

    public static void deactivateApp(Context context) {
        logged.add(new Pair<String, Bundle>("deactivateApp", null));
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logged.add(new Pair<String, Bundle>(eventName, parameters));
    }
}
