/*
 * Wraps the Facebook SDK for login and link sharing. init must run before anything else: it
 * initializes the SDK, creates the static callbackManager and registers the share and login
 * callbacks on it. The host activity must forward its results to handleActivityResult so those
 * callbacks fire. A successful login keeps the token in the static accessToken, saves login type
 * "1" and passes the uid and token on to LoginDialog.thirdPartyLogin. Cancel and error log a
 * failure event chosen by RatelGameSDK.isThirdLogin, then clear that flag. FacebookShare reads
 * shareDialog.
 */
package com.dorrofen.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.SdkLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookLogin {
    /**
     * Read permissions requested by login().
     */
    private static final String[] permissions = new String[]{"email","user_friends"};
    /**
     * Static, so each init replaces the manager that every instance's handleActivityResult uses;
     * it is null until the first init.
     */
    public static CallbackManager callbackManager;
    private LoginManager loginManager;
    public Activity activity;
    public Context context;
    public static AccessToken accessToken;
    /**
     * Package-private so FacebookShare can show content through the dialog whose callback init
     * registers.
     */
    ShareDialog shareDialog;
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed through without checking requestCode; the callback manager
        // ignores codes it did not start.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void init(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        // share result codes: 1 success, 2 error, 3 cancel
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        RatelGameSDK.setShareResult(1, null);
                    }

                    @Override
                    public void onCancel() {
                        RatelGameSDK.setShareResult(3, null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SdkLogger.logError("facebook share error:" + error);
                        RatelGameSDK.setShareResult(2, error.toString());
                    }
                });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                RatelGameSDK.setIsThirdLogin(false);
                SdkLogger.logDebug("AccessToken:" + result.getAccessToken().getToken());
                SdkLogger.logDebug("UserId:" + result.getAccessToken().getUserId());
                SdkLogger.logDebug("Permissions:" + result.getAccessToken().getPermissions());
                // Kept in a static field, so the last successful login's token is visible to every
                // instance.
                accessToken = result.getAccessToken();

                String token = result.getAccessToken().getToken();
                String uid = result.getAccessToken().getUserId();
                LoginStorage loginStorage = new LoginStorage();
                // "1" marks Facebook in LoginStorage; GoogleLogin saves "4".
                loginStorage.saveLoginType(context,"1");
                // The Facebook user id, not the access token, is what goes into UserData's token
                // field.
                DataManager.getUserData().setToken(uid);
                SdkLogger.logError("22222uid:" + uid);

                // "11" is the type code passed with the Facebook uid and token.
                LoginDialog.getInstance().thirdPartyLogin(uid,token,"11");
            }

            @Override
            public void onCancel() {
                // With the third-login flag set, this logs "loginFail" with loginType 1; without
                // it, "fbBindFail" with no values.
                if (RatelGameSDK.isThirdLogin()) {
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("loginType", 1);
                    RatelGameSDK.appsFlyerInternal("loginFail", eventValues);
                } else {
                    RatelGameSDK.appsFlyerInternal("fbBindFail", null);
                }
                // Cleared after reporting so the next attempt starts with the flag off.
                RatelGameSDK.setIsThirdLogin(false);

                SdkLogger.logDebug("login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (RatelGameSDK.isThirdLogin()) {
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("loginType", 1);
                    RatelGameSDK.appsFlyerInternal("loginFail", eventValues);
                } else {
                    RatelGameSDK.appsFlyerInternal("fbBindFail", null);
                }
                RatelGameSDK.setIsThirdLogin(false);

                SdkLogger.logDebug("login error:" + error.toString());

                // Only the error path shows a toast; a cancel stays silent.
                Toast.makeText(context, R.string.facebook_auth_tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void login() {
        SdkLogger.logInfo("FacebookLogin");
        getLoginManager().logInWithReadPermissions(activity, Arrays.asList(permissions));
    }

    /**
     * 获取登录管理器
     */
    public LoginManager getLoginManager() {
        // Caches the LoginManager singleton on first use; it is the same instance init registered
        // the login callback on.
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }
}
