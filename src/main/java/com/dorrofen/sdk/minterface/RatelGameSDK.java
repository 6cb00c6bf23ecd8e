/*
 * Serves as the static entry point through which a game drives this SDK. init wires up the social
 * login, payment and analytics helpers and starts an asynchronous config download; its outcome
 * reaches the game through setInitResult, after which login, loginWithUI, pay and share become
 * active. All state lives in static fields shared by every method, so init must run first, and the
 * host activity must forward onResume, onPause, onActivityResult and onDestroy. Dialogs and
 * helpers report back through the public set*Result methods, which turn outcomes into calls on the
 * callback interfaces the game registered. Most steps also send an analytics event through
 * appsFlyerInternal.
 */
package com.dorrofen.sdk.minterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.dorrofen.sdk.dialog.ExitGameDialog;
import com.dorrofen.sdk.dialog.LoadingDialog;
import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.dialog.LoginDialog2;
import com.dorrofen.sdk.dialog.PayController;
import com.dorrofen.sdk.dialog.PayDialog;
import com.dorrofen.sdk.dialog.ShareDialog2;
import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.floatview.RatelGameFloat;
import com.dorrofen.sdk.googlepay.GooglePayManager;
import com.dorrofen.sdk.mycard.MyCardPayHelper;
import com.dorrofen.sdk.mycard.MyCardStub;
import com.dorrofen.sdk.mycard.PayData;
import com.dorrofen.sdk.dialog2.PayHandler;
import com.dorrofen.sdk.social.FacebookLogin;
import com.dorrofen.sdk.social.FacebookShare;
import com.dorrofen.sdk.social.GoogleLogin;
import com.dorrofen.sdk.social.IntHolder;
import com.dorrofen.sdk.social.LoginStorage;
import com.dorrofen.sdk.social.SdkHelper;
import com.dorrofen.sdk.util.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so SDK state is shared process-wide rather than per instance.
 */
public class RatelGameSDK {

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Host activity captured by init; the handler, userCenter and onExit check isFinishing on it
     * before showing a dialog.
     */
    private static Activity activity;

    public static Context getContext() {
        return context;
    }

    public static IntHolder getLoginType() {
        return loginType;
    }

    /**
     * In-memory login channel, separate from the persisted type in LoginStorage: login and
     * loginWithUI set 1 for Facebook, 2 for Twitter, 3 for account and 4 for Google, and
     * onActivityResult reads it to route results. It is created in init, so it is null before init
     * runs.
     */
    private static IntHolder loginType;

    public static SdkHelper getTwLogin() {
        return twLogin;
    }

    public static GoogleLogin getGoogleLoginHelper() {
        return googleLoginHelper;
    }

    public static FacebookLogin getFbLogin() {
        return fbLogin;
    }

    public static ShareDialog2 getShareDialog() {
        return shareDialog;
    }

    public static MyCardStub getMyCardStub() {
        return myCardStub;
    }

    public static PayHandler getPayPal() {
        return payPal;
    }
    public static GooglePayManager getGooglePay() {
        return googlePay;
    }

    public static MyCardPayHelper getMyCardPay() {
        return myCardPay;
    }
    public static void setMyCardPay(MyCardPayHelper helper){
        myCardPay = helper;
    }

    private static MyCardStub myCardStub;
    private static PayHandler payPal;

    public static PayDialog getPayDialog() {
        return mPayDialog;
    }
    public static LoginDialog getLoginDialog(){
        return loginDialog;
    }
    public static void setLoginDialog(LoginDialog loginDialog){
       RatelGameSDK.loginDialog = loginDialog;
    }

    public static LoginDialog2 getUserDialog() {
        return userDialog;
    }

    public static void setIsRegister(boolean isRegister) {
        RatelGameSDK.isRegister = isRegister;
    }

    public static boolean isRegister() {
        return isRegister;
    }

    public static ExitGameDialog getExitDialog() {
        return exitDialog;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public static boolean isThirdLogin() {
        return isThirdLogin;
    }

    public static void setIsThirdLogin(boolean isThirdLogin) {
        RatelGameSDK.isThirdLogin = isThirdLogin;
    }

    public static boolean isThirdBinding() {
        return isThirdBinding;
    }

    public static void setIsThirdBinding(boolean isThirdBinding) {
        RatelGameSDK.isThirdBinding = isThirdBinding;
    }

    private static GoogleLogin googleLoginHelper;
    private static GooglePayManager googlePay;
    private static MyCardPayHelper myCardPay;
    private static FacebookLogin fbLogin;
    private static SdkHelper twLogin;
    private static LoginDialog loginDialog;
    private static LoginDialog2 userDialog;
    /**
     * Loading dialog shown by pay while the download address is fetched; mHandler dismisses it and
     * clears the field.
     */
    private static Dialog dialog;
    private static PayDialog mPayDialog;

    public static PayData getPayData() {
        return mPaydata;
    }

    /**
     * Order for the current payment, replaced on each accepted pay call and read by setPayResult
     * when the outcome arrives.
     */
    private static PayData mPaydata;
    private static ShareDialog2 shareDialog;
    private static ExitGameDialog exitDialog;
    private static payCallback mPayCallback;
    private static loginCallback mLoginCallback;
    private static logoutCallback mLogoutCallback;
    private static initCallback mInitCallback;
    private static shareCallback mShareCallback;
    private static Context context;
    private static String appid;
    private static String appkey;

    private static boolean isInit = false;
    private static boolean isLogin = false;
    private static boolean isThirdLogin = false;
    private static boolean isThirdBinding = false;
    /**
     * Millisecond timestamps used to throttle pay and login and to stamp the sdkInit event.
     */
    private static long lastPayTime;
    private static long lastInitTime;
    private static long lastLoginTime;
    public static boolean isUploadOrderStatus = true;
    /**
     * User id of the last successful login, null until the first success; setLoginResult compares
     * each result against it to tell a first login from an account switch, and logoutA does not
     * clear it.
     */
    private static String loginUserId;
    private static boolean isRegister = false;     //是否为注册 true为注册
    private static AppEventsLogger logger;         //facebook事件上传对象
    /**
     * Gate for every upload made through appsFlyerInternal; nothing in this class sets it to
     * false.
     */
    private static boolean isUploadEvent = true;
    /**
     * Set before AppsFlyer setup begins so init does not repeat it; volatile so a write on one
     * thread is seen by others.
     */
    private static volatile boolean isInitAppsflyer = false;

    private static Intent service;
    /**
     * Created by initAppsFlyer; until then startUploadEvent silently drops events.
     */
    private static InstallTracker installTracker;

    // 支付地址就绪后关闭加载框并显示支付界面
    private static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The pay worker posts what 1 both when the address loaded and when it gave up, so the
            // loading dialog is dismissed in either case.
            switch (msg.what) {
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A new PayDialog is built only when the activity is alive and no pay dialog
                    // is already showing; otherwise the message only closes the loading dialog.
                    if (activity != null && !activity.isFinishing()
                            && (mPayDialog == null || !mPayDialog.isShowing())) {
                        mPayDialog = new PayDialog(context, activity);
                        mPayDialog.show();
                        break;
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Silent auto-login that replays the last persisted channel without showing the chooser. Calls
     * closer than 1000 ms apart are dropped, and a dropped call still moves lastLoginTime, so taps
     * at 0, 800 and 1500 ms run only the first: 800-0 and 1500-800 are both under 1000. Nothing
     * happens until setInitResult has set isInit.
     */
    public static void login(Context context, loginCallback callback){
        if (System.currentTimeMillis() - lastLoginTime < 1000) {
            lastLoginTime = System.currentTimeMillis();
            SdkLogger.logInfo("两次登录间隔太短");
        } else {
            lastLoginTime = System.currentTimeMillis();
            if (isInit) {
                mLoginCallback = callback;
                //获取刚注册到的用户名和密码
                String username = RatelGameTool.readPreference(context, "username", "CreateVisitor_data");
                String password = RatelGameTool.readPreference(context, "password", "CreateVisitor_data");
                //获取当前登录方式
                LoginStorage loginStorage = new LoginStorage();
                String loginType = loginStorage.getLoginType(context);
                SdkLogger.logInfo("loginType:" + loginType);
                SdkLogger.logInfo("username:" + username);
                boolean noSavedAccount = TextUtils.isEmpty(username) || TextUtils.isEmpty(password);
                // No saved channel (null, empty or 0) opens account login in mode 3 with an empty
                // user type, the first-login path.
                if (loginType == null || "".equals(loginType) || "0".equals(loginType)) {
                    //如果为空，则显示游戏登录选择界面，判断第一次登录
                    getLoginType().setValue(3);
                    LoginDialog.getInstance().accountLogin(context, 3, "", false);
                } else if ("1".equals(loginType)) {//facebook
                    //已经登录，取得用户名和uid等信息
                    getLoginType().setValue(1);
                    // Depends on the Facebook SDK still holding a current access token; its user
                    // id is stored as the user name and sent to the server with code 11.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    String token = accessToken.getToken();
                    String userId = accessToken.getUserId();
                    DataManager.getUserData().setUserName(userId);
                    //直接调用fb登录服务器接口进行登录
                    LoginDialog.getInstance().loginByThirdParty(userId, token, "11", false);

                } else if ("2".equals(loginType)) {//twitter
                    getLoginType().setValue(2);
                    // Twitter token, uid and name come from LoginStorage rather than the Twitter
                    // SDK and are sent with code 12.
                    String token = loginStorage.getTwitterToken(context);
                    String uid = loginStorage.getTwitterUid(context);
                    String twitterName = loginStorage.getTwitterUserName(context);
                    DataManager.getUserData().setUserName(twitterName);
                    //直接调用twitter登录服务器接口进行登录
                    LoginDialog.getInstance().loginByThirdParty(uid, token, "12", false);

                } else if ("3".equals(loginType)) {
                    // Account channel: with no saved user name or password this falls back to the
                    // mode 3 account screen; with credentials it auto-logs in with mode 1 only
                    // when the isLogin preference is 1, and does nothing otherwise.
                    if (noSavedAccount) {
                        LoginDialog.getInstance().accountLogin(context, 3, "", false);
                    } else {
                        String islogin = RatelGameTool.readPreference(context, "isLogin", "sp_file_name");
                        getLoginType().setValue(3);
                        if ("1".equals(islogin)) {//游客登录或普遍登录  普遍登录不需要显示
                            String uType = RatelGameTool.readPreference(context, "usertype", "sp_file_name");
                            DataManager.getUserData().setUserName(username);
                            DataManager.getUserData().setPassword(password);
                            LoginDialog.getInstance().accountLogin(context, 1, uType, false);
                        }
                    }

                } else if ("4".equals(loginType)) {//google
                    getLoginType().setValue(4);
                    // Google credentials likewise come from LoginStorage and are sent with code
                    // 13.
                    String token = loginStorage.getGoogleToken(context);
                    String uid = loginStorage.getGoogleUid(context);
                    String googleName = loginStorage.getGoogleUserName(context);
                    DataManager.getUserData().setUserName(googleName);
                    //直接调用google登录服务器接口进行登录
                    LoginDialog.getInstance().loginByThirdParty(uid, token, "13", false);

                }
                // Sent for every call that passes the throttle and the isInit check, whatever the
                // branch, including unrecognised channel values.
                Map<String, Object> af = new HashMap<>();
                af.put("loginType", loginType);
                appsFlyerInternal("login", af);
            }
        }
    }
    /**
     * Opens the user center in view 5 only when initialised, logged in and the activity is alive;
     * clearing the third-party flags first makes onActivityResult route results to the payment
     * handlers rather than the login helpers.
     */
    public static void userCenter(){
        if(isInit== true && isLogin == true && activity!=null && !activity.isFinishing()){
            setIsThirdLogin(false);
            setIsThirdBinding(false);
            appsFlyerInternal("userCenterPage", null);
            getUserDialog().setupView(activity, 5);
            getUserDialog().show();
        }

    }

    /**
     * Interactive variant of login: shows the chooser when no usable channel is saved, otherwise
     * replays the channel through the two-argument LoginDialog calls. The isLoggingIn flag in
     * SdkConfig blocks re-entry; this method clears it only in the branches that show the chooser,
     * so it stays set while a server login runs. Unlike login it has no time throttle, no Google
     * branch and no analytics event, and before init succeeds it only logs an error.
     */
    public static void loginWithUI(Context context, loginCallback callback) {//显示登录界面
        if (isInit) {
            if (!DataManager.getSdkConfig().isLoggingIn()) {
                DataManager.getSdkConfig().setLoggingIn(true);
                mLoginCallback = callback;
                //获取当前登录方式
                LoginStorage loginStorage = new LoginStorage();
                String loginType = loginStorage.getLoginType(context);
                if (loginType == null || loginType.equals("0")||loginType.equals("")) {
                    //如果为空，则显示游戏登录选择界面，判断第一次登录
                    loginDialog.show();
                    DataManager.getSdkConfig().setLoggingIn(false);
                } else if (loginType.equals("1")) {//facebook
                    //已经登录，取得用户名和uid等信息
                    getLoginType().setValue(1);
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    String token = accessToken.getToken();
                    String userId = accessToken.getUserId();
                    SdkLogger.logError("11111uid:"+userId);
                    DataManager.getUserData().setUserName(userId);
                    //直接调用fb登录服务器接口进行登录
                    LoginDialog.getInstance().loginByThirdParty(userId, token, "11");

                } else if (loginType.equals("2")) {//twitter
                    getLoginType().setValue(2);
                    String token = loginStorage.getTwitterToken(context);
                    String uid = loginStorage.getTwitterUid(context);
                    String twitterName = loginStorage.getTwitterUserName(context);
                    DataManager.getUserData().setUserName(twitterName);
                    //直接调用twitter登录服务器接口进行登录
                    LoginDialog.getInstance().loginByThirdParty(uid, token, "12");

                } else if (loginType.equals("3")) {
                    getLoginType().setValue(3);
                    String islogin = RatelGameTool.readPreference(context, "isLogin", "sp_file_name");
                    // Auto-login uses the credentials stored in sp_file_name; if the isLogin
                    // preference is not 1 the chooser is shown instead.
                    if (islogin != null && islogin.equals("1")) {//游客登录或普遍登录  普遍登录不需要显示
                        String uType = RatelGameTool.readPreference(context, "usertype", "sp_file_name");
                        DataManager.getUserData().setUserName(RatelGameTool.readPreference(context, "username", "sp_file_name"));
                        DataManager.getUserData().setPassword(RatelGameTool.readPreference(context, "password", "sp_file_name"));
                        LoginDialog.getInstance().accountLogin(context, 1, uType);
                    } else {
                        loginDialog.show();
                        DataManager.getSdkConfig().setLoggingIn(false);
                    }
                }
            }
        } else {
            SdkLogger.logError("RatelGameSDK Init is null");
        }
    }

    /**
     * Turns a login outcome into a callback by comparing the result's user id with loginUserId. On
     * success, no previous user gives loginSuccess plus a welcome banner, a different id gives
     * switchAccountSuccess, and the same id gives loginSuccess again; the id is then remembered.
     * On failure, no previous user gives loginFail, a different id gives switchAccountFail, and a
     * failure carrying the current id produces no callback. This is the only place isLogin becomes
     * true.
     */
    public static void setLoginResult(RatelGameResult result) {
        if (result.isLogin()) {
            isLogin = result.isLogin();
            if(loginUserId == null){
                installTracker.showWelcomeBanner(activity,DataManager.getUserData().getUserName());
                mLoginCallback.loginSuccess(result);
            }else if(!result.getUserId().equals(loginUserId)){

                mLoginCallback.switchAccountSuccess(result);
            }else{
                mLoginCallback.loginSuccess(result);
            }

            loginUserId = result.getUserId();
        } else {
            if(loginUserId == null){
                mLoginCallback.loginFail(result.getMessage());
            }else if(!loginUserId.equals(result.getUserId())){
                mLoginCallback.switchAccountFail(result.getMessage());
            }
        }
    }

    /**
     * Stores the context, activity, keys and callbacks and resets user data and the paying and
     * logging-in flags on every call, but the setup below runs only while isInit is false. isInit
     * is set later by setInitResult after the config download, so a second init before that
     * succeeds repeats the setup and replaces the helpers. twName and twKey go both to SdkHelper's
     * static fields and to its init; publickey and isTest go to the payment helpers.
     */
    public static void init(Context context, Activity activity, String appid, String appkey, String publickey, boolean isTest, String twName, String twKey, String afKey, String googleCliendId, initCallback callback, logoutCallback logcallback){
        SdkLogger.setEnabled(true);
        SdkLogger.logWarn("init");
        SdkHelper.name = twName;
        SdkHelper.value = twKey;
        RatelGameSDK.context = context;
        RatelGameSDK.activity = activity;
        RatelGameSDK.appid = appid;
        RatelGameSDK.appkey = appkey;
        RatelGameSDK.mLogoutCallback = logcallback;
        RatelGameSDK.mInitCallback = callback;
        DataManager.init();
        DataManager.getUserData().clear();
        DataManager.getSdkConfig().setDeviceId(RatelGameTool.getDeviceId(context));
        DataManager.getSdkConfig().setPaying(false);
        DataManager.getSdkConfig().setLoggingIn(false);
        if(!isInit){
            lastInitTime = System.currentTimeMillis();

            // Through init, AppsFlyer is set up at most once per process, because the flag is
            // never reset.
            if(!isInitAppsflyer){
                initAppsFlyer(activity,afKey);
            }

            CrashReport.initCrashReport(RatelGameSDK.context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            // Posts initData to the main looper, so when init runs on the main thread the config
            // download starts only after init returns.
            openSplash();
            //初始化表名，和，游戏appid，appkey
            SdkConfig.setTableName(RatelGameTool.getTableName(RatelGameSDK.context));
            SdkConfig.setAppId(RatelGameSDK.appid);
            SdkConfig.setAppKey(RatelGameSDK.appkey);
            SdkConfig.setChannel(RatelGameTool.getChannel(RatelGameSDK.context));
            SdkLogger.logInfo("facebook");
            fbLogin = new FacebookLogin();
            fbLogin.init(context, activity);
            logger = AppEventsLogger.newLogger(RatelGameSDK.activity);

            SdkLogger.logInfo("twitter");
            twLogin = new SdkHelper();
            twLogin.init(twName, twKey, context);
            // loginType is created only here, so getLoginType and onActivityResult need init to
            // have run.
            loginType = new IntHolder();
            SdkLogger.logInfo("wx");
            myCardStub = new MyCardStub();

            SdkLogger.logInfo("PayPal");
            payPal = new PayHandler();

            SdkLogger.logInfo("GooglePay");
            googleLoginHelper = new GoogleLogin();
            googleLoginHelper.init(activity, googleCliendId);
            googlePay = new GooglePayManager();

            myCardPay = new MyCardPayHelper();
            myCardPay.init(RatelGameSDK.activity,isTest);

            payPal.init(RatelGameSDK.activity, RatelGameSDK.context, publickey, isTest);
            DataManager.getSdkConfig().setContext(context);

            // Dialogs are built once; later init calls keep the existing instances even if the
            // context and activity have changed.
            if (userDialog == null){
                userDialog = new LoginDialog2(5);
                userDialog.attachContext(context);
            }
            if (exitDialog == null) {
                exitDialog = new ExitGameDialog(RatelGameSDK.context, RatelGameSDK.activity);
            }
            if (shareDialog == null) {
                shareDialog = new ShareDialog2(RatelGameSDK.context, RatelGameSDK.activity);
            }
        }

    }
    /**
     * Marks AppsFlyer as initialised before doing the work, then starts the install tracker that
     * event uploads depend on, enables debug logging, sends deep-link data, sets the IMEI and
     * Android id, and finally calls startTracking with the given dev key.
     */
    public static void initAppsFlyer(Activity activity,String af){

        isInitAppsflyer = true;
        initInstallTracker(activity);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        AppsFlyerLib.getInstance().setImeiData(DeviceInfo.getImei(activity));
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceInfo.getAndroidId(activity));
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), af);

    }
    private static void initInstallTracker(Context context) {
        installTracker = new InstallTracker();
        installTracker.start(context);
    }

    /**
     * Only the first success sets isInit, sends sdkInitSuccess and calls initSuccess; later
     * successes leave isInit true and stay silent. Every failure sends sdkInitFail and calls
     * initFail without resetting isInit, so a failure after a success leaves the SDK usable.
     */
    public static void setInitResult(RatelGameResult result) {
        if (result.isInit()) {
            if (!isInit) {
                isInit = result.isInit();
                appsFlyerInternal("sdkInitSuccess", null);
                mInitCallback.initSuccess();
            }
            if (isInit == true) {
                isInit = result.isInit();
            }
        } else {
            appsFlyerInternal("sdkInitFail", null);
            mInitCallback.initFail();
        }
    }

    /**
     * Clears no login state; it stores the callback, reports logOut and reports success right away
     * through setLogoutResult. logoutA is the method that clears isLogin and the saved channel.
     */
    public static void logout(Context context, Activity activity,logoutCallback callback){
        mLogoutCallback = callback;
        appsFlyerInternal("logOut", null);
        setLogoutResult();

    }
    /**
     * Marks the user logged out, rebuilds and pauses the floating view and sets
     * LoginDialog.loggedOut. The saved channel is first overwritten with 0 and then written back
     * when it was 1, 2 or 3, so those channels are remembered for the next login, while 4 or any
     * other value ends up as 0. For Facebook the LoginManager session is also ended.
     */
    public static void logoutA(Context context){//关闭登录的悬浮窗等
        isLogin = false;
        RatelGameFloat.Instance().setRebuildView(true);
        RatelGameFloat.Instance().onPause();
        RatelGameFloat.Instance().setLogout(false);
        LoginDialog.loggedOut = true;
        LoginStorage loginStorage = new LoginStorage();
        String loginType = loginStorage.getLoginType(context);
        loginStorage.saveLoginType(context, "0");
        if(loginType.equals("1") ){
            loginStorage.saveLoginType(context, "1");
            RatelGameSDK.getFbLogin().getLoginManager().logOut();
        } else if(loginType.equals("2")){
            loginStorage.saveLoginType(context, "2");
        } else if(loginType.equals("3")){
            loginStorage.saveLoginType(context, "3");
        }
    }
    
    /**
     * Needs a logout callback, which init or logout stores.
     */
    public static void setLogoutResult(){
        mLogoutCallback.logoutSuccess();
    }

    /**
     * Starts a payment only when initialised and logged in; calls less than 2000 ms apart are
     * dropped, and as in login a dropped call still resets lastPayTime. An accepted call asks
     * Google Pay to recover pending purchases, marks SdkConfig as paying, records price and
     * account, reinitialises Google Pay on the given activity and snapshots the order into a new
     * PayData. It then shows a loading dialog and polls for the download address on a worker
     * thread; mHandler opens the pay dialog once the worker posts message 1.
     */
    public static void pay(Activity activity, Context context, String gameCharacterId, String productId, String productName, String price, String currency, String gameRate, String orderNo, payCallback callback) {
        if (System.currentTimeMillis() - lastPayTime < 2000) {
            lastPayTime = System.currentTimeMillis();
            SdkLogger.logInfo("两次支付间隔太短");
        } else {
            lastPayTime = System.currentTimeMillis();
            if (isInit  && isLogin) {
                RatelGameSDK.getGooglePay().recoverPendingPurchases(context);
                DataManager.getSdkConfig().setPaying(true);
                DataManager.getUserData().setPrice(price);
                DataManager.getUserData().setAccount(DataManager.getSdkConfig().getAccount());
                mPayCallback = callback;
                SdkLogger.logDebug("pay start.");
                // Replaces the shared context with the caller's; the pay dialog and later event
                // uploads use it.
                RatelGameSDK.context = context;
                googlePay.init(context, activity);

                String account = DataManager.getSdkConfig().getAccount();
                mPaydata = new PayData();
                mPaydata.setData(gameCharacterId,productId,productName,price,account,currency,gameRate,orderNo);
                // 等待下载地址就绪，最多重试3次后仍通知显示支付界面
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Trace: an empty address triggers reloads at tries 0, 1 and 2, and the
                        // fourth empty read gives up; a non-empty first entry stops at once. Both
                        // exits post the same message, so the pay dialog opens even without an
                        // address.
                        boolean bNext = true;
                        int nTry = 0;
                        while (bNext){
                            String[] sDownloadAdd = SdkConfig.getDownloadAddress();
                            if(sDownloadAdd ==null ||sDownloadAdd[0] == null || sDownloadAdd[0].isEmpty()) {
                                if(nTry < 3){
                                    ++nTry;
                                    RatelGameTool.reloadDownloadAddress();
                                }else {
                                    bNext = false;
                                    Message msg = mHandler.obtainMessage(1, null);
                                    mHandler.sendMessage(msg);
                                }
                            }else{
                                bNext = false;
                                Message msg = mHandler.obtainMessage(1, null);
                                mHandler.sendMessage(msg);
                            }
                        }

                    }
                };
                // The dialog field is assigned before the worker starts, so mHandler finds it to
                // dismiss.
                dialog = new LoadingDialog.LoadingDialogBuilder(context).create();
                dialog.show();

                appsFlyerInternal("pay", null);
                new Thread(runnable).start();
            }
        }
    }

    /**
     * Maps the pay flow's outcome code to the game callback: 1 success, 2 failure, anything else
     * cancel. Every branch reads mPaydata, so an accepted pay call must come first.
     */
    public static void setPayResult(int callbackType) {
        if (callbackType == 1) {
            Map<String, Object> af = new HashMap<>();
            // The price is divided by 100 before reporting: "499" becomes 4.99 and is formatted
            // "4.99", while "50" becomes 0.5 and the #0.00 pattern turns it into "0.50". The
            // currency is always reported as USD, whatever currency the game passed to pay.
            double price = Double.valueOf(mPaydata.getPrice()) / 100;
            DecimalFormat df = new DecimalFormat("#0.00");
            af.put(AFInAppEventParameterName.REVENUE, String.valueOf(df.format(price)));
            af.put(AFInAppEventParameterName.CONTENT_TYPE, mPaydata.getContentType());
            af.put(AFInAppEventParameterName.CONTENT_ID, mPaydata.getOrderNo());
            af.put(AFInAppEventParameterName.CURRENCY, "USD");
            // The event name comes from PayData rather than a fixed string.
            appsFlyerInternal(mPaydata.getEventName(), af);
            mPayCallback.paySuccess(mPaydata.getOrderNo(), mPaydata.getGameCharacterId());
        } else if (callbackType == 2) {
            mPayCallback.payFail(mPaydata.getOrderNo());
            appsFlyerInternal("payFail", null);
        } else {
            mPayCallback.payCancel(mPaydata.getOrderNo());
            appsFlyerInternal("payCancel", null);
        }
    }

    /**
     * Config server addresses read from RatelGameSettings.txt by initData; on a first run they
     * stay null when the file is empty or not valid JSON.
     */
    private static String[] ftpUrl;

    private static void openSplash() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * Reads RatelGameSettings.txt as a JSON object and copies each value, in the order keys()
     * yields them, into ftpUrl, then hands the list to RatelGameTool.loadConfig. The loader's
     * outcome decides init: onSuesses leads to setInitResult with success, and onFail to
     * setInitResult with failure.
     */
    private static void initData() {
        String setting = RatelGameTool.readTextFile(context, "RatelGameSettings.txt");
        SdkLogger.logDebug(setting);
        if (setting.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(setting);
                ftpUrl = new String[jsonObject.length()];

                // Keys are discarded and only values are kept, so {"a":"u1","b":"u2"} yields two
                // addresses.
                int j = 0;
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    ftpUrl[j++] = value;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        RatelGameTool.loadConfig(ftpUrl, new RatelGameTool.ConfigLoaderCallBack() {
            @Override
            public void onSuesses() {
                appsFlyerInternal("sdkInit", null);
                SdkLogger.logInfo("startGetPayType");
                SdkLogger.logWarn(RatelGameTool.getConfigInfo());

                SdkLogger.logWarn("loginDialog");
                SdkLogger.logWarn(RatelGameTool.getConfigInfo());
                // Posted to the main looper, and the login dialog is created before setInitResult,
                // so a loginWithUI started from initSuccess finds loginDialog set.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(getLoginDialog() == null) {
                            setLoginDialog(new LoginDialog(context, activity, 0));
                        }
                        RatelGameResult result = new RatelGameResult();
                        result.setInit(true);
                        setInitResult(result);
                    }
                });
                // 获取支付配置，最多重试3次
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Same retry shape as the pay worker: up to three reloadPayJson calls,
                        // after which it gives up with no callback; the init success was already
                        // posted independently.
                        boolean bNext = true;
                        int nTry = 0;
                        while (bNext){
                            String sPayJson = SdkConfig.getPayJson();
                            if(sPayJson == null || sPayJson.isEmpty()) {
                                if(nTry < 3){
                                    ++nTry;
                                    RatelGameTool.reloadPayJson();
                                }else {
                                    bNext = false;
                                }
                            }else{
                                bNext = false;
                            }
                        }
                    }
                };
                new Thread(runnable).start();
                // The install event is sent only on the tracker's first start.
                if (installTracker.getFirstStart()) {
                    SdkLogger.logInfo("upload EVENT_FIRST_INSTALL");
                    appsFlyerInternal("install", null);
                }
            }

            @Override
            public void onFail() {
                SdkLogger.logError("switchConfigDownloar fail");
                RatelGameResult result = new RatelGameResult();
                result.setInit(false);
                setInitResult(result);
            }
        });
    }

    /**
     * Forwarded from the host activity: activates Facebook app events, resumes the floating view
     * if it was initialised and points SdkConfig at the resumed context. The user dialog is
     * created if missing; otherwise its view is rebuilt for this context in view 5.
     */
    public static void onResume(Context context) {
        AppEventsLogger.activateApp(context);
        if (RatelGameResult.isFloatInitSuccess()) {
            SdkLogger.logInfo("RatelGameSDK onResume");

            RatelGameFloat.Instance().onResume();
        }
        if (DataManager.getSdkConfig() != null) {
            DataManager.getSdkConfig().setContext(context);
            if (userDialog == null){
                userDialog = new LoginDialog2(5);
            }else {
                userDialog.setupView(context,5);
            }
        }

    }

    public static void onPause() {
        if (RatelGameResult.isFloatInitSuccess()) {
            SdkLogger.logInfo("RatelGameSDK onPause");
            RatelGameFloat.Instance().onPause();
        }
    }

    /**
     * Releases the payment handler and Google Pay only after a successful init; other helpers and
     * static state are left as they are.
     */
    public static void onDestroy(Context context){
        AppEventsLogger.deactivateApp(context);
        SdkLogger.logInfo("RatelGameSDK onDestroy");
        if(isInit){
            if (payPal != null) {
                payPal.release();
            }
            if (googlePay != null) {
                googlePay.dispose();
            }

        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Shows the exit confirmation when the activity is alive; before init exitDialog is null and
     * nothing appears.
     */
    public static void onExit() {
        SdkLogger.logInfo("RatelGameSDK Exit Game");
        if (activity != null && !activity.isFinishing()) {
            if (exitDialog != null) {
                exitDialog.show();
            }
        }
    }

    /**
     * Routes an activity result to one helper. While logged in and outside a third-party login or
     * binding, it goes by PayController's pay type: 6 with request code 10001 goes to Google Pay,
     * 7 to payPal, 11 to MyCard, and anything else, including 6 with another code or 0 set by
     * share, goes to the Facebook helper. Otherwise it goes by the in-memory channel: 1 Facebook,
     * 2 Twitter, 4 Google, and other values are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkLogger.logInfo("loginType.getType():" + loginType.getValue());
        SdkLogger.logInfo("requestCode:" + requestCode);
        if (isLogin && !isThirdLogin && !isThirdBinding) {
            int i = PayController.getPayType();
            SdkLogger.logInfo("payType:" + i);
            if(requestCode == 10001 && i == 6) {
                RatelGameSDK.getGooglePay().handleActivityResult(requestCode, resultCode, data);
            } else if (i == 7) {
                RatelGameSDK.getPayPal().onActivityResult(requestCode, resultCode, data);
            } else if(i == 11) {
                myCardPay.onActivityResult(requestCode, resultCode, data);
            } else {
                fbLogin.handleActivityResult(requestCode, resultCode, data);
            }
        }else if (loginType.getValue() == 1) {
            SdkLogger.logInfo("FacebookActivityResult");
            fbLogin.handleActivityResult(requestCode, resultCode, data);
        } else if (loginType.getValue() == 2) {
            SdkLogger.logInfo("TwitterActivityResult");
            twLogin.handleActivityResult(requestCode, resultCode, data);
        }
        else if (loginType.getValue() == 4){
            SdkLogger.logInfo("GoogleLoginResult");
            googleLoginHelper.handleActivityResult(requestCode,resultCode,data);
        }

    }

    /**
     * Works only while logged in. Resetting the pay type to 0 makes a later onActivityResult fall
     * through to the Facebook helper. The persisted channel picks the route: Facebook share for 1,
     * the Twitter helper for 2, and the generic share dialog otherwise; setShareResult later
     * delivers the outcome to the callback stored here.
     */
    public static void share(MapStores.SettingsStore members, shareCallback callback) {
        if (isLogin) {
            mShareCallback = callback;
            PayController.setPayType(0);
            LoginStorage storage = new LoginStorage();
            String savedLoginType = storage.getLoginType(context);
            if (savedLoginType.equals("1")) {
                FacebookShare facebookShare = new FacebookShare();
                facebookShare.share(members, context, activity);
            } else if (savedLoginType.equals("2")) {
                twLogin.handleShareInfo(members);
            } else {
                shareDialog.setShareContent(members);
                shareDialog.show();
            }
        }
    }

    /**
     * Codes 1, 2 and 3 map to success, failure and cancel, and any other code is ignored; needs a
     * share call to have stored mShareCallback.
     */
    public static void setShareResult(int isSuccess, String message) {
        if (isSuccess == 1) {
            mShareCallback.shareSuccess();
        } else if (isSuccess == 2) {
            mShareCallback.shareFail(message);
        } else if (isSuccess == 3) {
            mShareCallback.shareCancel();
        }
    }

    /**
     * Logs to the Facebook logger created in init, with parameters when a bundle is given.
     */
    public static void facebookEvents(String event,Bundle values){
        if (values != null){
            logger.logEvent(event,values);
        }else {
            logger.logEvent(event);
        }

    }
    /**
     * Sends straight to AppsFlyer with the stored context, without the isUploadEvent gate that
     * appsFlyerInternal applies.
     */
    public static void appsFlyer(String event, Map<String, Object> values){
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }

    /**
     * Central analytics hook used throughout this class. Three SDK event names are replaced by
     * AppsFlyer's standard login, registration and tutorial events, with their values dropped;
     * every other name goes to AppsFlyer unchanged. The original name and values are then also
     * reported through startUploadEvent.
     */
    public static void appsFlyerInternal(String event, Map<String, Object> values){
        if (isUploadEvent) {
            if(event.equals("loginSuccess")){
                appsFlyer(AFInAppEventType.LOGIN,null);
            }else if(event.equals("registerSuccess")){
                appsFlyer(AFInAppEventType.COMPLETE_REGISTRATION,null);
            }else if(event.equals("tutorialCompletion")){
                appsFlyer(AFInAppEventType.TUTORIAL_COMPLETION,null);
            }else {
                appsFlyer(event,values);
            }
            startUploadEvent(event, values);
        }
    }

    /**
     * Builds an EventData through the install tracker for the stored app id and sends it on an
     * EventReportTask; with no tracker the event is dropped. sdkInit is stamped with lastInitTime,
     * and any values are serialised to a JSON string in extras, so a map of loginType to "3"
     * becomes {"loginType":"3"}.
     */
    private static void startUploadEvent(String event, Map<String, Object> values) {
        if (installTracker != null) {
            EventData reportData = installTracker.createReportData(context,appid, event);
            if(event.equals("sdkInit")){
                reportData.setEventTime(lastInitTime);
            }
            if (values != null) {
                reportData.setExtras(new JSONObject(values).toString());
            }
            SdkLogger.logInfo("uploadEventName:" + event);
            new EventReportTask().execute(reportData);
        }

    }

    /**
     * When logged in, resets the pay type to 0 so activity results route to the Facebook helper.
     */
    public static void facebookInvite(Activity act,String uniqueCode, String content, inviteCallback callback) {
        if (isLogin) {
            PayController.setPayType(0);
            new LoginStorage();
        }
    }

    /**
     * Game-side receiver for payment outcomes, called by setPayResult with the order number from
     * the current PayData.
     */
    public interface payCallback {
        public void paySuccess(String orderNo, String gameCharacterId);

        public void payFail(String orderNo);

        public void payCancel(String orderNo);
    }

    /**
     * Receives setShareResult's outcome for the last share call.
     */
    public interface shareCallback {
        public void shareSuccess();

        public void shareFail(String errorMsg);

        public void shareCancel();
    }

    /**
     * Receives setLoginResult's outcomes; the switchAccount methods fire when a result's user id
     * differs from the last successful one.
     */
    public interface loginCallback {
        public void loginSuccess(RatelGameResult result);
        public void loginFail(String errorMsg);
        public void switchAccountSuccess(RatelGameResult result);
        public void switchAccountFail(String errorMsg);
    }

    /**
     * initSuccess is called at most once per process, by the first successful setInitResult, while
     * initFail can fire on every failure.
     */
    public interface initCallback {
        public void initSuccess();

        public void initFail();
    }
    /**
     * Called by setLogoutResult, which logout triggers right away.
     */
    public interface logoutCallback {
        public void logoutSuccess();
    }

    public interface inviteCallback {
        public void inviteFail(FacebookException exception);

        public void inviteCancel();
    }

}
