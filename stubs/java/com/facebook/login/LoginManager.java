// Stand-in for the Facebook SDK's LoginManager. No Facebook sign-in happens: the login page is
// answered "cancelled" unless a test sets testUserId, which signs in as that user with a fresh token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    /** Request code of the login page's result. */
    public static final int REQUEST_CODE = 0xFB01;
    /** Test switch: the Facebook user id to sign in as; null answers every sign-in with cancel. */
    public static String testUserId;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("token") == null) {
                    callback.onError(new FacebookException("login page returned no token"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"),
                            new HashSet<String>(data.getStringArrayListExtra("permissions")));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (testUserId == null) {
            CallbackManager.returnResult(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        data.putExtra("user_id", testUserId);
        data.putExtra("token", testUserId + "." + UUID.randomUUID());
        data.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        CallbackManager.returnResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
