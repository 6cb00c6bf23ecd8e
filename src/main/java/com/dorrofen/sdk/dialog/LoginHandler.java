/*
 * Handles the outcome codes of login and register requests that arrive as Handler messages, and
 * turns each into UI changes, saved credentials, analytics events and a result object for
 * RatelGameSDK. Every message first dismisses the LoginDialog loading dialog and clears the SDK
 * config's logging-in flag. It then branches on msg.what: 100 is login success, 101 and 404 are
 * login failures, 202 is a register failure, and 203 and 204 are register successes. msg.obj
 * carries the server text as a String. After any branch, including unknown codes, the third-party
 * binding flag is reset and false is returned.
 */
package com.dorrofen.sdk.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameResult;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.social.LoginStorage;

import java.util.HashMap;
import java.util.Map;

public class LoginHandler implements Handler.Callback {



    @Override
    public boolean handleMessage(Message msg) {
        // On a 101 failure this result is handed to setLoginResult without setLoginResult ever
        // being called on it, so it carries whatever fields a fresh RatelGameResult has.
        RatelGameResult result = new RatelGameResult();
        if(LoginDialog.getLoadingDialog() !=null){
            LoginDialog.getLoadingDialog().dismiss();
        }
        DataManager.getSdkConfig().setLoggingIn(false);

        // msg.obj must be a String or null, or this cast throws ClassCastException before any
        // branch runs.
        String serverMessage = (String) msg.obj;
        Map<String, Object> map = new HashMap<>();
        // The login type is captured once, before the switch, and is sent only with the
        // loginSuccess and loginFail analytics events; the register events pass null instead.
        map.put("loginType", RatelGameSDK.getLoginType().getValue());

        switch (msg.what) {
            case 100:
                SdkLogger.logError("LoginhandlerMessage: LOGIN_SUCCESS");

                int loginType = RatelGameSDK.getLoginType().getValue();

                if (loginType == 3) {
                    // 账号或游客登录：下次启动按保存的方式自动登录
                    new LoginStorage().saveLoginType(LoginDialog.context, "3");
                }

                // getRememberFlag() is compared with equals, so a null flag throws here. Both
                // branches save username and password to "sp_file_name". Only the remember path
                // also adds the name to the saved username list and stores remember as "1" instead
                // of "0".
                if (DataManager.getUserData().getRememberFlag().equals("1")) {
                    SdkLogger.logError("LoginhandlerMessage: setUsernamesorPassword");
                    RatelGameTool.saveUsername(DataManager.getUserData().getUserName(),
                            LoginDialog.context);
                    SdkLogger.logError("LoginhandlerMessage: setUsernameLogin");
                    RatelGameTool.saveLogin(LoginDialog.context,
                            DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), "1", "1", "sp_file_name");

                } else {
                    SdkLogger.logError("LoginhandlerMessage: setUsernameLogin");
                    RatelGameTool.saveLogin(LoginDialog.context,
                            DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), "0", "1", "sp_file_name");
                }
                // A second copy of the credentials always goes to the "CreateVisitor_data" store,
                // using the user dialog's context rather than LoginDialog.context.
                RatelGameTool.saveLogin(RatelGameSDK.getUserDialog().getContext(), DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), "1", "1", "CreateVisitor_data");

                SdkLogger.logError("LoginhandlerMessage: result.setLoginResult");
                // The token and user id come from the SDK config, not from the user data, so the
                // request code must have stored them there before sending code 100.
                result.setLoginResult(true, DataManager.getSdkConfig().getToken(),
                        DataManager.getSdkConfig().getUserId(), serverMessage,
                        loginType);
                AppsFlyerLib.getInstance().setCustomerUserId(DataManager.getSdkConfig().getUserId());

                RatelGameResult.Instance().setUserId(result.getUserId());
                SdkLogger.logError("LoginhandlerMessage: RatelGameSDK.setUserId");
                RatelGameSDK.setLoginResult(result);
                LoginDialog.getInstance().showPage(LoginDialog.context, 0);


                // Username and remember flag are copied into the SDK config before clear() below
                // wipes the user data; reversing these steps would copy empty values.
                if (!TextUtils.isEmpty(DataManager.getUserData().getUserName())) {
                    DataManager.getSdkConfig().setUsername(
                            DataManager.getUserData().getUserName());
                    DataManager.getSdkConfig().setRememberFlag(
                            DataManager.getUserData().getRememberFlag());
                }
                DataManager.getUserData().clear();

                LoginDialog.getInstance().dismiss();
                RatelGameSDK.getUserDialog().dismiss();
                // Pending purchases are recovered only on this success path, after the user
                // dialogs are dismissed.
                RatelGameSDK.getGooglePay().recoverPendingPurchases(LoginDialog.context);

                RatelGameSDK.appsFlyerInternal("loginSuccess", map);
                break;
            case 202:
                // Both register inputs are blanked after a failed registration; each getter is
                // null-checked before use.
                if (LoginDialog.getRegisterUsernameInput() != null)LoginDialog.getRegisterUsernameInput().setText("");
                if (LoginDialog.getRegisterPasswordInput() != null)LoginDialog.getRegisterPasswordInput().setText("");
                String message = (String) msg.obj;
                if (message != null)
                    Toast.makeText(RatelGameSDK.getUserDialog().getContext(), message, Toast.LENGTH_SHORT).show();

                RatelGameSDK.appsFlyerInternal("registerFail", null);
                break;
            case 203:
                LoginDialog.getInstance().showPage(LoginDialog.context, 1, "1");
                RatelGameSDK.appsFlyerInternal("registerSuccess", null);
                break;
            case 204:
                // Code 204 is the visitor path: the visitor account is saved to
                // "CreateVisitor_data" with remember "0" and an empty fourth argument, then
                // becomes the current username.
                RatelGameTool.saveLogin(LoginDialog.context,
                        DataManager.getUserData().getVisitorAccount(), DataManager.getUserData().getPassword(), "0", "", "CreateVisitor_data");
                DataManager.getUserData().setUserName(
                        DataManager.getUserData().getVisitorAccount());
                DataManager.getUserData().setPassword(
                        DataManager.getUserData().getPassword());
                RatelGameSDK.appsFlyerInternal("registerSuccess", null);
                LoginDialog.getInstance().showPage(LoginDialog.context, 1, "0", false);
                break;
            case 101:
                // For login type 1, the login manager from getFbLogin is logged out before the
                // error is shown.
                if (RatelGameSDK.getLoginType().getValue() == 1) {
                    RatelGameSDK.getFbLogin().getLoginManager().logOut();
                }
                showLoginError(msg);
                RatelGameSDK.setLoginResult(result);
                RatelGameSDK.appsFlyerInternal("loginFail", map);
                break;
            case 404:
                // Unlike 101, a 404 fills the result with the network_error text and login type 0
                // before reporting it, while the toast still shows msg.obj.
                result.setLoginResult(false, "", "",
                        LoginDialog.context.getText(R.string.network_error)
                                .toString(), 0);
                showLoginError(msg);
                RatelGameSDK.setLoginResult(result);
                RatelGameSDK.appsFlyerInternal("loginFail", map);
                break;
            default:
                break;
        }
        RatelGameSDK.setIsThirdBinding(false);
        return false;
    }

    /**
     * Dismisses the user dialog first and then toasts using that dialog's context; a null msg.obj
     * dismisses without a toast.
     */
    private void showLoginError(Message msg) {
        RatelGameSDK.getUserDialog().dismiss();
        String message = (String) msg.obj;
        if (message != null)
            Toast.makeText(RatelGameSDK.getUserDialog().getContext(), message,
                    Toast.LENGTH_SHORT).show();
    }


}
