package com.dorrofen.sdk.minterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.sdk.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Preferences, the server config and plain HTTP for the SDK.
 */
public class RatelGameTool {
    /**
     * Raised by a request flow before its retry loop, cleared once a server answered or every
     * address was tried.
     */
    public static volatile boolean requesting = false;
    /**
     * Raised while order status reports are going out.
     */
    public static volatile boolean isUploadingOrder = false;

    private static final int USERNAME_SLOTS = 5;
    private static String[] configUrls;
    private static String configInfo;

    public interface ConfigLoaderCallBack {
        void onSuesses();

        void onFail();
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(getPrefsPrefix(context) + fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String readPreference(Context context, String key, String fileName) {
        return prefs(context, fileName).getString(key, "");
    }

    public static void saveLogin(Context context, String username, String password, String isLogin, String userType, String fileName) {
        prefs(context, fileName).edit()
                .putString("username", username)
                .putString("password", password)
                .putString("isLogin", isLogin)
                .putString("usertype", userType)
                .commit();
    }

    /**
     * Puts the name first in the remembered list, without duplicates, keeping five slots.
     */
    public static void saveUsername(String username, Context context) {
        List<String> names = new ArrayList<String>();
        names.add(username);
        for (String name : readStringArray("usernames", context)) {
            if (!name.isEmpty() && !name.equals(username)) {
                names.add(name);
            }
        }
        String[] slots = new String[USERNAME_SLOTS];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i < names.size() ? names.get(i) : "";
        }
        saveStringArray("usernames", slots, context);
    }

    public static void saveStringArray(String key, String[] values, Context context) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        prefs(context, "sp_file_name").edit().putString(key, array.toString()).commit();
    }

    /**
     * Empty slots come back as ""; with nothing saved, five empty slots.
     */
    public static String[] readStringArray(String key, Context context) {
        String[] values = new String[USERNAME_SLOTS];
        try {
            JSONArray array = new JSONArray(prefs(context, "sp_file_name").getString(key, "[]"));
            values = new String[Math.max(array.length(), USERNAME_SLOTS)];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.optString(i, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Reads an asset as UTF-8 text; "" when it cannot be read.
     */
    public static String readTextFile(Context context, String fileName) {
        try {
            return readAll(context.getAssets().open(fileName));
        } catch (IOException e) {
            SdkLogger.logError("readTextFile " + fileName + ": " + e);
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Fetches the config on a worker thread from the first of the urls that answers, then calls
     * back on that thread.
     */
    public static void loadConfig(String[] urls, final ConfigLoaderCallBack callBack) {
        configUrls = urls;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fetchConfig()) {
                    callBack.onSuesses();
                } else {
                    callBack.onFail();
                }
            }
        }).start();
    }

    // GET <config url>?appId=..&channel=.. ; the reply is the config JSON
    private static synchronized boolean fetchConfig() {
        if (configUrls == null) {
            return false;
        }
        for (String url : configUrls) {
            String response = http("GET", url + "?appId=" + Uri.encode(SdkConfig.getAppId())
                    + "&channel=" + Uri.encode(SdkConfig.getChannel()), null, null);
            if (response != null) {
                try {
                    SdkConfig.setConfig(new JSONObject(response));
                    configInfo = response;
                    return true;
                } catch (JSONException e) {
                    SdkLogger.logError("config " + url + ": " + e);
                }
            }
        }
        return false;
    }

    /**
     * The config text last loaded, null before.
     */
    public static String getConfigInfo() {
        return configInfo;
    }

    /**
     * Loads the config again, which brings the download addresses with it.
     */
    public static void reloadDownloadAddress() {
        fetchConfig();
    }

    // GET <payJsonUrl>?appId=.. ; the reply is the pay config JSON
    public static void reloadPayJson() {
        String url = SdkConfig.getPayJsonUrl();
        if (url == null || url.isEmpty()) {
            fetchConfig();
            return;
        }
        String response = http("GET", url + "?appId=" + Uri.encode(SdkConfig.getAppId()), null, null);
        if (response != null) {
            try {
                new JSONObject(response);
                SdkConfig.setPayJson(response);
            } catch (JSONException e) {
                SdkLogger.logError("pay json: " + e);
            }
        }
    }

    /**
     * Posts the params form-encoded to address index of the list type picks (1 the download
     * addresses, 2 the report targets) plus functionAlias. Null when there is no such address or
     * no answer.
     */
    public static String request(Map<String, String> params, int type, String functionAlias, int index) {
        String[] addresses = type == 2 ? SdkConfig.getReportTargets() : SdkConfig.getDownloadAddress();
        if (addresses == null || index >= addresses.length) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return http("POST", addresses[index] + functionAlias, "application/x-www-form-urlencoded", form.toString());
    }

    /**
     * Posts with an empty body; the data travels in the url's query.
     */
    public static String postRequest(String url) {
        return http("POST", url, "application/x-www-form-urlencoded", "");
    }

    /**
     * Posts the params as one JSON object.
     */
    public static String postRequest(String url, Map<String, Object> params) {
        return http("POST", url, "application/json", new JSONObject(params).toString());
    }

    /**
     * Reads the reply {"status":..,"message":..} and returns its status, 404 for no reply.
     */
    public static int handleResponse(String response) {
        int status = 404;
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                status = json.optInt("status", -1);
                SdkLogger.logInfo("status:" + status + " message:" + json.optString("message"));
            } catch (JSONException e) {
                status = -1;
                SdkLogger.logError("bad reply: " + response);
            }
        }
        return status;
    }

    // The body of a 200 answer, null on any other answer or an I/O failure
    private static String http(String method, String address, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLogger.logError(method + " " + address + ": " + connection.getResponseCode());
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            SdkLogger.logError(method + " " + address + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 1 when both are acceptable, 2 for a bad username (4 to 20 letters, digits, "_", "@", "."), 3
     * for a bad password (6 to 20 characters, no spaces).
     */
    public static int checkAccount(String username, String password) {
        if (username == null || !username.matches("[A-Za-z0-9_@.]{4,20}")) {
            return 2;
        }
        if (password == null || !password.matches("\\S{6,20}")) {
            return 3;
        }
        return 1;
    }

    /**
     * An SMS code is 4 to 6 digits.
     */
    public static boolean checkMsg(String msg) {
        return msg != null && msg.matches("\\d{4,6}");
    }

    /**
     * Shows the text for two seconds, yOffsetDp below the top of the anchor's window.
     */
    public static void showTip(Context context, String text, int yOffsetDp, View anchor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DeviceInfo.dpToPx(context, yOffsetDp));
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 2000);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * The package name with "_" for ".", e.g. "com_brataren_ab".
     */
    public static String getTableName(Context context) {
        return context.getPackageName().replace('.', '_');
    }

    /**
     * The "channel" meta-data of the application, "" without one.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPrefsPrefix(Context context) {
        return getTableName(context) + "_";
    }

    /**
     * Per game: the prefs prefix plus the app id.
     */
    public static String getStoragePrefix(Context context) {
        return getPrefsPrefix(context) + SdkConfig.getAppId() + "_";
    }

    /**
     * True until the "install" event has been delivered.
     */
    public static boolean isFirstStart(Context context) {
        return prefs(context, "install").getBoolean("installEventPending", true);
    }

    public static void setInstallEventPending(Context context, boolean pending) {
        prefs(context, "install").edit().putBoolean("installEventPending", pending).commit();
    }

    public static String getSavedAdId(Context context) {
        return prefs(context, "install").getString("adId", "");
    }

    public static void saveAdId(Context context, String adId) {
        prefs(context, "install").edit().putString("adId", adId).commit();
    }

    /**
     * Attribution is no longer collected once the install data has been uploaded.
     */
    public static boolean isAttributionDisabled(Context context) {
        return prefs(context, "install").getBoolean("installDataUploaded", false);
    }

    public static void setInstallDataUploaded(Context context, boolean uploaded) {
        prefs(context, "install").edit().putBoolean("installDataUploaded", uploaded).commit();
    }

    /**
     * The pay type last chosen, 0 before any.
     */
    public static int getSavedPayType(Context context) {
        return prefs(context, "PayType").getInt("payType", 0);
    }

    public static void savePayType(Context context, int payType) {
        prefs(context, "PayType").edit().putInt("payType", payType).commit();
    }
}
