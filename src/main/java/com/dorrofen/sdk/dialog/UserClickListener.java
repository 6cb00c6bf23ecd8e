/*
 * Handles taps on the SDK's account dialogs by reading the view id, and either switches the shared
 * user dialog to another layout number or validates form input and starts a network operation.
 * Validated input is stored in DataManager's user data, and showDialogAndRun reads it back there:
 * it shows a loading dialog and runs one worker method on a new thread. Each worker method repeats
 * a MessageClient request while RatelGameTool.requesting stays true, then calls dispatchResult.
 * dispatchResult turns MessageClient's status into a numbered Message for the handler. The click
 * context field and the static dialog and flowStep are shared between the UI thread and these
 * worker threads.
 */
package com.dorrofen.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.MessageClient;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener instance serves many buttons across the different layouts of RatelGameSDK's user
 * dialog, so each branch below is chosen only by the clicked view's id.
 */
public class UserClickListener implements View.OnClickListener {

	/**
	 * Overwritten on every click and read later from worker threads in dispatchResult, so it
	 * always holds the context of the most recent click.
	 */
	private Context context;
	/**
	 * Static, so other classes can reach the loading dialog through getDialog; each
	 * showDialogAndRun call replaces it with a new instance.
	 */
	private static LoadingDialog dialog;
	/**
	 * Set to "3" before each verification-code request and read by other classes through
	 * getFlowStep; it stays null until the first such click.
	 */
	private static String flowStep;
	private boolean resetEnabled = true;

	/**
	 * Handler(Callback) binds to the Looper of the thread that builds this listener, so messages
	 * posted by worker threads are handled on that thread by MessageCallback.
	 */
	private Handler handler = new Handler(new MessageCallback());

	public static LoadingDialog getDialog() {
		return dialog;
	}

	public static String getFlowStep() {
		return flowStep;
	}

	@Override
	public void onClick(View v) {
		// Saved first because showDialogAndRun and dispatchResult use this context after onClick
		// returns.
		context = v.getContext();
		// Navigation branches like this one only pass a layout number to setupView and then call
		// show() again, so the same dialog object is reused for every screen.
		if (v.getId() == R.id.user_button_3 || v.getId() == R.id.user_button_8) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 8);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.user_button_9) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 2);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.login_button_1) {
			// The trimmed input is written to shared user data before validation, so
			// loginWithCredentials later reads it from there rather than from the fields.
			DataManager.getUserData().setUserName(RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim());
			DataManager.getUserData().setPassword(RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim());

			if (TextUtils.isEmpty(DataManager.getUserData().getUserName()) || TextUtils.isEmpty(DataManager.getUserData().getPassword())) {
				Toast.makeText(context, R.string.username_or_pws_nil, Toast.LENGTH_SHORT).show();
			} else {
				// The same number 3 goes both to the shared login type and to the "login"
				// analytics event, and each third-party login branch below follows this pattern
				// with its own number.
				RatelGameSDK.getLoginType().setValue(3);
				Map<String,Object> eventValues = new HashMap<String,Object>();
				eventValues.put("loginType", 3);
				RatelGameSDK.appsFlyerInternal("login", eventValues);
				showDialogAndRun(1, context);
			}
		} else if (v.getId() == R.id.tv_fan_pages) {
			// Nothing happens when no fan-page URL is configured; a failure to start the view
			// intent is only printed and does not reach the user.
			if (!TextUtils.isEmpty(SdkConfig.getFanPageUrl())) {
				RatelGameSDK.appsFlyerInternal("facebookFanPages", null);
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri fanPageUri = Uri.parse(SdkConfig.getFanPageUrl());
					intent.setData(fanPageUri);
					v.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.login_button_2) {
			RatelGameSDK.getLoginType().setValue(1);
			RatelGameSDK.setIsThirdLogin(true);
			Map<String,Object> eventValues = new HashMap<String,Object>();
			eventValues.put("loginType", 1);
			RatelGameSDK.appsFlyerInternal("login", eventValues);
			RatelGameSDK.getFbLogin().login();

		} else if (v.getId() == R.id.login_button_3) {
			RatelGameSDK.getLoginType().setValue(2);
			RatelGameSDK.setIsThirdLogin(true);
			Map<String,Object> eventValues = new HashMap<String,Object>();
			eventValues.put("loginType", 2);
			RatelGameSDK.appsFlyerInternal("login", eventValues);

		} else if (v.getId() == R.id.login_button_4){
			RatelGameSDK.getLoginType().setValue(4);
			RatelGameSDK.setIsThirdLogin(true);
			Map<String,Object> eventValues = new HashMap<String,Object>();
			eventValues.put("loginType", 4);
			RatelGameSDK.appsFlyerInternal("login", eventValues);
			RatelGameSDK.getGoogleLoginHelper().signIn();
		}else if (v.getId() == R.id.user_button_11){
			// Binding uses the same providers and login-type numbers as login, but sets the
			// third-party binding flag instead of the third-party login flag.
			RatelGameSDK.getLoginType().setValue(1);
			RatelGameSDK.setIsThirdBinding(true);
			RatelGameSDK.appsFlyerInternal("fbBind", null);
			RatelGameSDK.getFbLogin().login();
		}else if (v.getId() == R.id.user_button_12){
			RatelGameSDK.getLoginType().setValue(2);
			RatelGameSDK.setIsThirdBinding(true);
			RatelGameSDK.appsFlyerInternal("twitterBind", null);
		}else if (v.getId() == R.id.user_button_13){
			RatelGameSDK.getLoginType().setValue(4);
			RatelGameSDK.setIsThirdBinding(true);
			RatelGameSDK.appsFlyerInternal("googleBind", null);
			RatelGameSDK.getGoogleLoginHelper().signIn();
		} else if (v.getId() == R.id.user_button_4) {
			RatelGameSDK.appsFlyerInternal("forgetPasswordPage", null);
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 6);
			RatelGameSDK.getUserDialog().show();
			resetEnabled = false;

		} else if (v.getId() == R.id.user_button_2) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 9);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.user_button_1 || v.getId() == R.id.user_button_7) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 10);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.user_button_5) {
			RatelGameSDK.logoutA(context);
			RatelGameSDK.setLogoutResult();
			RatelGameSDK.getUserDialog().dismiss();

		} else if (v.getId() == R.id.user_button_6) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 11);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.forgot_button_2) {
			// Mode "2" and flowStep "3" are stored before the send-code worker starts, so they are
			// already set when its request runs.
			String username = RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim();
			DataManager.getUserData().setUserName(username);
			DataManager.getSdkConfig().setMode("2");
			flowStep = "3";
			showDialogAndRun(5, context);

		} else if (v.getId() == R.id.forgot2_button_1) {
			// Re-sends the code with the username already held in user data and shows a tip over
			// the dialog's content view straight away, without waiting for the request's result.
			flowStep = "3";
			showDialogAndRun(5, context);
			RatelGameTool.showTip(context, context.getText(R.string.text_forgot_8).toString().trim(), 115, RatelGameSDK.getUserDialog().getContentView());

		} else if (v.getId() == R.id.forgot2_button_2) {
			// On this screen the verification code is read from the dialog's username field, and
			// the new password and its confirmation from the other two fields.
			String code = RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim();
			String password = RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim();
			String confirmPassword = RatelGameSDK.getUserDialog().getConfirmPasswordField().getText().toString().trim();

			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(v.getContext(), R.string.msg_or_pws_nil, Toast.LENGTH_SHORT).show();
			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(v.getContext(), R.string.password_isfail, Toast.LENGTH_SHORT).show();
				RatelGameSDK.getUserDialog().getPasswordField().setText("");
				RatelGameSDK.getUserDialog().getConfirmPasswordField().setText("");
			} else {
				DataManager.getUserData().setMsgCode(code);
				DataManager.getUserData().setPassword(password);
				showDialogAndRun(6, context);
			}

		} else if (v.getId() == R.id.change_button_1) {
			String username = RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim();
			String password = RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim();
			String confirmPassword = RatelGameSDK.getUserDialog().getConfirmPasswordField().getText().toString().trim();

			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
				Toast.makeText(v.getContext(), R.string.pws_or_newpws_nil, Toast.LENGTH_SHORT).show();
			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(v.getContext(), R.string.password_isfail, Toast.LENGTH_SHORT).show();
				RatelGameSDK.getUserDialog().getPasswordField().setText("");
				RatelGameSDK.getUserDialog().getConfirmPasswordField().setText("");
			} else {
				DataManager.getUserData().setUserName(username);
				DataManager.getUserData().setPassword(password);
				RatelGameSDK.appsFlyerInternal("changePassword", null);
				showDialogAndRun(7, context);
			}

		} else if (v.getId() == R.id.bind_button_1) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 10);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.bind_button_2) {
			// Here the code comes from the password field and is checked for format with
			// RatelGameTool.checkMsg before anything is stored or sent.
			String code = RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim();
			SdkLogger.logError("msg---->" + code);

			if (code.isEmpty()) {
				Toast.makeText(v.getContext(), R.string.msg_nil, Toast.LENGTH_SHORT).show();
			} else if (!RatelGameTool.checkMsg(code)) {
				Toast.makeText(v.getContext(), R.string.msg_fail, Toast.LENGTH_SHORT).show();
			} else {
				DataManager.getUserData().setMsgCode(code);
				showDialogAndRun(8, context);
			}

		} else if (v.getId() == R.id.upgrade_tv_2) {
			// Records whether the user reached the policy page from dialog type 3, so the protocol
			// back buttons below can return to type 3 instead of type 10.
			if (RatelGameSDK.getUserDialog().getDialogType() == 3) {
				RatelGameSDK.setIsRegister(true);
			} else {
				RatelGameSDK.setIsRegister(false);
			}
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 4);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.protocol_imagebutton_1 || v.getId() == R.id.protocol_button_1) {
			if (RatelGameSDK.isRegister()) {
				RatelGameSDK.getUserDialog().setupView(v.getContext(), 3);
			} else {
				RatelGameSDK.getUserDialog().setupView(v.getContext(), 10);
			}
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.tv_notice) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 14);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.policy_button_1 || v.getId() == R.id.policy_imagebutton_1) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 4);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.upgrade_button_1) {
			String username = RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim();
			String password = RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim();
			String confirmPassword = RatelGameSDK.getUserDialog().getConfirmPasswordField().getText().toString().trim();

			if (username.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
				Toast.makeText(v.getContext(), R.string.username_or_pws_nil, Toast.LENGTH_SHORT).show();
			} else if (!password.equals(confirmPassword)) {
				Toast.makeText(v.getContext(), R.string.password_isfail, Toast.LENGTH_SHORT).show();
				RatelGameSDK.getUserDialog().getPasswordField().setText("");
				RatelGameSDK.getUserDialog().getConfirmPasswordField().setText("");
			} else {
				DataManager.getUserData().setUserName(username);
				DataManager.getUserData().setPassword(password);
				RatelGameSDK.appsFlyerInternal("registerUpdate", null);
				showDialogAndRun(9, context);
			}

		} else if (v.getId() == R.id.registered_button_1) {
			// All three values are stored before validation. Unlike the other forms, a valid
			// registration goes to LoginDialog.startRequest and does not use showDialogAndRun.
			DataManager.getUserData().setUserName(RatelGameSDK.getUserDialog().getUsernameField().getText().toString().trim());
			DataManager.getUserData().setPassword(RatelGameSDK.getUserDialog().getPasswordField().getText().toString().trim());
			DataManager.getUserData().setConfirmPassword(RatelGameSDK.getUserDialog().getConfirmPasswordField().getText().toString().trim());
			if (TextUtils.isEmpty(DataManager.getUserData().getUserName()) || TextUtils.isEmpty(DataManager.getUserData().getPassword())
					|| TextUtils.isEmpty(DataManager.getUserData().getConfirmPassword())) {
				Toast.makeText(v.getContext(), R.string.username_or_pws_nil, Toast.LENGTH_SHORT).show();
			} else if (!DataManager.getUserData().getPassword().equals(DataManager.getUserData().getConfirmPassword())) {
				Toast.makeText(v.getContext(), R.string.password_isfail, Toast.LENGTH_SHORT).show();
				RatelGameSDK.getUserDialog().getPasswordField().setText("");
				RatelGameSDK.getUserDialog().getConfirmPasswordField().setText("");
			} else {
				RatelGameSDK.appsFlyerInternal("register", null);
				LoginDialog.getInstance().startRequest(v.getContext(), 2, "");
			}

		} else if (v.getId() == R.id.login_button_registered) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 3);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.forget_imagebutton_1 || v.getId() == R.id.registered_imagebutton_1) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 2);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.forgot2_imagebutton_1) {
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 6);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.change_imagebutton_1 || v.getId() == R.id.paydata_imagebutton_1
				|| v.getId() == R.id.bind_imagebutton_1 || v.getId() == R.id.upgrade_imagebutton_1
				|| v.getId() == R.id.login_imagebutton_1) {
			// The back buttons of several pages share one branch and all return to layout 5.
			RatelGameSDK.getUserDialog().setupView(v.getContext(), 5);
			RatelGameSDK.getUserDialog().show();

		} else if (v.getId() == R.id.center_imagebutton_1) {
			RatelGameSDK.getUserDialog().dismiss();
		}
	}

	/**
	 * Only who values 1 and 4 to 9 map to a worker; any other value still shows the loading dialog
	 * but starts no thread.
	 */
	protected void showDialogAndRun(int who, Context context) {
		Runnable r = null;

		if (who == 4) {
			r = new Runnable() {
				@Override
				public void run() {
					startAuthMethod(context);
				}
			};
		} else if (who == 5) {
			r = new Runnable() {
				@Override
				public void run() {
					sendSmsCode(context);
				}
			};
		} else if (who == 6) {
			r = new Runnable() {
				@Override
				public void run() {
					resetPassword(context);
				}
			};
		} else if (who == 7) {
			r = new Runnable() {
				@Override
				public void run() {
					changePassword(context);
				}
			};
		} else if (who == 8) {
			r = new Runnable() {
				@Override
				public void run() {
					bindPhone(context);
				}
			};
		} else if (who == 9) {
			r = new Runnable() {
				@Override
				public void run() {
					visitorUpdate(context);
				}
			};
		} else if (who == 1) {
			r = new Runnable() {
				@Override
				public void run() {
					loginWithCredentials(DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), context, "1");
				}
			};
		}

		// The dialog is created and shown on the calling thread before the worker starts, and it
		// is stored in the static field.
		dialog = new LoadingDialog.LoadingDialogBuilder(context).create();
		dialog.show();
		if (r != null) {
			// Each call starts a new thread, so two quick taps can run two workers at once, and
			// both share RatelGameTool.requesting.
			new Thread(r).start();
		}
	}


	/**
	 * Runs on a worker thread. An empty username, or a username that checkAccount rates 2, posts
	 * message 0 with an error text and sends no request.
	 */
	protected void startAuthMethod(Context context) {
		SdkLogger.logDebug("startAuthMethod: start");
		String username = DataManager.getUserData().getUserName();
		if (username.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(0, context.getText(R.string.username_nil)));
		} else if (RatelGameTool.checkAccount(username, "") == 2) {
			handler.sendMessage(handler.obtainMessage(0, context.getText(R.string.login_fail_username)));
		} else {
			SdkLogger.logDebug("startAuthMethod: http get start");
			int i=0;
			// repeat the request until RatelGameTool clears the flag
			RatelGameTool.requesting = true;
			// The attempt counter i starts at 0 and goes up by one each pass; only after the flag
			// turns false does the result go to dispatchResult with 4.
			while (RatelGameTool.requesting) {
				SdkLogger.logDebug("startAuthMethod: i="+i);
				MessageClient.request(username, "", 4, "getAuthMethod", i);
				i++;
			}
			SdkLogger.logDebug("startAuthMethod, clickGet");
			dispatchResult(4);
		}
	}


	/**
	 * Sends a verification-code request for the stored username with no local checks, repeating
	 * while the shared flag stays true, and then reports its result under who 5.
	 */
	protected void sendSmsCode(Context context) {
		int i = 0;
		RatelGameTool.requesting = true;
		while (RatelGameTool.requesting) {
			MessageClient.request(DataManager.getUserData().getUserName(), "", 5, "sendMsg", i);
			i++;
		}
		dispatchResult(5);
	}

	/**
	 * checkAccount result 1 sends the login request; 2 and 3 post message 101 with a username or
	 * password error text; any other result posts no message.
	 */
	private void loginWithCredentials(String username, String password, Context context, String callName) {
		switch (RatelGameTool.checkAccount(username, password)) {
		case 1:
			int i = 0;
			RatelGameTool.requesting = true;
			while (RatelGameTool.requesting) {
				MessageClient.requestLogin(username, password, 1, callName, i);
				i++;
			}
			dispatchResult(1);
			break;
		case 2:
			handler.sendMessage(handler.obtainMessage(101, context.getText(R.string.login_fail_username)));
			break;
		case 3:
			handler.sendMessage(handler.obtainMessage(101, context.getText(R.string.login_fail_password)));
			break;
		}
	}

	/**
	 * Two local checks come before the request. A code that fails checkMsg posts 211 with
	 * msg_fail, and a checkAccount result of 3 posts 211 with a password error. Both use the
	 * failure code that dispatchResult would use for who 6.
	 */
	protected void resetPassword(Context context) {
		String code = DataManager.getUserData().getMsgCode();
		String username = DataManager.getUserData().getUserName();
		String password = DataManager.getUserData().getPassword();
		if (RatelGameTool.checkMsg(code)) {
			if (RatelGameTool.checkAccount(username, password) != 3) {
				int i = 0;
				RatelGameTool.requesting = true;
				while (RatelGameTool.requesting) {
					MessageClient.request(username, password, 6, "resetPassword", i);
					i++;
				}
				dispatchResult(6);
			} else {
				handler.sendMessage(handler.obtainMessage(211, context.getText(R.string.login_fail_password)));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(211, context.getText(R.string.msg_fail)));
		}
	}

	protected void changePassword(Context context) {
		// checkAccount gets the stored username as both its arguments, then the stored password as
		// both; a result of 3 from either call posts message 213.
		if (RatelGameTool.checkAccount(DataManager.getUserData().getUserName(), DataManager.getUserData().getUserName()) == 3 || RatelGameTool.checkAccount(DataManager.getUserData().getPassword(), DataManager.getUserData().getPassword()) == 3) {
			handler.sendMessage(handler.obtainMessage(213, context.getText(R.string.login_fail_password)));
		} else if (DataManager.getUserData().getUserName().equals(DataManager.getUserData().getPassword())) {
			handler.sendMessage(handler.obtainMessage(213, context.getText(R.string.text_change_8)));
		} else {
			int i = 0;
			RatelGameTool.requesting = true;
			while (RatelGameTool.requesting) {
				MessageClient.request(DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), 7, "changePassword", i);
				i++;
			}
			dispatchResult(7);
		}
	}

	/**
	 * Sends the account from the SDK config, not the stored user name. The verification code was
	 * saved in user data by the bind button before this runs.
	 */
	protected void bindPhone(Context context) {
		int i = 0;
		RatelGameTool.requesting = true;
		while (RatelGameTool.requesting) {
			MessageClient.request(DataManager.getSdkConfig().getAccount(), "", 8, "bindPhone", i);
			i++;
		}
		dispatchResult(8);
	}

	/**
	 * Follows the same checkAccount split as loginWithCredentials, except that any result other
	 * than 1, 2 or 3 also posts message 217 with the username error text.
	 */
	protected void visitorUpdate(Context context) {
		switch (RatelGameTool.checkAccount(DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword())) {
		case 1:
			int i = 0;
			RatelGameTool.requesting = true;
			while (RatelGameTool.requesting) {
				MessageClient.request(DataManager.getUserData().getUserName(), DataManager.getUserData().getPassword(), 9, "visitorUpdate", i);
				i++;
			}
			dispatchResult(9);
			break;
		case 2:
			handler.sendMessage(handler.obtainMessage(217, context.getText(R.string.login_fail_username)));
			break;
		case 3:
			handler.sendMessage(handler.obtainMessage(217, context.getText(R.string.login_fail_password)));
			break;
		default:
			handler.sendMessage(handler.obtainMessage(217, context.getText(R.string.login_fail_username)));
			break;
		}
	}

	// maps the request type to its success and failure message codes and posts the result
	protected void dispatchResult(int who) {
		// A who value outside the table leaves both codes at 0, so every outcome except 404 is
		// posted as message 0.
		int success = 0;
		int fail = 0;

		// Each success code is one less than its failure code, e.g. who 7 gives 212 and 213.
		if (who == 4) {
			success = 206;
			fail = 207;
		} else if (who == 5) {
			success = 208;
			fail = 209;
		} else if (who == 6) {
			success = 210;
			fail = 211;
		} else if (who == 7) {
			success = 212;
			fail = 213;
		} else if (who == 8) {
			success = 214;
			fail = 215;
		}  else if (who == 9) {
			success = 216;
			fail = 217;
		}  else if (who == 1) {
			success = 100;
			fail = 101;
		}

		// Status is read after the request loop has finished. With who 6, status 0 posts 210 with
		// MessageClient's message, 404 posts 404 with the network error text, and any other
		// status, such as 500, posts 211 with MessageClient's message.
		if (MessageClient.getStatus() == 0) {
			SdkLogger.logDebug("clickGet: GetMessage.getStatus() = SUCCESS");
			Message msg = handler.obtainMessage(success, MessageClient.getMessage());
			handler.sendMessage(msg);
		} else if (MessageClient.getStatus() == 404) {
			SdkLogger.logDebug("clickGet: GetMessage.getStatus() = NETWORK_ERROR");
			// The network-error message reuses 404 itself as its code, and it takes its text from
			// the context field set by the latest click, not from a parameter.
			Message msg = handler.obtainMessage(MessageClient.getStatus(), context.getText(R.string.network_error));
			handler.sendMessage(msg);
		} else {
			SdkLogger.logDebug("clickGet: GetMessage.getStatus()="+MessageClient.getStatus());
			Message msg = handler.obtainMessage(fail, MessageClient.getMessage());
			handler.sendMessage(msg);
		}
	}
}
