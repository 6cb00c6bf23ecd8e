/*
 * Mutable per-user record shared through DataManager.getUserData(), holding account credentials,
 * profile fields and the current order ids. Every field but rememberFlag starts null, and clear()
 * sets them all to "", so after a clear the getters return empty strings, not null. Callers that
 * test for "no value" must handle both null and "".
 */
package com.dorrofen.sdk.storage;

public class UserData {
    private String uid;
    private String userName;
    private String token;
    private String email;
    private String avatar;
    private String phone;
    private String nickname;
    private String sessionId;
    private String platform;
    private String extra;
    /**
     * Password and its confirmation are kept side by side as plain strings.
     */
    private String password;
    private String confirmPassword;
    private String msgCode;
    private String price;
    private String account;
    private String visitorAccount;
    private String gameOrderId;
    private String tradeNo;
    /**
     * "1" keeps the login for the next start. It is a choice, not account data, so clear() leaves it.
     */
    private String rememberFlag = "1";

    /**
     * 清空
     */
    public void clear() {
        // Reset order does not matter; each field is assigned independently and rememberFlag is
        // left as it is.
        uid = "";
        userName = "";
        token = "";
        email = "";
        avatar = "";
        phone = "";
        nickname = "";
        sessionId = "";
        platform = "";
        extra = "";
        password = "";
        confirmPassword = "";
        msgCode = "";
        price = "";
        account = "";
        visitorAccount = "";
        gameOrderId = "";
        tradeNo = "";
    }


    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSessionId(String sessionId) {
        // Google login stores the account id here; this class has no getter for it.
        this.sessionId = sessionId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Facebook login stores the user id here and Google login the display name, so the meaning
        // depends on the login type.
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    /**
     * Only a setter exists here; price is cleared to "" with the rest.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRememberFlag() {
        // This class has no setter, so the value stays "1".
        return rememberFlag;
    }

    public String getVisitorAccount() {
        return visitorAccount;
    }

    public void setVisitorAccount(String visitorAccount) {
        this.visitorAccount = visitorAccount;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    /**
     * The channel's order id of the current trade, as set by setTradeNo.
     */
    public String getChannelOrderId() {
        return tradeNo;
    }

    /**
     * getChannelOrderId reads this value back.
     */
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
