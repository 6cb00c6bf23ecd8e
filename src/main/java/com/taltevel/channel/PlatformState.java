/*
 * Singleton that connects the plugin listeners to RatelGameSDK. init reads channel settings from
 * manifest metadata and initializes the SDK. Login and account-switch results are checked against
 * a server at login_url before listeners hear of them. Pay first asks a pre-pay server for an
 * order id, then starts RatelGameSDK.pay through a main-looper Handler. init has to run first,
 * because it sets mActivity, mInitListener and appId, which later callbacks, server requests and
 * the pay handler read. Most entry points post their work to the activity's UI thread, and the
 * lifecycle methods forward straight to the SDK.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dorrofen.sdk.minterface.RatelGameResult;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.PrePayInfoWithAiwan;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.LoginInfo;
import com.taltevel.helper.utils.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
    /**
     * Result field of the latest pre-pay response. It is reset to null each time a response is
     * handled and stays null when the response itself is null.
     */
    public String code;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static PlatformState instance;
    /**
     * Set by init; the pay handler and the toasts from server authentication both use it.
     */
    public Activity mActivity;
    /**
     * Replaced on each init call. SDK logout and account-switch callbacks read whichever listener
     * is current when they fire.
     */
    private Listener.InitListener mInitListener;
    /**
     * Replaced on each login call; the first-login callback reads it when it fires.
     */
    private Listener.LoginListener mLoginListener;
    /**
     * Replaced on each payWithJava call, so pay results go to the most recent caller's listener.
     */
    private Listener.PayListener mPayListener;
    
    private String appId;
    private String appKey;
    private String appSecret;
    /**
     * When true, appId, appKey and appSecret are read from the keys ending in _test.
     */
    private boolean isDebug;
    private String paypalClientId;
    private String twitterSecret;
    private String twitterKey;
    private String appsflyerDevKey;
    private String googleAuthId;
    
	public static PlatformState getInstance() {
		if (instance == null) {
			instance = new PlatformState();
		}
		return instance;
	}
	private void initParams(Activity activity) {
		// Boolean.valueOf returns true only for "true", ignoring case, so a missing or any other
		// value selects the live keys.
		isDebug = Boolean.valueOf(Helper.getMeteDataByKey(activity, "isDebug"));
		if (isDebug) {
			Logger.d("***************读取测试环境参数******************");
			appId = Helper.getMeteDataByKey(activity, "appId_test");
			appKey = Helper.getMeteDataByKey(activity, "appKey_test");
			appSecret = Helper.getMeteDataByKey(activity, "appSecret_test");
		} else {
			Logger.d("***************读取正式环境参数******************");
			appId = Helper.getMeteDataByKey(activity, "appId");
			appKey = Helper.getMeteDataByKey(activity, "appKey");
			appSecret = Helper.getMeteDataByKey(activity, "appSecret");
		}
		// These keys are read the same way in both modes.
		paypalClientId=Helper.getMeteDataByKey(activity, "paypalClientId");
		twitterSecret=Helper.getMeteDataByKey(activity, "twitterSecret");
		twitterKey=Helper.getMeteDataByKey(activity, "twitterKey");
		appsflyerDevKey=Helper.getMeteDataByKey(activity, "appsflyerDevKey");
		googleAuthId=Helper.getMeteDataByKey(activity, "googleAuthId");
		Logger.d("appId=" + appId);
		// Keys and secrets are logged only as *** or null, not as their values.
		Logger.d("appKey=" + (appKey == null ? "null" : "***"));
		Logger.d("appSecret=" + (appSecret == null ? "null" : "***"));
		Logger.d("paypalClientId=" + paypalClientId);
		Logger.d("twitterSecret=" + (twitterSecret == null ? "null" : "***"));
		Logger.d("twitterKey=" + twitterKey);
		Logger.d("appsflyerDevKey=" + appsflyerDevKey);
		Logger.d("googleAuthId=" + googleAuthId);
	}

	
	public void init(final Activity activity, Listener.InitListener listener) {
		// Work is posted to the UI thread, so init returns before the SDK is set up and the
		// listener is called later.
		activity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				Logger.i("lk init...");
				mActivity = activity;
				mInitListener=listener;
				initParams(activity);
				
				// This logout callback reports to the init listener; the one registered in logout
				// reports to that caller's LogoutListener.
				RatelGameSDK.init(activity, activity, appId, appKey, paypalClientId, isDebug, twitterKey, twitterSecret, appsflyerDevKey, googleAuthId, new RatelGameSDK.initCallback() {
					
					@Override
					public void initSuccess() {
						Logger.d("init success");
						InitInfo init = new InitInfo(false, false);
						mInitListener.onInitSuccess(init);
					}
					
					@Override
					public void initFail() {
						Logger.d(" lk initFail");
					}
				}, new RatelGameSDK.logoutCallback() {
					
					@Override
					public void logoutSuccess() {
						mInitListener.onLogoutSuccess();
						Logger.d("lk logoutSuccess");
					}
				});
			}
		});
	}
    // 登陆
	public void login(final Activity activity, Listener.LoginListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				mLoginListener=listener;
				Logger.i("lk login...");
				// First logins and account switches both arrive here. A first login goes on to
				// loginAuth with mLoginListener, and a switch goes on to switchAuth with the init
				// listener.
				RatelGameSDK.login(activity, new RatelGameSDK.loginCallback() {
					
					@Override
					public void loginSuccess(RatelGameResult result) {
						Logger.d("lk loginSuccess ");
						Logger.d("isLogin:" +result.isLogin()+",loginType:"+result.getLoginType() + ",userid=" +result.getUserId() + ",token=" + (result.getToken() == null ? "null" : "***"));
						// The SDK token and appId are packed as tokenid and appid for the server
						// check.
						JSONObject js=new JSONObject();
						try {
							js.put("tokenid",result.getToken());
							js.put("appid", appId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loginAuth(activity,result.getUserId(), js, mLoginListener);
					}
					
					@Override
					public void switchAccountSuccess(RatelGameResult result) {
						Logger.d("lk switchAccountSuccess ");
						Logger.d("isLogin:" +result.isLogin()+",loginType:"+result.getLoginType() + ",userid=" +result.getUserId() + ",token=" + (result.getToken() == null ? "null" : "***"));
						JSONObject js=new JSONObject();
						try {
							js.put("tokenid",result.getToken());
							js.put("appid", appId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						switchAuth(activity,result.getUserId(), js, mInitListener);
						
					}
					
					@Override
					public void switchAccountFail(String message) {
						Logger.d("lk switchAccountFail ="+message);
						mInitListener.onSwitchAccountFailed(message);
					}
					
					@Override
					public void loginFail(String message) {
						Logger.d("lk loginFail ="+message);
						listener.onloginFailed(message);
					}
				});
			}
		});
	}
	
	public void createRole() {
		// These role events only send named tracking events. updatelevel appends User.roleLevel,
		// so level 11 gives "level11".
		RatelGameSDK.appsFlyerInternal("tutorialCompletion", null);
	}
	
	public void enterGame() {
		RatelGameSDK.appsFlyerInternal("enterGame", null);
	}
	
	public void updatelevel() {
		RatelGameSDK.appsFlyerInternal("level" +User.roleLevel, null);
	}
	
	public void userCenter() {
		RatelGameSDK.userCenter();
	}
	
	/**
	 * Payment has two stages: the pre-pay server returns an order id, then mHandler starts the SDK
	 * purchase with it.
	 */
	public void payWithJava(final Activity activity, PayParams payParams, Listener.PayListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				Logger.d("lk pay ...");
				mPayListener=listener;
				final PrePayInfoWithAiwan prePayInfo = new PrePayInfoWithAiwan(activity, 
						payParams.getProductId(), payParams.getProductName(), 
						payParams.getProductDesc(), payParams.getAmount(), payParams.getGoodsNum(), 
						"MD5", payParams.getAttach(), "");
				// The pre-pay request body comes from getPrePayInfo, and its URL is looked up
				// under the key pre_pay_url.
				HashMap<String, String> payMap = prePayInfo.getPrePayInfo();
				final String prePayUrl = prePayInfo.getPrePayUrl("pre_pay_url");
				Logger.d("prePayUrl : " + prePayUrl);
				Helper.prePayRequestWithJava(prePayUrl, payMap, new Helper.PrePayWithJavaListener() {
					@Override
					public void onPrePayFinish(String result) {
						String orderId = null;
						code = null;
						// A null result leaves orderId and code null. Text that fails to parse
						// leaves js empty, so optString gives "". Either way code is not "1" and
						// the error toast is shown.
						if (result != null) {
							JSONObject js = new JSONObject();
							try {
								js = new JSONObject(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							orderId = js.optString("payMentId");
							code = js.optString("result");
						}
						Logger.d("code  : " + code);
						if ("1".equalsIgnoreCase(code)) {
							Bundle bundle=new Bundle();
							// The message goes through mHandler so that RatelGameSDK.pay runs on
							// the main looper, whatever thread calls onPrePayFinish. PayParams
							// must be Parcelable to go into the bundle.
							bundle.putParcelable("payParams", payParams);
							bundle.putString("orderId", orderId);
							Message msg=mHandler.obtainMessage();
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							showToast(activity, "预支付服务器返回错误:" + code);
						}
					}
				});
			}
		});
	}
	
	public void logout(final Activity activity, Listener.LogoutListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.d("lk logout...");
				// The SDK's logout success is reported to the listener passed to this call, not to
				// the init listener.
				RatelGameSDK.logout(activity, activity, new RatelGameSDK.logoutCallback() {
					
					@Override
					public void logoutSuccess() {
						Logger.d("lk logoutSuccess...");
						listener.onLogoutSuccess();
					}
				});
			}
		});
	}
	
	public void exit(final Activity activity, Listener.ExitListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.d("lk exit...");
			}
		});
	}
	
	
	/**
	 * Bound to the main looper. Every message it handles is treated as a pay request carrying
	 * payParams and orderId.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			Logger.d("start pay...");
			Bundle bundlePay = msg.getData();
			final String orderId=bundlePay.getString("orderId");
			final PayParams lkPayParams = (PayParams) bundlePay.get("payParams");
			Logger.d("cpOderId="+orderId);
				// The amount string becomes hundredths as a float and is sent as text, so "2.5" is
				// sent as "250.0". An amount that is not numeric throws NumberFormatException.
				RatelGameSDK.pay(mActivity, mActivity, appId, lkPayParams.getProductName(),
					(Float.valueOf(lkPayParams.getAmount()) * 100) + "", 
					orderId, lkPayParams.getProductDesc(), lkPayParams.getProductId(), 
					lkPayParams.getAttach(), new RatelGameSDK.payCallback() {
						
						@Override
						public void payFail(String message) {
							mPayListener.onPayFailed(message);
						}
						
						@Override
						public void paySuccess(String trade_id,String purchaseData) {
							// The reported PayInfo uses the original amount string, the product id
							// and the pre-pay order id, not the SDK trade_id.
							mPayListener.onPaySuccess(new PayInfo(lkPayParams.getAmount(), lkPayParams.getProductId(), orderId));
						}
						
						@Override
						public void payCancel(String message) {
							mPayListener.onPayCancel();
						}
				});
		};
	};
	
	/**
	 * Checks the SDK login with the server at login_url. Success needs ret_status 1, and the
	 * listener gets the server's token and userId, not the SDK user id passed in.
	 */
	private void loginAuth(Context context,String uid, JSONObject data, final Listener.LoginListener listener) {
	    if (listener == null) {
			Logger.d("LoginListener is null");
		}else{
			final String loginUrl = Helper.getPrePayUrl(context, "login_url");
			Logger.d("loginUrl=" + loginUrl);
			LoginInfo loginInfo = new LoginInfo(context,appId, uid, data);
			HashMap<String, String> loginMap = loginInfo.getLoginInfo();
			Helper.LoginAuth(loginUrl, loginMap,new Helper.LoginAuthListener() {
				
				@Override
				public void onloginFailed(String reason) {
					showToast(mActivity,"二次认证服务器返回错误 reason"+reason);
					Logger.d("LOGIN_FAIL:reason="+ reason);
					listener.onloginFailed("loginAuth  is fail");
					// A server failure is also passed to PluginInterface.notifyLoginFailed; the
					// ret_status failure branch below does not do this.
					PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
				}
				
				@Override
				public void onLoginSuccess(String login) {
					JSONObject json = new JSONObject();
					try {
							json = new JSONObject(login);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					// optInt returns 0 for a missing field or an unparsed body, so both of those
					// cases take the failure branch.
					Integer ret_status = json.optInt("ret_status");
						if (ret_status == 1) {
							JSONObject dataJson = json.optJSONObject("data");
							String token = dataJson.optString("token");
							String uid = dataJson.optString("userId");
							AuthInfo authInfo = new AuthInfo(uid, token);
							if (listener != null) {
								listener.onLoginSuccess(authInfo);
								Logger.d("authInfo:" +authInfo.toString());
							}
						} else {
							showToast(mActivity,"二次认证服务器返回错误 ret status:" + ret_status);
							Logger.d("LOGIN_FAIL:ret_status="+ ret_status);
							listener.onloginFailed("loginAuth  is fail");
						}
				}
			});
		}
	}
	
	/**
	 * Makes the same server check as loginAuth, but reports to the init listener's switch-account
	 * callbacks and never calls notifyLoginFailed.
	 */
	private void switchAuth(Context context, String uid, JSONObject data,final Listener.InitListener listener) {
		if (listener == null) {
			Logger.d("mInitListener is null");
		}else{
			final String loginUrl = Helper.getPrePayUrl(context, "login_url");
			Logger.d("loginUrl=" + loginUrl);
			LoginInfo loginInfo = new LoginInfo(context,appId, uid, data);
			HashMap<String, String> loginMap = loginInfo.getLoginInfo();
			Helper.LoginAuth(loginUrl, loginMap,new Helper.LoginAuthListener() {
				
				@Override
				public void onloginFailed(String reason) {
					showToast(mActivity,"二次认证服务器返回错误 reason"+reason);
					Logger.d("LOGIN_FAIL:reason="+ reason);
					listener.onSwitchAccountFailed("onSwitchAccountFailed...");
				}
				
				@Override
				public void onLoginSuccess(String login) {
					JSONObject json = new JSONObject();
					try {
							json = new JSONObject(login);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Integer ret_status = json.optInt("ret_status");
						if (ret_status == 1) {
							JSONObject dataJson = json.optJSONObject("data");
							String token = dataJson.optString("token");
							String uid = dataJson.optString("userId");
							AuthInfo authInfo = new AuthInfo(uid, token);
							if (listener != null) {
								listener.onSwitchAccountSuccess(authInfo);
								Logger.d("onSwitchauthInfo:" +authInfo.toString());
							}
						} else {
							showToast(mActivity,"二次认证服务器返回错误 ret status:" + ret_status);
							Logger.d("LOGIN_FAIL:ret_status="+ ret_status);
							listener.onSwitchAccountFailed("onSwitchAccountFailed...");
						}
						
					}
			});
		}
	}
	
	public void onDestroy(Activity activity) {
		RatelGameSDK.onDestroy(activity);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		RatelGameSDK.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onPause() {
		RatelGameSDK.onPause();
	}
	
	public void onResume(Activity activity) {
		RatelGameSDK.onResume(activity);
	}
	
	public void onCreate(Activity activity) {
		// Passes a literal key string; the appsflyerDevKey read from metadata is only given to
		// RatelGameSDK.init.
		RatelGameSDK.initAppsFlyer(activity, "YOUR_APPSFLYER_DEV_KEY");
	}
	
	/**
	 * Callers include server callbacks on unknown threads, so the toast is shown from a new thread
	 * that prepares its own Looper.
	 */
	private void showToast(final Activity activity,final String msg) {
	    
	    new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // A null activity skips the toast, but the looper still runs until the delayed
                // quit.
                if (activity != null) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                // the toast's messages run on this looper; it is quit once the toast is gone
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 4000);
                Looper.loop();
            }
        }).start();
	    
		
	}
	
}
