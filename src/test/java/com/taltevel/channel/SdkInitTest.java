/*
 * Checks SDK init twice in one process. The first time the game server is stopped, so init fails,
 * success is never logged and no login dialog exists. Then the server is started and a second
 * activity's init succeeds, and the event URL, the init and install events and the pay types come
 * from the server.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

// J2 (own class: the SDK initialises once per process)
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TALTEVEL")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initFailsWithoutServerThenSucceedsThroughTheConfig() {
        GameServer.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until("initFail", () -> logged("lk initFail"));
        assertTrue(!logged("onInitSuccess"));
        assertNull(RatelGameSDK.getLoginDialog());

        GameServer server = GameServer.start();
        // A new activity runs init again, now that the server answers.
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until("onInitSuccess", () -> logged("onInitSuccess"));
        assertTrue(RatelGameSDK.getLoginDialog() != null);
        assertEquals("http://127.0.0.1:18088/event/", SdkConfig.getEventUrl());
        Wait.until("init events", () -> server.eventNames().containsAll(java.util.List.of("sdkInit", "sdkInitSuccess", "install")));
        Map<String, Object> install = server.events.get(server.eventNames().indexOf("install"));
        // The install event carries the organic referrer that the referrer client answers when no
        // test details are set: its utm_source on its own, and the whole string as http_referrer.
        assertEquals("google-play", install.get("utm_source"));
        assertEquals("utm_source=google-play&utm_medium=organic", install.get("http_referrer"));
        Wait.until("pay types", () -> SdkConfig.getPayTypes() != null);
        // Three pay types are expected once they arrive.
        assertEquals(3, SdkConfig.getPayTypes().length);
        // The test ends once the first-start flag is off, which it takes as the sign that the
        // install was delivered.
        Wait.until("install delivered", () -> !RatelGameTool.isFirstStart(RatelGameSDK.getContext()));
    }
}
