/*
 * IabHelper wraps a BillingStandIn service object and turns its integer responses into IabResult
 * values for four kinds of listener. startSetup must run first, because it creates the service
 * that the inventory, purchase and consume calls use; dispose clears the service again. Setup,
 * inventory and consume call the service on the caller's thread and post only the listener call. A
 * failed purchase launch reports at once, while a started one completes later through
 * handleActivityResult, which uses the request code and listener that launchPurchaseFlow saved.
 */
package com.dorrofen.sdk.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingStandIn;

import org.json.JSONException;

import java.util.List;

/**
 * Runs in-app billing against the Play billing service: setup, inventory, purchase and consume.
 * Listeners are called on the main thread, where the service answers.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The negative codes are the helper's own, set when an answer is missing or unparseable, is
     * cancelled, or is of an unknown kind.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * This holds the application context, so the helper keeps no reference to an activity.
     */
    Context mContext;
    BillingStandIn mService;
    boolean mDebugLog = false;
    /**
     * launchPurchaseFlow saves this and handleActivityResult matches against it; a second launch
     * overwrites both this and the listener, so only the latest purchase is tracked.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * The handler is bound to the main looper, so posted listener calls run on the main thread
     * whatever thread made the request.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mService = new BillingStandIn();
        int response = mService.isBillingSupported();
        // Only response 0 counts as set up; any other code is passed on unchanged in the result.
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Setup successful." : "Error checking for billing v3 support.");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /** Reads the owned purchases; SKU details are not kept, so querySkuDetails changes nothing. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        IabResult r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            // Each entry is read as purchase JSON at index 0 and a signature at index 1. A JSON
            // error ends the loop, and any purchases added before it stay in the inventory that is
            // delivered with the error result.
            for (String[] p : mService.getPurchases()) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, p[0], p[1]));
            }
        } catch (JSONException e) {
            r = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult result = r;
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /** The answer comes to the activity's onActivityResult, which hands it to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
        // These are saved before the service call, so an answer that later arrives through
        // handleActivityResult finds the right code and listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        int response = mService.purchase(act, requestCode, sku, extraData);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // A launch failure calls the listener directly on the caller's thread instead of
            // posting it to the main looper.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // The service gets only the purchase token; the SKU appears only in the result message.
        int response = mService.consume(purchase.getToken());
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        mHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Handles the purchase screen's answer. Returns false when requestCode is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the caller, which learns this from the false
        // return.
        if (requestCode != mRequestCode) return false;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as success, so with RESULT_OK the outcome then
            // depends on the data and signature extras.
            int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // A nonzero response code that comes with RESULT_OK is passed through unchanged as
                // the failure code.
                result = new IabResult(responseCode, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase result: " + result);
        // The method returns true even when no listener is set, because the request code matched.
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() {
        // Calls that use the service need startSetup again after this.
        mService = null;
        mPurchaseListener = null;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
