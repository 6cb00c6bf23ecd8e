package com.dorrofen.sdk.mycard;

import com.dorrofen.sdk.minterface.MapStores;
import com.dorrofen.sdk.minterface.PayloadEncoder;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.storage.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the order of the payment in progress from the pay server.
 */
public class OrderReader {

	// status and code of the last order reply
	private static PayResult result = new PayResult("", "", "");

	public static String getStatus() {
		return result.getResultStatus();
	}

	public static PayResult getResult() {
		return result;
	}

	/**
	 * Asks the pay server at download address index for the order. RatelGameTool.requesting is
	 * cleared once a server answered or no address is left.
	 *
	 * @return the order (channelOrderId, productId, authCode), "" when there is none
	 */
	public String read(String appId, int index) {
		// a new order is asked for: until it comes, there is no current trade
		DataManager.getUserData().setTradeNo("");
		String[] addresses = SdkConfig.getDownloadAddress();
		if (addresses == null || index >= addresses.length) {
			RatelGameTool.requesting = false;
			return "";
		}
		PayData payData = RatelGameSDK.getPayData();
		MapStores.PayInfoStore o = new MapStores.PayInfoStore();
		o.put("accountId", DataManager.getSdkConfig().getAccountId());
		o.put("account", payData.getAccount());
		o.put("orderNo", payData.getOrderNo());
		o.put("productId", payData.getString("productId"));
		o.put("productName", payData.getProductName());
		o.put("price", payData.getPrice());
		o.put("payType", payData.getString("payType"));
		o.put("pass_through", payData.getPassThrough());
		MapStores.PayInfoStore originMap = new MapStores.PayInfoStore();
		originMap.put("data", new PayloadEncoder().encrypt(o.toJson(), SdkConfig.getAppKey()));
		originMap.put("appId", appId);
		String response = RatelGameTool.request(originMap.getMap(), 1, "create_order_client", index);
		if (response == null || response.equals("")) {
			return "";
		}
		RatelGameTool.requesting = false;
		try {
			JSONObject json = new JSONObject(response);
			result = new PayResult(json.optString("status"), json.optString("code"), json.optString("message"));
			JSONObject order = json.optJSONObject("data");
			if (order != null) {
				DataManager.getUserData().setTradeNo(order.optString("channelOrderId"));
				return order.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
