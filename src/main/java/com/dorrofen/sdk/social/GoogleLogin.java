/*
 * Runs Google sign-in. init builds a client that asks for an ID token for the given server client
 * id plus the email address. signIn launches the sign-in screen with request code 8008, and the
 * host activity must forward its results to handleActivityResult, which ignores every other code.
 * On success the account is saved with login type "4" and passed to LoginDialog.thirdPartyLogin;
 * on an ApiException a toast may show and a failure event is logged.
 */
package com.dorrofen.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GoogleLogin {

    private Activity activity;
    private GoogleSignInClient googleSignInClient;

    public void init(Activity activity, String serverClientId) {
        this.activity = activity;

        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(serverClientId)
                        .requestEmail()
                        .build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);
    }

    public void signIn() {
        try {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // 8008 must match the check in handleActivityResult. Any exception, such as a null
            // client before init, is only printed, so no result will follow.
            activity.startActivityForResult(signInIntent, 8008);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void onLoginSuccess(String id, String idToken, String displayName){
        RatelGameSDK.setIsThirdLogin(false);
        LoginStorage loginStorage = new LoginStorage();
        loginStorage.saveLoginType(activity,"4");
        loginStorage.saveGoogleLogin(activity,id,idToken,displayName);
        // Display name goes into UserData's token field and the Google id into sessionId.
        DataManager.getUserData().setToken(displayName);
        DataManager.getUserData().setSessionId(id);
        SdkLogger.logError("uid:" + id);

        // "13" is the type code sent with the Google id and ID token.
        LoginDialog.getInstance().thirdPartyLogin(id,idToken,"13");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8008) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, which routes control to the
                // catch below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                SdkLogger.logInfo("userInfo:" + account.toJson());
                onLoginSuccess(account.getId(),account.getIdToken(),account.getDisplayName());
            } catch (ApiException e) {
                SdkLogger.logInfo("signInResult:failed code=" + e.getStatusCode());
                // Status codes 13 and 16 skip the toast but still go to onLoginFailure.
                if (e.getStatusCode() != 13 && e.getStatusCode() != 16) {
                    Toast.makeText(activity, R.string.google_auth_tip, Toast.LENGTH_SHORT).show();
                }
                onLoginFailure(e);
            }
        }

    }

    private void onLoginFailure(Exception e) {
        SdkLogger.logError("Login with google failure:" + e);

        // With the third-login flag set this logs "loginFail" with loginType 4, otherwise
        // "googleBindFail"; the flag is then cleared.
        if (RatelGameSDK.isThirdLogin()) {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("loginType", 4);
            RatelGameSDK.appsFlyerInternal("loginFail", eventValues);
        } else {
            RatelGameSDK.appsFlyerInternal("googleBindFail", null);
        }
        RatelGameSDK.setIsThirdLogin(false);
    }

}
