package com.taltevel.helper.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The form sent to login_url so the server can check the SDK token (data holds tokenid and appid).
 */
public class LoginInfo {
    private HashMap<String, String> loginInfo = new HashMap<String, String>();

    public LoginInfo(Context context, String appId, String uid, JSONObject data) {
        loginInfo.put("appId", appId);
        loginInfo.put("userId", uid);
        loginInfo.put("data", data.toString());
        loginInfo.put("cpId", User.channelId);
        loginInfo.put("ver", User.channelVersion);
        loginInfo.put("deviceId", DeviceUtils.id(context));
    }

    public HashMap<String, String> getLoginInfo() {
        return loginInfo;
    }
}
