package com.dorrofen.sdk.storage;

import android.content.Context;

/**
 * Holds SDK-wide settings, with one instance kept by DataManager. Setters store values unchecked,
 * so strings are null and flags are false until set.
 */
public class SdkConfig {
    /**
     * Whatever Context is passed in stays referenced for as long as this config lives.
     */
    private Context context;
    /**
     * debug, visible and enabled all start false.
     */
    private boolean debug;
    private boolean visible;
    private boolean enabled;
    private String language;
    private String version;
    private String channel;
    private String serverUrl;
    private String gameId;
    private String appKey;
    private String appId;
    private String packageName;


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
}
