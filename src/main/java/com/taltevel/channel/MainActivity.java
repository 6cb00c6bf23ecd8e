/*
 * Demo activity that drives the plugin layer through PluginInterface. onCreate routes the clicks
 * of five buttons to this activity, forwards the create hook and starts initialization. onClick
 * sends each button id to login, pay, user center, role and level reporting, or logout. The
 * lifecycle methods and onActivityResult each forward to the same PluginInterface instance, which
 * onCreate obtains before any of them can run. Every plugin callback here only logs, except a
 * successful login, which also stores the channel user id in uid.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brataren.ab.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private Button mLoginButton; 
	private Button mPayButton; 
	private Button mExitButton; 
	private Button mEnterGame; 
	private Button mLogout; 
    public boolean mRepeatCreate = false;
    private PluginInterface mPluginInterface;
	/**
	 * Channel user id from the last successful login; it stays null until onLoginSuccess runs.
	 */
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_qr);
        mLoginButton = this.findViewById(R.id.bt_login);
        mPayButton = this.findViewById(R.id.bt_pay);
        mExitButton = this.findViewById(R.id.bt_exit);
        mEnterGame = this.findViewById(R.id.bt_enterGame);
        mLogout = this.findViewById(R.id.bt_logout);
        mEnterGame.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        Logger.i("onCreate");
        // The lifecycle hook runs before TALTEVELInit, so the plugin has seen this activity before
        // init starts.
        mPluginInterface = PluginInterface.getInstance();
        mPluginInterface.onCreate(this);
        try {
			JSONObject json_ext = new JSONObject();
			json_ext.put("gameId","2269");
			String  str1 = "1", str2 = "1";
			Logger.d((str1 == str2) + "");
	        // InitParams is built with its no-argument constructor. The listener gets
	        // switch-account and logout events as well as init results, so it has to handle all
	        // five callbacks.
	        mPluginInterface.TALTEVELInit(this, new InitParams(), new Listener.InitListener() {
				
				@Override
				public void onSwitchAccountSuccess(AuthInfo authInfo) {
					Logger.i("onSwitchAccountSuccess: authInfo=" + authInfo);	
				}
				
				@Override
				public void onSwitchAccountFailed(String reason) {
					Logger.i("onSwitchAccountFailed: reason=" + reason);		
				}
				
				@Override
				public void onLogoutSuccess() {
					Logger.i("onLogoutSuccess");				
				}
				
				@Override
				public void onInitSuccess(InitInfo init) {
					Logger.i("onInitSuccess: init=" + init);					
				}
				
				@Override
				public void onInitFailed(String reason) {
					Logger.i("onInitFailed: reason=" + reason);						
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPluginInterface.onDestroy(this);
		Logger.i("onDestroy=====================");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause(this);
		Logger.i("onDestroy");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume(this);
		Logger.i("onResume");
	}

	@Override
	public void onClick(View v) {
		// Button ids are tested one at a time, and a click from an id that no branch matches is
		// ignored.
		if (v.getId() == R.id.bt_login) {
			JSONObject json_ext = new JSONObject();
			try {
				json_ext.put("loginType","QQ");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        // Login uses LoginParams of type COMMON, and only the success path changes state here,
	        // by keeping the channel user id.
	        mPluginInterface.TALTEVELLogin(this, new LoginParams(LoginParams.LoginType.COMMON), new Listener.LoginListener() {
     
				@Override
				public void onloginFailed(String reason) {
				    Logger.i("onloginFailed: reason=" + reason);											
				}
				
				@Override
				public void onLoginSuccess(AuthInfo login) {
					Logger.i("onLoginSuccess: login=" + login);
					uid = login.getChannelUserId();
				}
				
				@Override
				public void onLoginCancel() {
					Logger.i("onLoginCancel");											
				}
			});
		}else if (v.getId() == R.id.bt_pay) {
			// The whole pay request sits in a catch-all, so an exception from building PayParams
			// or starting pay is printed instead of escaping the click handler.
			try {
			PayParams payParams = new PayParams("0.99", "customInfo", "元宝",
						"phsah60", "60元宝","60");
			mPluginInterface.TALTEVELPay(this, payParams, new Listener.PayListener() {
				
				@Override
				public void onPaySuccess(PayInfo payInfo) {
					Logger.i("onPaySuccess: payInfo=" + payInfo);					
				}
				
				@Override
				public void onPayFailed(String reason) {
					Logger.i("onPayFailed: reason=" + reason);				
				}
				
				@Override
				public void onPayCancel() {
					Logger.i("onPayCancel");					
				}
			});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (v.getId() == R.id.bt_exit) {
		   // The exit button opens the user center with an empty string as its second argument.
		   mPluginInterface.TALTEVELUserCenter(this, "");
		}else if (v.getId() == R.id.bt_enterGame) {
			// Three reports run in this order: role creation, entering the game, then a level
			// update. The role id "12445" and name "aaa" are the same in all three.
			CreateRoleParams createRoleParams = new CreateRoleParams(
					"111111", "10006819", "223990", "凤凰", "12445", "aaa", 1L, "");
			mPluginInterface.TALTEVELCreateRole(createRoleParams);
			
			EnterGameParams enterGameParams = new EnterGameParams(
					"111111", "10006819", "223990", "凤凰", "12445", "aaa", 1, 132154L, 1);
			mPluginInterface.TALTEVELEnterGame(enterGameParams);
			
			RoleUpdateParams roleUpdateParams = new RoleUpdateParams(
					"12445", "aaa", 11, 11, "0");
			mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);
		}else if (v.getId() == R.id.bt_logout) {
			// Logout passes an empty string as its second argument, and its listener only logs on
			// success.
			mPluginInterface.TALTEVELLogout(this, "", new Listener.LogoutListener() {

				@Override
				public void onLogoutSuccess() {
					Logger.i("onLogoutSuccess");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the plugin receive results from screens it started from this activity.
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}
}
