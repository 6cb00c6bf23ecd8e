/*
 * Builds the parameter map for a pre-payment request from the caller's product data, user, game,
 * channel and server fields held statically in User, and the current time. getPrePayUrl must be
 * called before the map is sent. That call reads ok_config.cfg from assets, encrypts a sign with
 * the configured RSA public key, stores it under "sign", and returns the URL stored under the
 * given key. getPrePayInfo returns the live map, so the map holds a sign only after getPrePayUrl
 * has run.
 */
package com.taltevel.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.RSAEncrypt;
import com.taltevel.helper.utils.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class PrePayInfoWithAiwan {

	/**
	 * Keys are the request field names. A value is null wherever the matching User field or
	 * argument is null, since HashMap accepts null values.
	 */
	private HashMap<String, String> payInfo = new HashMap<String, String>();
	private String publicKey;
	private String sign;
	private Context mContext;

	/**
	 * 
	 * @param context
	 * @param productId
	 *            商品ID
	 * @param productName
	 *            商品名
	 * @param productDesc
	 *            商品介绍
	 * @param chargeMoney
	 *            单价
	 * @param chargeAmount
	 *            购买份数
	 * @param attachCode
	 *            CP订单号
	 * @param expandInfo
	 *            扩展字段
	 */
	public PrePayInfoWithAiwan(Context context,String productId,String productName,String productDesc, String chargeMoney,
			String chargeAmount, String cpSignType,String attachCode,String expandInfo) {
		// productDesc is accepted but never stored, so it does not appear in the map.
		mContext = context;
		payInfo.put("userName", User.channelUserId);
		payInfo.put("cpGameId", User.gameId);
		payInfo.put("cpId", User.channelId);
		payInfo.put("role", User.roleId);
		Date date = new Date();
		// The time uses the device's default time zone; the locale only fixes how digits and
		// symbols are rendered.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		payInfo.put("payMentTime", sdf.format(date));
		payInfo.put("productId", productId);
		payInfo.put("attachCode", attachCode);
		payInfo.put("expandInfo", expandInfo);
		payInfo.put("gatewayId", User.serverId);
		payInfo.put("chargeMoney", chargeMoney);
		payInfo.put("chargeAmount", chargeAmount);
		payInfo.put("productName", productName);
		payInfo.put("cpSignType", cpSignType);
		payInfo.put("ver", User.channelVersion);
	}

	public HashMap<String, String> getPrePayInfo() {
		return payInfo;
	}

	public String getPrePayUrl(String url_key) {
		Properties prop = new Properties();
		String prePayUrl = "";
		try {
			// If the asset cannot be opened, prop stays empty. publicKey then reads as null,
			// getSign throws, and the method returns "".
			prop.load(mContext.getAssets().open("ok_config.cfg"));
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		try {
			publicKey= prop.getProperty("publicKey");
			// The sign is computed before the URL is read, so a missing or empty key returns ""
			// even when the URL key exists.
			payInfo.put("sign", getSign());
			// getProperty returns null for an absent key, so the caller can get null here rather
			// than "".
			prePayUrl = prop.getProperty(url_key);
		} catch (Exception e) {
			Logger.e("Exception: not find publicKey or "+url_key+" on ok_config.cfg file !");
		}
		return prePayUrl;
	}

	private String getSign() {
		// The exception is caught in getPrePayUrl, which logs it and leaves the URL empty.
		if(TextUtils.isEmpty(publicKey)){
			throw new IllegalArgumentException("publicKey is empty, please check ok_config.cfg !");
		}
		Logger.d("publicKey:"+publicKey);
		// The three values are joined with no separator; for example, userName "u1", cpId "c2" and
		// cpGameId "g3" give "u1c2g3". A null field is appended as the text "null".
		String  plainText = payInfo.get("userName") + payInfo.get("cpId")+payInfo.get("cpGameId");
		try {
			RSAEncrypt rsaEncrypt = new RSAEncrypt();
			rsaEncrypt.loadPublicKey(publicKey);
			// The plain text is RSA-encrypted with the loaded public key and Base64-encoded with
			// NO_WRAP, so the result has no line breaks. If encryption throws, sign keeps its
			// earlier value (null on first use), and that value is stored.
			sign = new String(Base64.encode(rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), plainText.getBytes()), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

}
