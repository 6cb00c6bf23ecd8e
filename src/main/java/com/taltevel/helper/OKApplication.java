/*
 * Application entry point that runs the base application's setup and then logs that creation has
 * finished.
 */
package com.taltevel.helper;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.Logger;

public class OKApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("OKApplication onCreate...");
    }
}
