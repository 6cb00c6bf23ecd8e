package com.dorrofen.sdk.storage;

/**
 * Holds the signed-in user's fields. DataManager.init creates one shared instance. Fields stay
 * null until they are set or clear() runs.
 */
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
     * 清空
     */
    public void clear() {
        // Resets every field to an empty string, not null, so getters return "" after a clear.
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

}
