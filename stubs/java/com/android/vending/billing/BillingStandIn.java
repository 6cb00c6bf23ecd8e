// Stands in for the Google Play billing service (in-app billing and its purchase screen). Plain code, not Google's.
// Purchases are cancelled (unpaid) unless a test sets paid; as after startIntentSenderForResult, the
// activity gets the screen's answer through its own onActivityResult on the main looper.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Off: every purchase is cancelled by the user (unpaid). Only a test turns it on. */
    public static boolean paid = false;

    // purchases made and not consumed yet: sku -> {purchase JSON, signature, token}
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public int isBillingSupported() {
        return RESULT_OK;
    }

    /** The owned purchases, each {purchase JSON, signature}. */
    public List<String[]> getPurchases() {
        synchronized (owned) {
            return new ArrayList<String[]>(owned.values());
        }
    }

    /**
     * Buys sku. The purchase screen's answer reaches activity.onActivityResult(requestCode, ...) on the
     * main thread, with RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE as Play sends them.
     * Returns the response code of the buy request.
     */
    public int purchase(final Activity activity, final int requestCode, String sku, String developerPayload) {
        final Intent data = new Intent();
        final int resultCode;
        synchronized (owned) {
            if (owned.containsKey(sku)) {
                return RESULT_ITEM_ALREADY_OWNED;
            }
            if (paid) {
                String token = UUID.randomUUID().toString();
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", "GPA." + UUID.randomUUID());
                    o.put("packageName", activity.getPackageName());
                    o.put("productId", sku);
                    o.put("purchaseTime", System.currentTimeMillis());
                    o.put("purchaseState", 0);
                    o.put("developerPayload", developerPayload);
                    o.put("purchaseToken", token);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                String json = o.toString();
                String signature = sign(json);
                owned.put(sku, new String[]{json, signature, token});
                data.putExtra("RESPONSE_CODE", RESULT_OK);
                data.putExtra("INAPP_PURCHASE_DATA", json);
                data.putExtra("INAPP_DATA_SIGNATURE", signature);
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return RESULT_OK;
    }

    public int consume(String purchaseToken) {
        synchronized (owned) {
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                if (e.getValue()[2].equals(purchaseToken)) {
                    owned.remove(e.getKey());
                    return RESULT_OK;
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // Base64 SHA-256 of the purchase JSON, so a receiver can check the data was not changed
    static String sign(String json) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return Base64.encodeToString(d, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
