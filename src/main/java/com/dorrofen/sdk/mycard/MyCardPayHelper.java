/*
 * Starts a MyCard payment activity and turns its result into a callback on the pay dialog's
 * listener. init must be called first to create the SDK and fix test or live mode. pay stores the
 * order id as the current trade number before launching, and the host activity must forward its
 * onActivityResult here.
 */
package com.dorrofen.sdk.mycard;

import android.app.Activity;
import android.content.Intent;

import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.storage.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayHelper {

	private MyCardSDK mycardSdk;
	private boolean testMode;

	/**
	 * 
	 * @param test true表示用my card的服务器，false用正式的服务器
	 */
	public void init(Activity activity, boolean test) {
		this.testMode = test;
		this.mycardSdk = new MyCardSDK(activity);
	}

	public void pay(String transaction, String orderId) {
		DataManager.getUserData().setTradeNo(orderId);
		mycardSdk.StartPayActivityForResult(testMode, transaction);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9999 is the request code of the MyCard payment activity
		if (requestCode == 9999) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String jsonString = data.getStringExtra(Config.PaySDK_Result);
					JSONObject json = new JSONObject(jsonString);
					// Success needs both returnCode 1 and payResult 3. It is reported through
					// sendErrorMessage with code 111, while every failure path reports 112 through
					// showFailure.
					if (json.optInt("returnCode") == 1 && json.optInt("payResult") == 3) {
						SdkLogger.logDebug("MyCard purchase success:");
						RatelGameSDK.getPayDialog().getClickListener().sendErrorMessage(111, "pay success");
					} else {
						String message = json.optString("returnMsg");
						showFailure(message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					String message = e.getMessage();
					showFailure(message);
				}

			} else {

				// Any non-OK result skips parsing and reports the numeric result code as the
				// message.
				showFailure("resultCode=" + resultCode);
			}
		}
	}

	private void showFailure(String message) {
		SdkLogger.logDebug("MyCard purchase fail:" + message);
		RatelGameSDK.getPayDialog().getClickListener().sendErrorMessage(112, message);
	}

}
