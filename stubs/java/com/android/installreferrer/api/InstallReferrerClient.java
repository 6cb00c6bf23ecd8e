// Stand-in for the Play Install Referrer library's InstallReferrerClient. There is no Play Store
// service: the connection always succeeds (reported on the main looper) and the referrer is
// testDetails when a test set it, else an organic install that began at the package's first install.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    /** Test switch: the referrer details to answer instead of the organic install. */
    public static ReferrerDetails testDetails;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        if (testDetails != null) {
            return testDetails;
        }
        long installBegin = 0;
        try {
            installBegin = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0, installBegin);
    }

    public void endConnection() {
        connected = false;
    }
}
