/*
 * Records a purchase's trade number, sets a shared status message and notifies the pay dialog's
 * listener of success. init must run before pay, because pay reads the context stored there to
 * look up the message string.
 */
package com.dorrofen.sdk.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.mycard.PayData;
import com.dorrofen.sdk.storage.DataManager;

/**
 * 支付方式的配置
 */
public class PayHandler {

	Activity activity;
	Context context;

	public void init(Activity activity, Context context, String appId, boolean physicalPrice) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * @param purchaseProductVO
	 *            商品信息
	 * @param tradeNo
	 *            订单Id
	 */
	public void pay(PayData purchaseProductVO, String tradeNo) {

		// The price is read in the smallest unit and divided by 100, so an itemPrice of 1999 gives
		// 19.99f and then the string "19.99".
		float cookie_bizId_price = (float) purchaseProductVO.getInt("itemPrice");
		/* 单位里换算成元 */
		String price = (cookie_bizId_price / 100) + "";
		purchaseProductVO.getString("itemName");
		DataManager.getUserData().setTradeNo(tradeNo);// 当前交易号
		PayStatus.setMessage(context.getString(R.string.text_pay_14));
		RatelGameSDK.getPayDialog().getClickListener().sendPaySuccess();

	}

	public void release() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
