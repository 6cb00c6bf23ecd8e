// Stand-in for the AppsFlyer SDK's AppsFlyerLib. Nothing is sent to AppsFlyer: tracked events are
// appended to sent (name and values) for tests. After startTracking the conversion listener gets
// testConversionData when a test filled it, else an organic-install map made at that start.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Test switch: conversion data to deliver instead of the organic install map. */
    public static Map<String, String> testConversionData;
    public static final List<Pair<String, Map<String, Object>>> sent = new ArrayList<Pair<String, Map<String, Object>>>();

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private Map<String, String> conversionData;
    private String customerUserId;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        deliverConversionData();
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /** Deep links are not followed here; the activity's intent carries none from AppsFlyer. */
    public void sendDeepLinkData(Activity activity) {
    }

    /** Device ids only go with reports to AppsFlyer, which this stand-in does not send. */
    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void startTracking(Application application, String devKey) {
        if (testConversionData != null) {
            conversionData = testConversionData;
        } else {
            conversionData = new HashMap<String, String>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", "true");
            conversionData.put("install_time", String.valueOf(System.currentTimeMillis()));
        }
        deliverConversionData();
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        sent.add(new Pair<String, Map<String, Object>>(eventName, eventValues));
        if (debugLog) {
            Log.d("AppsFlyer", "event " + eventName + " " + eventValues);
        }
    }

    /** Hands the conversion data to the listener on the main looper once both are present. */
    private void deliverConversionData() {
        final AppsFlyerConversionListener listener = conversionListener;
        final Map<String, String> data = conversionData;
        if (listener == null || data == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }
}
