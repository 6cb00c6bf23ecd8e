/*
 * Provides the channel's network and config helpers. They read manifest meta-data and keys in
 * assets/ok_config.cfg, and post prepay and login forms on new threads. Both requests go through
 * post, which url-encodes the map and returns the body only for HTTP 200; any other status or an
 * I/O error becomes an IOException. LoginAuth also writes User.channelUserId on a successful
 * reply. Listeners run on the worker thread.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Helper {

    /**
     * Called once per request, from the worker thread.
     */
    public interface PrePayWithJavaListener {
        /** result is the server's reply, or null when the request failed. */
        void onPrePayFinish(String result);
    }

    /**
     * Each LoginAuth call ends in exactly one of these two methods, on the worker thread.
     */
    public interface LoginAuthListener {
        void onLoginSuccess(String login);

        void onloginFailed(String reason);
    }

    /**
     * A value of the application's manifest meta-data as a string, or null when it is not set.
     */
    public static String getMeteDataByKey(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing bundle and a missing key both give null; a non-string value comes back in
            // its string form, for example an integer 10 as "10".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The address stored under url_key in assets/ok_config.cfg.
     */
    public static String getPrePayUrl(Context context, String url_key) {
        // The file is read again on each call instead of using BaseApplication.okconfig; a missing
        // file gives null for any key.
        Properties prop = new Properties();
        try {
            prop.load(context.getAssets().open("ok_config.cfg"));
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file on assets dir !");
        }
        return prop.getProperty(url_key);
    }

    /**
     * Posts the pay info on a worker thread; the listener is called on that thread.
     */
    public static void prePayRequestWithJava(final String url, final HashMap<String, String> params,
            final PrePayWithJavaListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = post(url, params);
                } catch (IOException e) {
                    Logger.e("prePay request failed: " + e);
                }
                // Reached on both paths, with null after a failed request.
                listener.onPrePayFinish(result);
            }
        }).start();
    }

    /**
     * Posts the login info on a worker thread. Any reply goes to onLoginSuccess for the caller to
     * read ret_status; a reply with ret_status 1 also records its data.userId as the channel user.
     */
    public static void LoginAuth(final String url, final HashMap<String, String> params,
            final LoginAuthListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, params);
                } catch (IOException e) {
                    listener.onloginFailed(e.toString());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when ret_status is missing or cannot be read as a number, so
                    // such replies skip this block but still reach onLoginSuccess; ret_status 1
                    // without a data object throws here and is reported as failed.
                    if (json.optInt("ret_status") == 1) {
                        // optString gives "" when data has no userId, so the stored id becomes an
                        // empty string, not null.
                        User.channelUserId = json.getJSONObject("data").optString("userId");
                    }
                } catch (JSONException e) {
                    listener.onloginFailed("bad reply: " + result);
                    return;
                }
                listener.onLoginSuccess(result);
            }
        }).start();
    }

    /**
     * Sends params as a url-encoded form and returns the body of a 200 reply.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are joined with "&" in the map's iteration order, and null values are sent as
        // empty strings.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException such as
            // "HTTP 500".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The whole reply is buffered in memory and decoded as UTF-8.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
