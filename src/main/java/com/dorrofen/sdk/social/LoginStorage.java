/*
 * Keeps login state in SharedPreferences files named by RatelGameTool.getPrefsPrefix(context) plus
 * "LoginType", "TwitterLogin" or "GoogleLogin". Each call opens its file afresh, so there is no
 * state in the object and any instance works. Getters return "" for a key never written, never
 * null. Saves use commit, which writes synchronously on the caller's thread.
 */
package com.dorrofen.sdk.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrofen.sdk.minterface.RatelGameTool;

public class LoginStorage {

    public String getLoginType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "LoginType", Context.MODE_PRIVATE);
        // Values written in the shown code are "1" for Facebook and "4" for Google; "" means none
        // saved yet.
        return sharedPreferences.getString("loginType", "");
    }
    public void saveLoginType(Context context, String loginType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "LoginType", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("loginType",loginType);
        // commit's boolean result is not checked, so a failed write goes unnoticed.
        editor.commit();
    }

    /**
     * Reads the Twitter file's "token" key; "uid" and "userName" sit in the same file.
     */
    public String getTwitterToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "TwitterLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    public String getTwitterUid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "TwitterLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("uid", "");
    }
    public String getTwitterUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "TwitterLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userName", "");
    }

    /**
     * Parameter order is uid, token, userName; GoogleLogin passes account id, ID token and display
     * name.
     */
    public void saveGoogleLogin(Context context, String uid, String token, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "GoogleLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token",token);
        editor.putString("uid",uid);
        editor.putString("userName", userName);
        // All three keys are written by one commit, so they are stored together.
        editor.commit();

    }

    public String getGoogleToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "GoogleLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    public String getGoogleUid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "GoogleLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("uid", "");
    }
    public String getGoogleUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RatelGameTool.getPrefsPrefix(context) + "GoogleLogin", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userName", "");
    }



}
