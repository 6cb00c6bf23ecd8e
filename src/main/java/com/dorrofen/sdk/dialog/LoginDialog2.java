/*
 * Builds one of several account dialogs for the SDK (login, register, change password, upgrade and
 * bind, user centre, forgotten password, phone binding, code-based password reset, policy and
 * protocol notices), chosen by an integer type. The constructor takes its context from the SDK
 * config and calls setupView, which inflates the layout for that type, stores the views it needs
 * in shared fields, points every clickable view at the one clickListener and sets the content
 * view. Callers then read the input fields and buttons through the getters. A field that a type
 * does not set keeps its earlier value, which is null on a fresh instance. The back key is handled
 * by onKeyDown rather than by the normal cancel path.
 */
package com.dorrofen.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.social.LoginStorage;

public class LoginDialog2 extends Dialog implements DialogInterface {
    /**
     * One listener instance serves every clickable view of every type and also the policy link in
     * type 4; it receives only the clicked View, so that view is all it has to tell the controls
     * apart.
     */
    View.OnClickListener clickListener = new UserClickListener();
    //当前View
    private View rootView;                                       //root view
    /**
     * The type this dialog was last set up with; getDialogType() returns it.
     */
    private int dialogType;                                 //Dialog类型
    private int state = 0;

    /**
     * The primary button is set for types 2, 3, 4, 8, 9, 10, 11 and 14; for types 5 and 6 this
     * returns null on a fresh instance.
     */
    public Button getPrimaryButton() {
        return primaryButton;
    }

    private Button primaryButton;

    /**
     * Set only by types 9 (send code) and 11 (resend code); null for every other type on a fresh
     * instance.
     */
    public Button getSecondaryButton() {
        return secondaryButton;
    }

    private Button secondaryButton;
    private View closeButton;
    private TextView promptView;
    private TextView subtitleView;

    /**
     * Set only by types 3, 8 and 10: in types 3 and 10 it is clickable, while in type 8 it only
     * displays the current username.
     */
    public TextView getPromptView() {
        return promptView;
    }

    /**
     * Set only for types 2, 3, 6, 8, 9, 10 and 11.
     */
    public EditText getUsernameField() {
        return usernameField;
    }

    /**
     * Set for types 2, 3, 8, 9, 10 and 11; in type 9 this field holds the SMS verification code
     * rather than a password.
     */
    public EditText getPasswordField() {
        return passwordField;
    }

    /**
     * Set only for types 3, 8, 10 and 11.
     */
    public EditText getConfirmPasswordField() {
        return confirmPasswordField;
    }

    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;

    public LoginDialog2(int type) {
        // Both the superclass and setupView use the context held in the SDK config rather than one
        // passed by the caller, so that config must already hold a context before any dialog is
        // built.
        super(DataManager.getSdkConfig().getContext(), R.style.login_dialog);
        // The whole layout is built here in the constructor, before show() and onCreate run, so
        // the getters return the views as soon as the object exists.
        setupView(DataManager.getSdkConfig().getContext(), type);
    }

    public void attachContext(Context context) {
    }

    /**
     * show, onCreate, onStart and onStop only delegate to Dialog; no layout or state work happens
     * in them.
     */
    @Override
    public void show() {
        super.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public int getDialogType() {
        return dialogType;
    }

    /**
     * Returns null if the type matched no case in setupView.
     */
    public View getContentView() {
        return rootView;
    }

    //入口
    public void setupView(Context context, int type) {

        // The type is stored before the switch, so getDialogType reports even a type that matched
        // no case and built no view.
        this.dialogType = type;

        //设置布局

        switch (type) {

            //普通登录界面
            case 2: {
                // Type 2, the plain login form: account fields, a login button, Facebook and
                // Google buttons, forgot-password and register links, and a fan-page link.
                rootView = View.inflate(context, R.layout.gasdk_dialog_login_1, null);


                closeButton = rootView.findViewById(R.id.login_imagebutton_1);
                usernameField = rootView.findViewById(R.id.login_username);
                passwordField = rootView.findViewById(R.id.login_password);
                primaryButton = rootView.findViewById(R.id.login_button_1);
                ImageView facebookButton = rootView.findViewById(R.id.login_button_2);
                ImageView googleButton = rootView.findViewById(R.id.login_button_4);
                TextView fanPagesView = rootView.findViewById(R.id.tv_fan_pages);
                TextView emailView = rootView.findViewById(R.id.tv_email);

                View forgotPasswordButton = rootView.findViewById(R.id.forgot2_imagebutton_1);
                View registerButton = rootView.findViewById(R.id.login_button_registered);
                // A null support email is shown as an empty text.
                emailView.setText(SdkConfig.getEmail() == null ? "" : SdkConfig.getEmail());
                fanPagesView.setOnClickListener(clickListener);
                registerButton.setOnClickListener(clickListener);
                forgotPasswordButton.setOnClickListener(clickListener);
                closeButton.setOnClickListener(clickListener);             //关闭入口
                primaryButton.setOnClickListener(clickListener);           //登录入口
                facebookButton.setOnClickListener(clickListener);
                googleButton.setOnClickListener(clickListener);
                // Only outside touches are blocked here; the back key still reaches onKeyDown.
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);

            }
            break;
            case 3: {
                // Type 3, registration; it looks up the same view ids as the upgrade layout of
                // type 10, so both layouts must define them.
                rootView = View.inflate(context, R.layout.gasdk_dialog_registered_1, null);

                closeButton = rootView.findViewById(R.id.registered_imagebutton_1);
                promptView = rootView.findViewById(R.id.upgrade_tv_2);
                primaryButton = rootView.findViewById(R.id.registered_button_1);

                usernameField = rootView.findViewById(R.id.upgrade_username);      //用户帐号编辑框
                passwordField = rootView.findViewById(R.id.upgrade_password_1);
                confirmPasswordField = rootView.findViewById(R.id.upgrade_password_2);

                closeButton.setOnClickListener(clickListener);

                promptView.setOnClickListener(clickListener);
                primaryButton.setOnClickListener(clickListener);

                // setCancelable(false) stops Dialog's own back and outside-touch cancelling, but
                // the onKeyDown override still handles the back key and dismisses the SDK user
                // dialog.
                setCancelable(false);
                this.setContentView(rootView);
                break;
            }
            //修改密码
            case 8: {
                // Type 8, change password: the prompt shows the logged-in username and only the
                // close and primary buttons are wired.
                rootView = View.inflate(context, R.layout.gasdk_dialog_changepassword_1, null);

                closeButton = rootView.findViewById(R.id.change_imagebutton_1);
                promptView = rootView.findViewById(R.id.change_tv2);
                usernameField = rootView.findViewById(R.id.change_username);      //用户帐号编辑框
                passwordField = rootView.findViewById(R.id.change_password_1);
                confirmPasswordField = rootView.findViewById(R.id.change_password_2);
                primaryButton = rootView.findViewById(R.id.change_button_1);

                promptView.setText(DataManager.getSdkConfig().getUsername());

                closeButton.setOnClickListener(clickListener);

                primaryButton.setOnClickListener(clickListener);
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
            //升级绑定窗
            case 10: {


                // Type 10, upgrade and bind: like type 3, but it also fills subtitleView with the
                // current username.
                rootView = View.inflate(context, R.layout.gasdk_dialog_upgrade_1, null);

                closeButton = rootView.findViewById(R.id.upgrade_imagebutton_1);
                promptView = rootView.findViewById(R.id.upgrade_tv_2);
                subtitleView = rootView.findViewById(R.id.upgrade_tv2);
                primaryButton = rootView.findViewById(R.id.upgrade_button_1);

                usernameField = rootView.findViewById(R.id.upgrade_username);      //用户帐号编辑框
                passwordField = rootView.findViewById(R.id.upgrade_password_1);
                confirmPasswordField = rootView.findViewById(R.id.upgrade_password_2);

                subtitleView.setText(DataManager.getSdkConfig().getUsername());        //帐号文本说明

                closeButton.setOnClickListener(clickListener);           //关闭入口

                promptView.setOnClickListener(clickListener);
                primaryButton.setOnClickListener(clickListener);
                setCancelable(false);
                this.setContentView(rootView);

                break;
            }
            //个人中心
            case 5: {
                //初始化自定义Dialog界面
                rootView = View.inflate(context, R.layout.gasdk_dialog_usercenter_1, null);

                View thirdLoginLayout = rootView.findViewById(R.id.ll_third_login);
                Button upgradeButton = rootView.findViewById(R.id.user_button_7);
                Button changePasswordButton = rootView.findViewById(R.id.user_button_8);
                Button switchAccountButton = rootView.findViewById(R.id.user_button_9);
                ImageView facebookBindButton = rootView.findViewById(R.id.user_button_11);
                ImageView googleBindButton = rootView.findViewById(R.id.user_button_13);
                TextView accountView = rootView.findViewById(R.id.user_phone_1);
                TextView emailView = rootView.findViewById(R.id.tv_email);
                TextView fanPagesView = rootView.findViewById(R.id.tv_fan_pages);

                emailView.setText(SdkConfig.getEmail() == null ? "" : SdkConfig.getEmail());
                closeButton = rootView.findViewById(R.id.center_imagebutton_1);
                String account = DataManager.getSdkConfig().getUsername();
                // Logs the account name at error level each time this type is built.
                SdkLogger.logError("11111:" + account);

                accountView.setText(account);

                fanPagesView.setOnClickListener(clickListener);
                closeButton.setOnClickListener(clickListener);             //关闭入口
                upgradeButton.setOnClickListener(clickListener);              //升级绑定
                changePasswordButton.setOnClickListener(clickListener);
                switchAccountButton.setOnClickListener(clickListener);                //切换账号
                facebookBindButton.setOnClickListener(clickListener);
                googleBindButton.setOnClickListener(clickListener);
                rootView.findViewById(R.id.user_button_5).setOnClickListener(clickListener);    //注销
                rootView.findViewById(R.id.user_button_2).setOnClickListener(clickListener);    //绑定手机
                rootView.findViewById(R.id.user_button_6).setOnClickListener(clickListener);    //重置密码
                // When logged in, user type "1" hides the third-party area and the upgrade button,
                // and any other type hides change password. If getUserType returns null, equals
                // throws a NullPointerException here.
                if (RatelGameSDK.isLogin()) {
                    String userType = DataManager.getSdkConfig().getUserType();
                    if (userType.equals("1")) { //隐藏第三方登录和绑定账号按钮
                        thirdLoginLayout.setVisibility(View.GONE);
                        upgradeButton.setVisibility(View.GONE);
                    } else {
                        changePasswordButton.setVisibility(View.GONE);
                    }
                }

                // The stored login type is applied after the user-type rule and overrides it. An
                // empty value or "3" leaves the earlier result. "1", "2" or "4" hide all three
                // controls. Any other non-empty value hides change password and shows the
                // third-party area and upgrade again. For example, user type "1" with stored type
                // "5" first hides upgrade, then shows it again.
                LoginStorage loginStorage = new LoginStorage();
                String loginType = loginStorage.getLoginType(context);
                // 按保存的登录方式调整按钮的显示
                if (!TextUtils.isEmpty(loginType) && !"3".equals(loginType)) {
                    thirdLoginLayout.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.GONE);
                    changePasswordButton.setVisibility(View.GONE);


                    if (!"1".equals(loginType) && !"2".equals(loginType) && !"4".equals(loginType)) {
                        thirdLoginLayout.setVisibility(View.VISIBLE);
                        upgradeButton.setVisibility(View.VISIBLE);
                    }
                }

                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
            //忘记密码
            case 6: {
                //初始化自定义Dialog界面
                rootView = View.inflate(context, R.layout.gasdk_dialog_forgotpassword, null);
                // Type 6, forgotten password: only the account field, the close button and the
                // send-code button are set up; primaryButton is not assigned.
                closeButton = rootView.findViewById(R.id.forget_imagebutton_1);
                TextView emailView = rootView.findViewById(R.id.tv_email);
                emailView.setText(SdkConfig.getEmail() == null ? "" : SdkConfig.getEmail());
                usernameField = rootView.findViewById(R.id.login_username);
                closeButton.setOnClickListener(clickListener);             //关闭入口
                rootView.findViewById(R.id.forgot_button_2).setOnClickListener(clickListener);    //发送验证码
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
            //绑定手机
            case 9: {
                rootView = View.inflate(context, R.layout.gasdk_dialog_bindphone, null);

                closeButton = rootView.findViewById(R.id.bind_imagebutton_1);
                // In type 9 the username getter returns the phone-number field and the password
                // getter returns the code field.
                usernameField = rootView.findViewById(R.id.bind_phone);      //手机号编辑框
                passwordField = rootView.findViewById(R.id.bind_msg);        //验证码编辑框
                primaryButton = rootView.findViewById(R.id.bind_button_2);
                secondaryButton = rootView.findViewById(R.id.forgot_button_2);

                closeButton.setOnClickListener(clickListener);
                primaryButton.setOnClickListener(clickListener);           //绑定入口
                secondaryButton.setOnClickListener(clickListener);         //发送验证码
                // This button is wired but not stored in a field, so callers can reach it only
                // through the shared listener.
                rootView.findViewById(R.id.bind_button_1).setOnClickListener(clickListener);
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
            //验证码重置密码
            case 11: {
                rootView = View.inflate(context, R.layout.gasdk_dialog_forgotpassword_2, null);

                closeButton = rootView.findViewById(R.id.forgot2_imagebutton_1);
                // In type 11 the username getter returns the verification-code field, while the
                // two password fields hold the new password and its confirmation.
                usernameField = rootView.findViewById(R.id.forgot_username);      //验证码编辑框
                passwordField = rootView.findViewById(R.id.forgot_password_1);
                confirmPasswordField = rootView.findViewById(R.id.forgot_password_2);
                primaryButton = rootView.findViewById(R.id.forgot2_button_2);
                secondaryButton = rootView.findViewById(R.id.forgot2_button_1);

                closeButton.setOnClickListener(clickListener);
                primaryButton.setOnClickListener(clickListener);           //重置入口
                secondaryButton.setOnClickListener(clickListener);         //重发验证码
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }

            //通用确认协议界面
            case 14: {

                //初始化自定义Dialog界面
                rootView = View.inflate(context, R.layout.gasdk_dialog_policy, null);
                // Type 14, the general policy confirmation: only a close button and a confirm
                // button.
                closeButton = rootView.findViewById(R.id.policy_imagebutton_1);
                primaryButton = rootView.findViewById(R.id.policy_button_1);

                closeButton.setOnClickListener(clickListener);             //关闭入口
                primaryButton.setOnClickListener(clickListener);           //确认入口
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
            case 4: {

                //初始化自定义Dialog界面
                rootView = View.inflate(context, R.layout.gasdk_dialog_protocol, null);
                // Type 4, the protocol notice: a close button, a confirm button and a notice text
                // with a clickable policy link.
                closeButton = rootView.findViewById(R.id.protocol_imagebutton_1);
                primaryButton = rootView.findViewById(R.id.protocol_button_1);
                final TextView noticeText = rootView.findViewById(R.id.tv_notice);
                // Without LinkMovementMethod the TextView would not pass touches to the
                // ClickableSpan, and the link would do nothing.
                noticeText.setMovementMethod(LinkMovementMethod.getInstance());
                String policy = context.getResources().getString(R.string.policy);
                String noticePrefix = context.getResources().getString(R.string.notice_prefix);
                String noticeSuffix = context.getResources().getString(R.string.notice_suffix);

                SpannableString spanString = new SpannableString(policy);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in red without an underline, overriding the span's
                        // default link style.
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // Forwards the tap to the shared listener with noticeText as the view, so
                        // the listener sees this TextView and not the span.
                        clickListener.onClick(noticeText);
                    }
                };
                // The span covers the whole policy string, from 0 to its length. With
                // SPAN_EXCLUSIVE_EXCLUSIVE, text added at either edge does not extend it. Once
                // appended after a prefix of, say, 10 characters, an 8-character policy occupies
                // positions 10 to 18 of the builder.
                spanString.setSpan(clickableSpan, 0, policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The prefix and suffix stay plain text, so only the policy words respond to taps.
                spannableStringBuilder.append(noticePrefix).append(spanString).append(noticeSuffix);
                noticeText.setText(spannableStringBuilder);

                closeButton.setOnClickListener(clickListener);             //关闭入口
                primaryButton.setOnClickListener(clickListener);           //确认入口
                setCanceledOnTouchOutside(false);
                this.setContentView(rootView);
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled; auto-repeats from holding the key
        // are not, so one press leads to only one dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The switch has only a default branch, so every dialog type handles the back key the
            // same way.
            switch (getDialogType()) {
                default:
                    // Dismisses the dialog from RatelGameSDK.getUserDialog(), which need not be
                    // this instance. Returning true consumes the key.
                    RatelGameSDK.getUserDialog().dismiss();
                    return true;
            }
        }
        // Other keys, and repeated back events, go to Dialog's default handling.
        return super.onKeyDown(keyCode, event);
    }

}
