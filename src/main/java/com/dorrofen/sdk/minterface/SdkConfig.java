package com.dorrofen.sdk.minterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static SDK settings: the game's ids set at init, and the server config that RatelGameTool
 * loads. Values stay null until set or loaded.
 */
public class SdkConfig {
    private static String tableName;
    private static String appId;
    private static String appKey;
    private static String channel;
    private static String[] downloadAddress;
    private static String payJsonUrl;
    private static String payJson;
    private static String eventUrl;
    private static String encryptKey;
    private static String[] reportTargets;
    private static String email;
    private static String fanPageUrl;
    private static String googlePayUrl;

    public static void setTableName(String tableName) {
        SdkConfig.tableName = tableName;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        SdkConfig.appKey = appKey;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        SdkConfig.channel = channel;
    }

    /**
     * Takes the server config reply. Missing keys clear the value they stand for.
     */
    public static void setConfig(JSONObject config) {
        downloadAddress = toArray(config.optJSONArray("downloadAddress"));
        payJsonUrl = config.optString("payJsonUrl", null);
        eventUrl = config.optString("eventUrl", null);
        encryptKey = config.optString("encryptKey", null);
        reportTargets = toArray(config.optJSONArray("reportTargets"));
        email = config.optString("email", null);
        fanPageUrl = config.optString("fanPageUrl", null);
        googlePayUrl = config.optString("googlePayUrl", null);
    }

    private static String[] toArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * Base addresses of the account and order server, tried in order.
     */
    public static String[] getDownloadAddress() {
        return downloadAddress;
    }

    public static String getPayJsonUrl() {
        return payJsonUrl;
    }

    public static String getPayJson() {
        return payJson;
    }

    public static void setPayJson(String payJson) {
        SdkConfig.payJson = payJson;
    }

    /**
     * The "payTypes" list of the pay config, e.g. {"6", "7", "11"}; null until it is loaded.
     */
    public static String[] getPayTypes() {
        if (payJson == null || payJson.isEmpty()) {
            return null;
        }
        try {
            return toArray(new JSONObject(payJson).optJSONArray("payTypes"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getEventUrl() {
        return eventUrl;
    }

    public static String getEncryptKey() {
        return encryptKey;
    }

    /**
     * Servers that receive order status reports; empty, never null, before the config is loaded.
     */
    public static String[] getReportTargets() {
        return reportTargets != null ? reportTargets : new String[0];
    }

    public static String getEmail() {
        return email;
    }

    public static String getFanPageUrl() {
        return fanPageUrl;
    }

    public static String getGooglePayUrl() {
        return googlePayUrl;
    }
}
