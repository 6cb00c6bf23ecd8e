/*
 * Holds the process-wide SdkConfig and UserData in static fields. Both getters return null until
 * init runs, so init must come first, and calling it again replaces both objects and drops their
 * values.
 */
package com.dorrofen.sdk.storage;

public class DataManager {
    private static SdkConfig sdkConfig;
    private static UserData userData;

    public static void init() {
        sdkConfig = new SdkConfig();
        userData = new UserData();
    }

    /**
     * 获取配置信息
     */
    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * 获取用户信息
     */
    public static UserData getUserData() {
        return userData;
    }


}
