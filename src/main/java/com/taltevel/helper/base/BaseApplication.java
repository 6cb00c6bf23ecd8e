/*
 * Loads the channel settings once at application start. It reads assets/ok_config.cfg into the
 * shared okconfig, copies gameId, channelId and channelVersion into User, and then sets up crash
 * reporting with those values.
 */
package com.taltevel.helper.base;

import com.dorrofen.sdk.minterface.RatelGameSDKApplication;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.IOException;
import java.util.Properties;

/**
 * Loads the channel settings from assets/ok_config.cfg into okconfig and installs the crash handler.
 */
public class BaseApplication extends RatelGameSDKApplication {
    public static Properties okconfig = new Properties();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            okconfig.load(getAssets().open("ok_config.cfg"));
        } catch (IOException e) {
            // A missing file is only logged, so getProperty returns null for each key and User and
            // CrashHandler receive nulls.
            Logger.e("not find ok_config.cfg file on assets dir !");
        }
        User.gameId = okconfig.getProperty("gameId");
        User.channelId = okconfig.getProperty("channelId");
        User.channelVersion = okconfig.getProperty("channelVersion");
        CrashHandler.getInstance().init(this, User.gameId, User.channelVersion);
    }
}
