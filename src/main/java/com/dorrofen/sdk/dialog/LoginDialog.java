package com.dorrofen.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.MessageClient;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;

/**
 * The login screen shown when no login is saved. Page 0 holds the saved usernames, the password,
 * the guest, Facebook and Google buttons; page 1 names a newly created account before it enters
 * the game. It also sends the login, register and guest requests and posts their results to
 * LoginHandler. One instance is created at init and reached through getInstance().
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    public static Context context;
    /**
     * Set by logout: the next login then shows this screen instead of logging in by itself.
     */
    public static boolean loggedOut = false;
    public static UsernameAdapter usernameAdapter;

    private static LoginDialog instance;
    private static LoadingDialog loadingDialog;
    private static EditText usernameInput;
    private static EditText passwordInput;
    private static View usernameListLayout;
    private static ListView usernameListView;
    private static View passwordLayout;
    private static View loginButtonLayout;
    private static EditText registerUsernameInput;
    private static EditText registerPasswordInput;

    private View.OnClickListener userClickListener = new UserClickListener();
    private Handler handler = new Handler(Looper.getMainLooper(), new LoginHandler());
    //第1页登录时用的用户类型和是否显示加载框
    private String userType;
    private boolean showLoading = true;

    public LoginDialog(Context context, Activity activity, int page) {
        super(context, R.style.login_dialog);
        LoginDialog.context = context;
        instance = this;
        setOwnerActivity(activity);
        setupPage(context, page);
    }

    public static LoginDialog getInstance() {
        return instance;
    }

    public static LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public static EditText getUsernameInput() {
        return usernameInput;
    }

    public static View getUsernameListLayout() {
        return usernameListLayout;
    }

    public static ListView getUsernameListView() {
        return usernameListView;
    }

    public static View getPasswordLayout() {
        return passwordLayout;
    }

    public static View getLoginButtonLayout() {
        return loginButtonLayout;
    }

    /**
     * The register page's fields while a register request runs, so a failure can clear them.
     */
    public static EditText getRegisterUsernameInput() {
        return registerUsernameInput;
    }

    public static EditText getRegisterPasswordInput() {
        return registerPasswordInput;
    }

    @Override
    public void show() {
        loggedOut = false;
        super.show();
    }

    public void showPage(Context context, int page) {
        showPage(context, page, userType);
    }

    public void showPage(Context context, int page, String userType) {
        showPage(context, page, userType, true);
    }

    /**
     * userType and showLoading are used by page 1's button, which logs the new account in.
     */
    public void showPage(Context context, int page, String userType, boolean showLoading) {
        this.userType = userType;
        this.showLoading = showLoading;
        setupPage(context, page);
        show();
    }

    private void setupPage(Context context, int page) {
        View rootView;
        if (page == 1) {
            rootView = View.inflate(context, R.layout.gasdk_dialog_welcome1, null);
            TextView accountView = rootView.findViewById(R.id.tv_1);
            accountView.setText(context.getString(R.string.registered_success, DataManager.getUserData().getUserName()));
            rootView.findViewById(R.id.welcome1_button_1).setOnClickListener(this);
        } else {
            rootView = View.inflate(context, R.layout.gasdk_dialog_login, null);
            usernameInput = rootView.findViewById(R.id.login_username);
            passwordInput = rootView.findViewById(R.id.login_password);
            usernameListLayout = rootView.findViewById(R.id.login_edit_lin_3);
            usernameListView = rootView.findViewById(R.id.lv);
            passwordLayout = rootView.findViewById(R.id.login_edit_lin_2);
            loginButtonLayout = rootView.findViewById(R.id.login_lin);
            usernameAdapter = new UsernameAdapter(RatelGameTool.readStringArray("usernames", context), context);
            usernameListView.setAdapter(usernameAdapter);
            SessionFlags.listState = 1;

            rootView.findViewById(R.id.login_imagebutton_1).setOnClickListener(this);     //关闭
            rootView.findViewById(R.id.login_imagebutton_2).setOnClickListener(this);     //账号列表
            rootView.findViewById(R.id.login_button_1).setOnClickListener(this);          //登录
            rootView.findViewById(R.id.welcome_button_2).setOnClickListener(this);        //游客
            // Facebook, Google, register and forgot password work as on the user dialog's page 2
            rootView.findViewById(R.id.login_button_2).setOnClickListener(this);
            rootView.findViewById(R.id.login_button_4).setOnClickListener(this);
            rootView.findViewById(R.id.login_button_registered).setOnClickListener(this);
            rootView.findViewById(R.id.forgot2_imagebutton_1).setOnClickListener(this);
        }
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_imagebutton_1) {
            dismiss();
        } else if (v.getId() == R.id.login_imagebutton_2) {
            if (SessionFlags.listState == 1) {
                usernameListLayout.setVisibility(View.VISIBLE);
                SessionFlags.listState = 0;
            } else {
                usernameListLayout.setVisibility(View.GONE);
                SessionFlags.listState = 1;
            }
        } else if (v.getId() == R.id.login_button_1) {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                Toast.makeText(v.getContext(), R.string.username_or_pws_nil, Toast.LENGTH_SHORT).show();
            } else if (RatelGameTool.checkAccount(username, password) == 2) {
                Toast.makeText(v.getContext(), R.string.login_fail_username, Toast.LENGTH_SHORT).show();
            } else if (RatelGameTool.checkAccount(username, password) == 3) {
                Toast.makeText(v.getContext(), R.string.login_fail_password, Toast.LENGTH_SHORT).show();
            } else {
                RatelGameSDK.getLoginType().setValue(3);
                DataManager.getUserData().setUserName(username);
                DataManager.getUserData().setPassword(password);
                startRequest(v.getContext(), 1, "1");
            }
        } else if (v.getId() == R.id.welcome_button_2) {
            RatelGameSDK.getLoginType().setValue(3);
            request(v.getContext(), 3, "", "", "", true);
        } else if (v.getId() == R.id.welcome1_button_1) {
            accountLogin(v.getContext(), 1, userType, showLoading);
        } else {
            // register and forgot password open on the user dialog, which replaces this screen
            if (v.getId() == R.id.login_button_registered || v.getId() == R.id.forgot2_imagebutton_1) {
                dismiss();
            }
            userClickListener.onClick(v);
        }
    }

    public void accountLogin(Context context, int type, String userType) {
        accountLogin(context, type, userType, true);
    }

    /**
     * type 1 logs in with the username and password held in DataManager.getUserData() as
     * userType ("1" account, "0" guest); any other type, or a login after a logout, shows the
     * login screen.
     */
    public void accountLogin(Context context, int type, String userType, boolean showLoading) {
        LoginDialog.context = context;
        if (type == 1 && !loggedOut) {
            startRequest(context, 1, userType, showLoading);
        } else {
            showPage(context, 0);
        }
    }

    public void loginByThirdParty(String uid, String token, String loginCode) {
        loginByThirdParty(uid, token, loginCode, true);
    }

    /**
     * Logs in again with a saved third-party login; loginCode "11" Facebook, "12" Twitter, "13"
     * Google.
     */
    public void loginByThirdParty(String uid, String token, String loginCode, boolean showLoading) {
        if (loggedOut) {
            showPage(context, 0);
        } else {
            request(context, 1, uid, token, loginCode, showLoading);
        }
    }

    /**
     * Called when Facebook or Google sign-in has just succeeded.
     */
    public void thirdPartyLogin(String uid, String token, String loginCode) {
        request(context, 1, uid, token, loginCode, true);
    }

    public void startRequest(Context context, int who, String userType) {
        startRequest(context, who, userType, true);
    }

    /**
     * who 1 logs in, 2 registers, with the username and password held in
     * DataManager.getUserData().
     */
    private void startRequest(Context context, int who, String userType, boolean showLoading) {
        if (who == 2) {
            registerUsernameInput = RatelGameSDK.getUserDialog().getUsernameField();
            registerPasswordInput = RatelGameSDK.getUserDialog().getPasswordField();
        }
        request(context, who, DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), userType, showLoading);
    }

    /**
     * who 1 login (loginCode: "1" account, "0" guest, "11"-"13" third party), 2 register, 3
     * create a guest account. Runs on a worker thread like UserClickListener's requests.
     */
    private void request(Context context, final int who, final String username, final String password, final String loginCode, boolean showLoading) {
        LoginDialog.context = context;
        if (showLoading) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(context).create();
            loadingDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                RatelGameTool.requesting = true;
                while (RatelGameTool.requesting) {
                    MessageClient.requestLogin(username, password, who, loginCode, i);
                    i++;
                }
                sendResult(who);
            }
        }).start();
    }

    // LoginHandler's codes: login 100/101, register 203/202, guest account 204/101, network 404
    private void sendResult(int who) {
        int success = 100;
        int fail = 101;
        if (who == 2) {
            success = 203;
            fail = 202;
        } else if (who == 3) {
            success = 204;
        }
        if (MessageClient.getStatus() == 0) {
            handler.sendMessage(handler.obtainMessage(success, MessageClient.getMessage()));
        } else if (MessageClient.getStatus() == 404) {
            handler.sendMessage(handler.obtainMessage(404, context.getText(R.string.network_error).toString()));
        } else {
            handler.sendMessage(handler.obtainMessage(fail, MessageClient.getMessage()));
        }
    }
}
