package com.taltevel.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    /**
     * An id for this install: made once and kept in the app's preferences.
     */
    public static String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("taltevel_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
