/*
 * Plain holder for SDK settings and session values, written through setters and read through
 * getters. Nothing is checked or defaulted: strings start null and flags false until set. The
 * object is reached through DataManager.getSdkConfig(), so every part of the SDK sees the same
 * values.
 */
package com.dorrofen.sdk.storage;

import android.content.Context;

public class SdkConfig {
    /**
     * Stored as given; whatever Context is set stays referenced for as long as this config lives.
     */
    private Context context;
    /**
     * Read through isDebug; false until setDebug(true).
     */
    private boolean debug;
    private boolean visible;
    private boolean enabled;
    private String language;
    private String version;
    private String channel;
    /**
     * Stored exactly as given, with no check of form or trailing slash.
     */
    private String serverUrl;
    private String gameId;
    private String appKey;
    private String appId;
    private String packageName;
    private String deviceId;
    /**
     * Written by setPaying only, with no getter here.
     */
    private boolean paying;
    /**
     * Read through isLoggingIn; false until setLoggingIn(true).
     */
    private boolean loggingIn;
    private String mode;
    /**
     * The logged-in account, set from the login reply.
     */
    private String account;
    private String accountId;
    /**
     * Separate from UserData's token, so setting one leaves the other unchanged.
     */
    private String token;
    private String userId;
    private String userType;
    private String username;
    /**
     * Separate copy from UserData.rememberFlag; setting this one does not change what
     * UserData.getRememberFlag returns.
     */
    private String rememberFlag;


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    public void setLoggingIn(boolean loggingIn) {
        this.loggingIn = loggingIn;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRememberFlag(String rememberFlag) {
        this.rememberFlag = rememberFlag;
    }
}
