// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and restores the
// access token saved by an earlier sign-in in this install.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.load(applicationContext);
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
