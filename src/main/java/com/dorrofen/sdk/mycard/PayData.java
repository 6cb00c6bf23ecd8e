package com.dorrofen.sdk.mycard;

import com.dorrofen.sdk.minterface.MapStores;

/**
 * The payment in progress, kept by key so the pay handlers can read it by name.
 */
public class PayData extends MapStores.JsonStringMap {

	/**
	 * @param appId       游戏appId
	 * @param productName 商品名
	 * @param price       价格，单位分
	 * @param orderNo     订单号
	 * @param account     账号
	 * @param contentType 商品介绍
	 * @param productId   商品Id
	 * @param passThrough 透传参数(CP订单号)
	 */
	public void setData(String appId, String productName, String price, String orderNo, String account,
			String contentType, String productId, String passThrough) {
		put("appId", appId);
		put("itemName", productName);
		put("itemPrice", price);
		put("orderNo", orderNo);
		put("account", account);
		put("contentType", contentType);
		put("productId", productId);
		put("passThrough", passThrough);
		// reported when the payment succeeds; payFail and payCancel are the other two
		put("eventName", "paySuccess");
	}

	public String getString(String key) {
		return get(key);
	}

	public int getInt(String key) {
		return (int) getFloat(key);
	}

	public void setPayType(int payType) {
		put("payType", String.valueOf(payType));
	}

	public void setItemId(String itemId) {
		put("itemId", itemId);
	}

	public String getAuthCode() {
		return get("authCode");
	}

	public void setAuthCode(String authCode) {
		put("authCode", authCode);
	}

	public String getAppId() {
		return get("appId");
	}

	public String getRoleId() {
		return get("roleId");
	}

	public String getGameCharacterId() {
		return getRoleId();
	}

	public String getServerId() {
		return get("serverId");
	}

	public String getProductName() {
		return get("itemName");
	}

	public String getPrice() {
		return get("itemPrice");
	}

	public String getOrderNo() {
		return get("orderNo");
	}

	public String getAccount() {
		return get("account");
	}

	public String getContentType() {
		return get("contentType");
	}

	public String getPassThrough() {
		return get("passThrough");
	}

	public String getEventName() {
		return get("eventName");
	}
}
