/*
 * Robolectric tests of what the app start and the enter-game button send, checked against the
 * records of a local GameServer and against AppsFlyerLib.sent. The attribution test builds its own
 * InstallTracker and feeds it chosen referrer details through InstallReferrerClient.testDetails.
 * It clears them in a finally block, so the other tests get the organic referrer again.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.brataren.ab.R;
import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.minterface.EventData;
import com.dorrofen.sdk.minterface.InstallTracker;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.util.DeviceInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.utils.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A field initializer runs for each test, because JUnit makes a new instance for every test
     * method, so each test calls GameServer.start().
     */
    private final GameServer server = GameServer.start();

    // J1: the app starts, MainActivity opens and the install attribution reaches the server
    @Test
    public void appStartShowsButtonsAndUploadsInstallAttribution() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ids and texts are parallel arrays, so ids[i] must show texts[i]. For example,
        // bt_enterGame at index 3 must read "Enter game".
        int[] ids = {R.id.bt_login, R.id.bt_pay, R.id.bt_exit, R.id.bt_enterGame, R.id.bt_logout};
        String[] texts = {"Login", "Pay", "Exit", "Enter game", "Logout"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
        assertEquals("http://127.0.0.1:18088/pre_pay", BaseApplication.okconfig.getProperty("pre_pay_url"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // The test takes disabled attribution as the sign that the install data was uploaded, and
        // then reads the newest entry in server.installs.
        Wait.until("install data upload", () -> RatelGameTool.isAttributionDisabled(activity));
        Map<String, Object> install = server.installs.get(server.installs.size() - 1);
        assertEquals("Organic", install.get("af_status"));
        assertEquals(DeviceInfo.getDeviceId(activity), install.get("device_id"));
        // The ad id gets its own wait, because a finished install upload does not show that the id
        // has been saved.
        Wait.until("ad id", () -> !RatelGameTool.getSavedAdId(activity).isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), RatelGameTool.getSavedAdId(activity));
    }

    // J1's attribution: a report made before the install referrer came does not hold later ones at its zeros
    @Test
    public void reportsAfterTheReferrerCarryItsTimestampsAndCopiesKeepAppAndNetwork() {
        // The referrer click is at 1700000000 seconds and the install begins at 1700000100. The
        // referrer client answers these until the finally block clears them.
        InstallReferrerClient.testDetails = new ReferrerDetails("utm_source=ads", 1700000000L, 1700000100L);
        try {
            Context app = RuntimeEnvironment.getApplication();
            InstallTracker tracker = new InstallTracker();
            tracker.start(app);
            // The connection callback is only posted to the main looper so far. A report made now
            // has no referrer yet and gives install_begin_timestamp 0.
            assertEquals(0L, tracker.createReportData(app, "2269", "sdkInit").toMap().get("install_begin_timestamp"));
            // Runs the posted callback, so the tracker gets the referrer details.
            ShadowLooper.idleMainLooper();
            // A report made after the callback carries 1700000000 and 1700000100, which shows the
            // earlier zero report did not fix the values.
            EventData later = tracker.createReportData(app, "2269", "enterGame");
            assertEquals(1700000000L, later.toMap().get("referrer_click_timestamp"));
            assertEquals(1700000100L, later.toMap().get("install_begin_timestamp"));
            // copy() must keep app_id "2269", as passed to createReportData, and the same network.
            Map<String, Object> copy = later.copy().toMap();
            assertEquals("2269", copy.get("app_id"));
            assertEquals(later.toMap().get("network"), copy.get("network"));
        } finally {
            InstallReferrerClient.testDetails = null;
        }
    }

    // J7: the enter-game button reports role creation, entering and the level
    @Test
    public void enterGameButtonStoresRoleAndReportsItsEvents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The records are cleared after init, so the lists hold only what the enter-game click
        // sends: three events.
        Wait.until("sdk init", () -> RatelGameSDK.getLoginDialog() != null);
        AppsFlyerLib.sent.clear();
        server.events.clear();

        activity.findViewById(R.id.bt_enterGame).performClick();

        // The click stores the role data in User's static fields. The role level 11 also gives the
        // name of the level11 event below.
        assertEquals("111111", User.userId);
        assertEquals("10006819", User.serverId);
        assertEquals("12445", User.roleId);
        assertEquals(11, User.roleLevel);
        assertEquals(132154L, User.roleBalance);
        assertEquals("0", User.roleUnion);
        List<String> tracked = new ArrayList<String>();
        for (android.util.Pair<String, Map<String, Object>> event : AppsFlyerLib.sent) {
            tracked.add(event.first);
        }
        // AppsFlyer already holds the three events in this order right after the click. The server
        // uploads are waited for until there are three, and the third one carries app_id "2269".
        assertEquals(List.of(AFInAppEventType.TUTORIAL_COMPLETION, "enterGame", "level11"), tracked);
        Wait.until("event uploads", () -> server.events.size() == 3);
        assertEquals(List.of("tutorialCompletion", "enterGame", "level11"), server.eventNames());
        assertEquals("2269", server.events.get(2).get("app_id"));
    }
}
