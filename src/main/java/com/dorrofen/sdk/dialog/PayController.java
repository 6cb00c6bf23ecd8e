/*
 * Listens to the pay dialog's radio group and buttons, and drives a payment from method choice to
 * provider call. A radio change sets the static payType to 6, 7 or 11 and saves it. A pay-button
 * press with one of those types calls startPayment, which shows a loading dialog and, on a worker
 * thread, loads the order JSON. It then reads channelOrderId and a type-specific field from that
 * JSON and calls the matching RatelGameSDK payer. Errors go back as Messages to a Handler backed
 * by PayResultHandler. reportOrderStatus sends an encrypted status update to the server on a
 * separate thread.
 */
package com.dorrofen.sdk.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.googlepay.PayStatus;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.PayloadEncoder;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.minterface.MapStores.PayInfoStore;
import com.dorrofen.sdk.mycard.OrderReader;
import com.dorrofen.sdk.mycard.PayData;

import org.json.JSONException;
import org.json.JSONObject;

public class PayController implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Static, so every PayController instance shares it. PayDialog uses one instance for clicks
     * and another for radio changes, and the choice reaches the click handler only through this
     * field.
     */
    private static int payType;

    private Context context;

    private String orderJson;

    private boolean paying;

    /**
     * Static, so a new loading dialog from each startPayment replaces the previous one; getDialog
     * lets other code reach it to dismiss it.
     */
    private static LoadingDialog dialog;

    public static LoadingDialog getDialog() {
        return dialog;
    }

    /**
     * With no Looper argument, the Handler binds to the Looper of the thread that builds this
     * controller. Messages sent from the payment worker thread are therefore delivered on that
     * thread.
     */
    private Handler handler = new Handler(new PayResultHandler());

    private PayData payData;

    public static void setPayType(int payType) {
        PayController.payType = payType;
    }

    public static int getPayType() {
        return PayController.payType;
    }

    @Override
    public void onClick(View v) {
        this.context = v.getContext();
        if (v.getId() == R.id.pay_button_1) {
            // Any other payType, such as a value never set, makes the pay button do nothing.
            // PayData is fetched fresh from the SDK on each press and tagged with the chosen type.
            if ((payType == 6) || (payType == 7) || (payType == 11)) {
                payData = RatelGameSDK.getPayData();
                payData.setPayType(payType);
                SdkLogger.logError("payType ------>" + payType);
                startPayment(payType, context);
            }
        } else if (v.getId() == R.id.pay_back) {
            RatelGameSDK.getPayDialog().dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int radioButtonId = group.getCheckedRadioButtonId();
        // radio2 has no branch, so checking it keeps the previous payType, which is then saved
        // again below.
        if (radioButtonId == R.id.radio0) {
            payType = 6;
            SdkLogger.logError("payType ------>" + payType);
        } else if (radioButtonId == R.id.radio1) {
            payType = 7;
            SdkLogger.logError("payType ------>" + payType);
        } else if (radioButtonId == R.id.radio3) {
            payType = 11;
            SdkLogger.logError("payType ------>" + payType);
        }
        RatelGameTool.savePayType(RatelGameSDK.getContext(), payType);
    }

    protected void startPayment(final int payType, final Context context) {
        Runnable getPay = new Runnable() {
            @Override
            public void run() {
                loadOrder(context);
                // A null orderJson means loadOrder rejected the pay data and has already sent
                // message 219, so the worker just stops.
                if (orderJson == null) {
                    return;
                }
                String channelOrderId = getChannelOrderId();
                // An empty id covers both a missing key and unparseable JSON, since
                // getChannelOrderId turns both into "".
                if (channelOrderId != null && !channelOrderId.equals("")) {
                    payData.put("gameOrderId", channelOrderId);
                    SdkLogger.logError("channelOrderId:" + channelOrderId);

                    if (payType == 6) {
                        String itemId = getItemId();
                        if (itemId != null && !itemId.equals("")) {
                            payData.setItemId(itemId);
                            RatelGameSDK.getGooglePay().purchase(itemId,
                                    channelOrderId);
                        } else {
                            // sendPayError reads PayStatus.statusCode and PayStatus.message, so
                            // the error text must be set first.
                            PayStatus.setError("itemId is null");
                            sendPayError();
                        }
                    } else if (payType == 7) {
                        RatelGameSDK.getPayPal().pay(payData, channelOrderId);
                    } else if (payType == 11) {
                        String authCode = getAuthCode();
                        if (authCode != null && !authCode.equals("")) {
                            payData.setAuthCode(authCode);
                            RatelGameSDK.getMyCardPay().pay(authCode,
                                    channelOrderId);
                        }else{
                            // A missing authCode is reported with its own code 112 rather than
                            // through PayStatus.
                            sendErrorMessage(112, "authCode is null");
                        }
                    }
                } else {
                    PayStatus.setError("channelOrderId is null");
                    sendPayError();
                }
            }

            // Each helper parses orderJson again. JSONObject.getString throws on a missing key,
            // and that exception is caught, so for example {"channelOrderId":"A1"} gives "A1"
            // while {} gives "".
            private String getChannelOrderId() {
                String channelOrderId = null;
                try {

                    JSONObject jsonObject = new JSONObject(orderJson);
                    SdkLogger.logError("channelOrderId:" + jsonObject.getString("channelOrderId"));
                    channelOrderId = jsonObject.getString("channelOrderId");
                    SdkLogger.logError("channelOrderId:" + channelOrderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (channelOrderId == null) {
                    channelOrderId = "";
                }
                return channelOrderId;
            }

            private String getItemId() {
                String itemId = null;
                try {
                    JSONObject jsonObject = new JSONObject(orderJson);
                    itemId = jsonObject.getString("productId");
                    SdkLogger.logError("itemId:" + itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (itemId == null) {
                    itemId = "";
                }
                return itemId;
            }
            private String getAuthCode() {
                String authCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(orderJson);
                    authCode = jsonObject.getString("authCode");
                    SdkLogger.logError("authCode:" + authCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (authCode == null) {
                    authCode = "";
                }
                return authCode;
            }
        };
        // The loading dialog is created and shown on the calling thread before the worker starts,
        // so startPayment must be called on a thread that may show dialogs.
        dialog = new LoadingDialog.LoadingDialogBuilder(context).create();
        dialog.show();
        if (getPay != null) {
            Thread getPayThread = new Thread(getPay);
            getPayThread.start();
        }
    }

    public void sendPaySuccess() {
        // The success path reads its code and text from the dialog2 PayStatus class, while
        // sendPayError reads the googlepay PayStatus.
        Message msg = handler.obtainMessage(com.dorrofen.sdk.dialog2.PayStatus.code, com.dorrofen.sdk.dialog2.PayStatus.message);
        handler.sendMessage(msg);
        paying = false;
    }

    public void sendPayError() {
        Message msg = handler.obtainMessage(PayStatus.statusCode,
                PayStatus.message);
        handler.sendMessage(msg);
        paying = false;
    }

    public void sendErrorMessage(int code, String message) {
        Message msg = handler.obtainMessage(code, message);
        handler.sendMessage(msg);
        paying = false;
    }

    public void showToast(final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void loadOrder(Context context) {
        // The order is refused only when all five fields are empty; a single non-empty field lets
        // the request go ahead.
        if (payData.getAppId().isEmpty() && payData.getRoleId().isEmpty() && payData.getProductName().isEmpty() && payData.getPrice().isEmpty() && payData.getServerId().isEmpty()) {
            Message msg = handler.obtainMessage(219, context.getText(R.string.login_fail_username));
            handler.sendMessage(msg);
            orderJson = null;
        }else{
            OrderReader orderReader = new OrderReader();
            // index starts at 0 and rises by one per attempt, and each attempt's reply overwrites
            // orderJson. The loop only ends when other code clears RatelGameTool.requesting, and
            // it blocks the worker thread until then.
            int index = 0;
            RatelGameTool.requesting = true;
            // Keep asking for the order until the request flag is cleared
            while (RatelGameTool.requesting) {
                orderJson = orderReader.read(payData.getAppId(), index);
                index++;
            }
        }
    }

    /**
     * Starts a new thread on each call. channelOrderId comes from the user data, not from PayData,
     * so it must already be stored there. For type 11 the request uses a different alias and also
     * carries the authCode. The status JSON is encrypted with the app key and sent as "data" next
     * to the appId, with 2 and targetIndex passed through to RatelGameTool.request.
     */
    public void reportOrderStatus(final String orderStatus, final int targetIndex,
                                  final int payType) {
        Runnable reportStatus = new Runnable() {

            @Override
            public void run() {
                PayData payData = RatelGameSDK.getPayData();
                PayInfoStore o = new PayInfoStore();
                SdkLogger.logDebug("chorderid:"
                        + DataManager.getUserData()
                        .getChannelOrderId());
                o.put("channelOrderId", DataManager.getUserData().getChannelOrderId());
                o.put("orderStatus", orderStatus);
                o.put("pass_through", payData.getPassThrough());
                String functionAlias = "update_order_status_client";
                if (payType == 11) {
                    functionAlias = "update_mycard_order_status_client";
                    o.put("authCode",payData.getAuthCode());
                }
                String encryptedOrder = new PayloadEncoder().encrypt(o.toJson(),
                        SdkConfig.getAppKey());
                PayInfoStore originMap = new PayInfoStore();
                originMap.put("data", encryptedOrder);
                originMap.put("appId", payData.getAppId());
                String response = RatelGameTool.request(originMap
                        .getMap(), 2, functionAlias,
                        targetIndex);
                RatelGameTool.handleResponse(response);
            }
        };
        if (reportStatus != null) {
            Thread reportThread = new Thread(reportStatus);
            reportThread.start();
        }
    }

}
