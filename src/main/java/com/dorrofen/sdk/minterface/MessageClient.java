package com.dorrofen.sdk.minterface;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.storage.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests to the download addresses. A call tries the address at index; the caller
 * repeats with the next index while RatelGameTool.requesting stays raised. The outcome is read
 * through getStatus (0 success, 404 no server answered, other values the server's failure) and
 * getMessage (the server's message).
 */
public class MessageClient {
    private static volatile int status = 404;
    private static volatile String message;

    public static int getStatus() {
        return status;
    }

    public static String getMessage() {
        return message;
    }

    /**
     * type is the caller's request number (2 register, 3 create visitor, 4 auth method, 5 SMS
     * code, 6 reset, 7 change password, 8 bind, 9 visitor update); callName is the server function.
     */
    public static void request(String username, String password, int type, String callName, int index) {
        send(username, password, type, callName, null, index);
    }

    /**
     * Logs in; userType is the account kind ("1" account, "0" visitor, "11" Facebook, "12"
     * Twitter, "13" Google; for these three the username is the uid and the password the token).
     */
    public static void requestLogin(String username, String password, int type, String userType, int index) {
        send(username, password, type, "login", userType, index);
    }

    // POST <download address>[index] + callName, form appId and data = encrypt(json, appKey)
    private static void send(String username, String password, int type, String callName, String userType, int index) {
        com.dorrofen.sdk.storage.SdkConfig config = DataManager.getSdkConfig();
        UserData user = DataManager.getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("type", type);
            json.put("userType", userType);
            json.put("bind", RatelGameSDK.isThirdBinding());
            json.put("msgCode", user.getMsgCode());
            json.put("mode", config.getMode());
            json.put("account", config.getAccount());
            json.put("token", config.getToken());
            json.put("deviceId", config.getDeviceId());
            json.put("channel", SdkConfig.getChannel());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SdkConfig.getAppId());
        params.put("data", new PayloadEncoder().encrypt(json.toString(), SdkConfig.getAppKey()));
        String response = RatelGameTool.request(params, 1, callName, index);
        String[] addresses = SdkConfig.getDownloadAddress();
        if (response == null) {
            status = 404;
            message = null;
            // the next address is tried unless this was the last one
            if (addresses == null || index + 1 >= addresses.length) {
                RatelGameTool.requesting = false;
            }
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            message = reply.optString("message");
            status = reply.optInt("status", -1);
            JSONObject data = reply.optJSONObject("data");
            if (status == 0 && data != null) {
                if (type == 3) {
                    user.setVisitorAccount(data.optString("account"));
                    user.setPassword(data.optString("password"));
                } else if (data.has("token")) {
                    // a login reply: the account now signed in
                    config.setAccount(data.optString("account"));
                    config.setAccountId(data.optString("accountId"));
                    config.setUserId(data.optString("userId"));
                    config.setToken(data.optString("token"));
                    config.setUserType(data.optString("userType"));
                }
            }
        } catch (JSONException e) {
            status = -1;
            message = response;
        }
        RatelGameTool.requesting = false;
    }
}
