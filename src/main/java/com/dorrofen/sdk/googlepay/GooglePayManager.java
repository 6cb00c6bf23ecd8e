/*
 * Drives Google Play in-app purchases through IabHelper and keeps receipts on disk until a server
 * accepts them. init starts billing setup, and a successful setup sets the static iapReady flag.
 * purchase then queries the SKU, waits on purchaseIdle while any owned copy is consumed, and
 * launches the purchase flow. The result reaches handleActivityResult, which stores the receipt as
 * a pending record before posting it on a background thread; a non-empty server reply removes that
 * record. recoverPendingPurchases resends every stored record, and outcomes are reported through
 * PayStatus and the pay dialog's click listener.
 */
package com.dorrofen.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.googlepay.util.IabHelper;
import com.dorrofen.sdk.googlepay.util.IabResult;
import com.dorrofen.sdk.googlepay.util.Inventory;
import com.dorrofen.sdk.googlepay.util.Purchase;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    IabHelper iabHelper;
    Activity activity;
    Context context;
    /**
     * Gate for purchase(): it starts false and is set true by the query or consume listeners.
     * purchase() clears it after each launch. It is volatile so the polling loop sees writes made
     * on other threads.
     */
    volatile boolean purchaseIdle = false;
    // SKUs queried before a purchase is launched
    List<String> skus;
    /**
     * Static, so once any setup has succeeded it stays true across instances; purchase() refuses
     * to start while it is false.
     */
    static boolean iapReady = false;

    /**
     * Must run before purchase or handleActivityResult, since both use the iabHelper and activity
     * set here; iapReady is set only from the setup callback below.
     */
    public void init(final Context context, final Activity activity) {
        this.activity = activity;
        this.context = context;
        iabHelper = new IabHelper(context);
        iabHelper.enableDebugLogging(true);
            //用於結束後的一些邏輯
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                SdkLogger.logDebug("result: " + result);
                    //不成功
                if (!result.isSuccess()) {
                    SdkLogger.logDebug("Problem setting up In-app Billing: " + result);
                    return;
                }
                //成功
                if (iabHelper == null) return;
                iapReady = true;
                SdkLogger.logDebug("Setup successful. Querying inventory.");
            }

        });

    }
    /**
     * Runs when queryInventory finishes. An owned purchase of the SKU is consumed first so it can
     * be bought again, and purchaseIdle is then left for consumeListener to set. With no owned
     * purchase, a failed query or a disposed helper, it sets purchaseIdle at once.
     */
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (iabHelper == null) {
                purchaseIdle = true;
                return;
            }
                if (result.isFailure()) {
                SdkLogger.logError("Failed to query inventory: " + result);
                    purchaseIdle = true;
                return;
            } else {
                SdkLogger.logError("Query inventory was successful.");
                // skus holds the single SKU put there by queryInventory, so this loop runs once.
                for (int i = 0; i < skus.size(); i++) {
                    Purchase purchase = inventory.getPurchase(skus.get(i));
                    if (purchase != null) {
                        SdkLogger.logError("Consuming it.");
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } else {
                        purchaseIdle = true;
                        SdkLogger.logError("purchase is null");
                    }
                }
            }
        }
    };

    /**
     * Replaces skus with a one-element list before querying, because queryListener reads that
     * field when the query ends.
     */
    public void queryInventory(String kuName) {

        skus = new ArrayList<String>();
        skus.add(kuName);
        try {
                iabHelper.queryInventoryAsync(true, skus,
                        queryListener);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the second argument as the game order id, which handleActivityResult later saves with
     * the receipt, then waits for the inventory query before launching. Request code 10001 goes
     * with the flow so IabHelper can match the later activity result. Example: if a copy of the
     * SKU is owned, the loop spins until consumeListener sets purchaseIdle, then launches once.
     */
    public void purchase(String kuName,String publicKey){

        DataManager.getUserData().setGameOrderId(publicKey);
        if(iapReady){
            queryInventory(kuName);
            boolean purchasing = true;
            // Waits until the inventory query and any pending consumption are done
            while (purchasing) {
                if (purchaseIdle) {
                    try {
                        iabHelper.launchPurchaseFlow(activity, kuName, 10001,
                                purchaseListener, publicKey);

                        // Clearing the flag after launch keeps the next purchase call waiting
                        // until its own query completes.
                        purchaseIdle = false;
                        purchasing = false;
                    } catch (Exception e) {

                        // If the launch throws, purchasing stays true, so the loop tries again
                        // while purchaseIdle is still true.
                        SdkLogger.logError(e.toString());

                    }
                }
            }
        }else {
            // Billing setup has not succeeded, so the failure is reported and a localized
            // unsupported tip is shown instead of starting a purchase.
            PayStatus.setError("Error purchasing: iap_is_ok false");
            RatelGameSDK.getPayDialog().getClickListener().sendPayError();
            String s = context.getResources().getString(R.string.google_play_unsupport_tip);
            RatelGameSDK.getPayDialog().getClickListener().showToast(context,s);
        }

    }

    /**
     * Reports the flow's outcome through PayStatus and the pay dialog. On success the purchase is
     * consumed right away, and consumeListener then sets purchaseIdle again.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result,
                                         Purchase purchase) {
            SdkLogger.logDebug("Purchase finished:" + result + ", purchase: "
                    + purchase);
            if (result.isFailure()) {
                SdkLogger.logError("Error purchasing:" + result);
                PayStatus.setError("Error purchasing:" + result);
                RatelGameSDK.getPayDialog().getClickListener().sendPayError();
                return;
            }
            else {
                SdkLogger.logDebug("purchase success");
                PayStatus.setSuccess("pay success");
                RatelGameSDK.getPayDialog().getClickListener().sendPayError();
                iabHelper.consumeAsync(purchase,consumeListener);
            }
        }

    };


    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
                SdkLogger.logDebug("Consumption finished."
                        + "Purchase: "
                        + purchase
                        + ", result: "
                        + result);

            if (result.isSuccess()) {
                    SdkLogger.logDebug("Consumptionsuccessful. Provisioning.");
            } else {
                    SdkLogger.logError("Error while"
                            + "consuming: " + result);
            }
            // Set whether or not consumption succeeded, so a waiting purchase() call is released
            // either way.
            purchaseIdle = true;

        }
    };

    /**
     * Nulls iabHelper so the listeners' null checks return early instead of using a released
     * helper; exceptions from dispose are ignored.
     */
    public void dispose() {

        try{
            if (iabHelper != null) iabHelper.dispose();
        }catch (Exception e){}
        iabHelper = null;

    }

    /**
     * Forwards to IabHelper, and the receipt is read from the intent extras only when IabHelper
     * reports that it handled the result. A receipt with a signature is written to the pending
     * store before it is sent. If the post fails or the process dies, the record remains for
     * recoverPendingPurchases.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (iabHelper.handleActivityResult(requestCode, resultCode, data == null ? null : data)) {
            //onActivityResult result状态判定后最终进入此区间
            if (data == null) {
                PayStatus.setError("Error data: null");
                RatelGameSDK.getPayDialog().getClickListener().sendPayError();
                return;
            } else {
                SdkLogger.logDebug("onActivityResult handled by IABUtil.");
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                SdkLogger.logDebug("purchaseData:" + purchaseData);
                SdkLogger.logDebug("dataSignature:" + dataSignature);
                if(dataSignature!=null){
                    String loadPendingPurchases = loadPendingPurchases(context);
                    // The record is keyed by channel order id and also holds the game order id.
                    // The same channel order id is passed to sendPurchaseToServer as the removal
                    // key.
                    String pending = buildPendingPurchase(loadPendingPurchases,
                            DataManager.getUserData().getChannelOrderId(),
                            DataManager.getUserData().getGameOrderId(),
                            purchaseData,
                            dataSignature);
                    savePendingPurchases(context, pending);
                    sendPurchaseToServer(context, purchaseData, dataSignature,DataManager.getUserData().getGameOrderId(), DataManager.getUserData().getChannelOrderId());
                }
                return;
            }
        }
    }

    /**
     * Posts the receipt together with the account, order and app ids on a new thread, so it
     * returns before the request ends. Only a non-null, non-empty reply counts as accepted. Then
     * the record stored under publickey is removed and the rest is saved back. With no reply, the
     * record stays for the next recovery.
     */
    public static void sendPurchaseToServer(final Context context,
                                            final String purchaseData,
                                            final String dataSignature, final String cporderid,final String publickey) {
        // Send this receipt to server
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baeurl = "" + SdkConfig.getGooglePayUrl();
                Map<String, Object> postjson = new HashMap<String, Object>();
                postjson.put("purchaseData", purchaseData);
                postjson.put("dataSignature", dataSignature);
                postjson.put("accountId", DataManager.getSdkConfig().getAccountId());
                postjson.put("gameOrderId", DataManager.getUserData().getGameOrderId());
                postjson.put("channelOrderId", DataManager.getUserData().getChannelOrderId());
                postjson.put("appId", SdkConfig.getAppId());

                String result_join = RatelGameTool.postRequest(baeurl, postjson);

                SdkLogger.logInfo("googlePay post result:" + result_join);

                if (null != result_join) {
                    if (!result_join.equals("")) {

                        String loadPendingPurchases = loadPendingPurchases(context);
                        try {
                            // If nothing is stored, the empty string fails to parse and the
                            // JSONException is only printed, so the store is left as it was.
                            JSONObject JSONtemp = new JSONObject(loadPendingPurchases);
                            JSONtemp.remove(publickey);

                            savePendingPurchases(context, JSONtemp.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Resends every stored record, passing its key as the removal key, and each send starts its
     * own thread. A record lacking purchaseData, dataSignature or cporderid throws JSONException,
     * which skips the keys not yet reached.
     */
    public void recoverPendingPurchases(Context context) {
        // Get the stored pending purchases
        String val = loadPendingPurchases(context);
        SdkLogger.logError("compensation:val:" + val);

        if (null != val) {
            if (!val.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(val);
                    Iterator<String> iterator = jsonObject.keys();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();

                        String past_purchasestr = jsonObject.getString(key);
                        JSONObject JSONtemp = new JSONObject(past_purchasestr);
                        String cporderidval = JSONtemp.getString("cporderid");
                        sendPurchaseToServer(context, JSONtemp.getString("purchaseData"), JSONtemp.getString("dataSignature"), cporderidval, key);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void savePendingPurchases(Context context, String pending_purchases) {
        // Pending records live in one preferences file per storage prefix, stored under the
        // current account id, so each account keeps its own JSON object.
        SharedPreferences sp = context.getSharedPreferences(RatelGameTool.getStoragePrefix(context) + "GooglePay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(DataManager.getSdkConfig().getAccountId(), pending_purchases);

        // commit writes synchronously, so the record is on disk before sendPurchaseToServer
        // starts.
        editor.commit();
    }

    /**
     * Returns the JSON text saved for the current account id, or an empty string when nothing is
     * saved.
     */
    public static String loadPendingPurchases(Context context) {
        SharedPreferences sp = context.getSharedPreferences(RatelGameTool.getStoragePrefix(context) + "GooglePay", Context.MODE_APPEND);
        String val = sp.getString(DataManager.getSdkConfig().getAccountId(), "");
        if (val == null) {
            val = "";
        }
        return val;
    }

    // Adds a purchase record to the pending purchases JSON so it can be resent later
    public static String buildPendingPurchase(String prevderec,
                                              String publickey,
                                              String cporderid,
                                              String purchaseData,
                                              String dataSignature) {
        // Starts from the previous object, or from an empty one, then puts the new record under
        // publickey, replacing any record with that key. Example: prevderec "" and key c1 give
        // {"c1":{"purchaseData":…,"dataSignature":…,"cporderid":…}}. If prevderec is not valid
        // JSON, null is returned.
        JSONObject jsonObject = new JSONObject();
        String pending = null;
        try {
            if (prevderec == null || prevderec.equals("")) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(prevderec);
            }

            JSONObject json_content = new JSONObject();

            json_content.put("purchaseData", purchaseData);
            json_content.put("dataSignature", dataSignature);
            json_content.put("cporderid", cporderid);

            jsonObject.put(publickey, json_content);

            pending = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pending;

    }
}
