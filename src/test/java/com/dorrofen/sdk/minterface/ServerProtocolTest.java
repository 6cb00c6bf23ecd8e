/*
 * Checks the SDK's wire format against GameServer at a fixed local address: config loading from a
 * list of URLs, event and install uploads, and the two payload encodings. load sets the app id,
 * clears the channel and starts RatelGameTool.loadConfig. It then waits until a callback records
 * ok or fail, so each test reads whatever config the last load left in SdkConfig's static state.
 */
package com.dorrofen.sdk.minterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.brataren.server.GameServer;
import com.brataren.server.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
    private static final String BASE = "http://127.0.0.1:18088/";
    /**
     * Each test reads the newest upload from the end of the server's events and installs lists.
     */
    private final GameServer server = GameServer.start();

    private String load(String appId, String... urls) {
        SdkConfig.setAppId(appId);
        SdkConfig.setChannel("");
        // A one-element array lets the anonymous callback store a result that the wait condition
        // and return can read.
        final String[] outcome = new String[1];
        RatelGameTool.loadConfig(urls, new RatelGameTool.ConfigLoaderCallBack() {
            @Override
            public void onSuesses() {
                outcome[0] = "ok";
            }

            @Override
            public void onFail() {
                outcome[0] = "fail";
            }
        });
        Wait.until("config", () -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void configComesFromTheFirstAnsweringUrlWithEveryField() {
        // The first URL has no file, so success shows loadConfig falls through to the next URL.
        assertEquals("ok", load("2269", BASE + "missing.json", BASE + "sdk/config.json"));
        assertArrayEquals(new String[] {BASE + "sdk/"}, SdkConfig.getDownloadAddress());
        assertArrayEquals(new String[] {BASE + "sdk/"}, SdkConfig.getReportTargets());
        assertEquals(BASE + "event/", SdkConfig.getEventUrl());
        assertEquals(GameServer.ENCRYPT_KEY, SdkConfig.getEncryptKey());
        assertEquals("support@127.0.0.1", SdkConfig.getEmail());
        assertEquals(BASE + "fanpage", SdkConfig.getFanPageUrl());
        assertEquals(BASE + "sdk/google_pay", SdkConfig.getGooglePayUrl());
        // Pay types are only filled after reloadPayJson.
        RatelGameTool.reloadPayJson();
        assertArrayEquals(new String[] {"6", "7", "11"}, SdkConfig.getPayTypes());

        // Only the app id differs from the first load, so the fail comes from the app id.
        assertEquals("fail", load("9999", BASE + "sdk/config.json"));
    }

    @Test
    public void eventAndInstallUploadsArriveDecodedWithEveryKey() {
        load("2269", BASE + "sdk/config.json");
        EventData event = new EventData();
        event.setEventName("level11");
        event.setEventTime(42L);
        event.setExtras("{\"role\":\"凤凰\"}");
        new EventReportTask().reportEvents(event);
        AttributionData attribution = new AttributionData();
        attribution.setIsFb("true");
        attribution.setMediaSource("facebook");
        new InstallInfoReportTask().uploadInstallInfo(attribution);

        // All 33 keys are sent even when unset, for example install_begin_timestamp as 0 and
        // utm_source as empty.
        Map<String, Object> sent = server.events.get(server.events.size() - 1);
        assertEquals(33, sent.size());
        assertEquals("level11", sent.get("event_name"));
        assertEquals(42L, sent.get("event_time"));
        assertEquals(0L, sent.get("install_begin_timestamp"));
        assertEquals("", sent.get("utm_source"));
        assertEquals("{\"role\":\"凤凰\"}", sent.get("extras"));
        // The install upload likewise sends all 13 keys, with unset ones empty.
        Map<String, Object> install = server.installs.get(server.installs.size() - 1);
        assertEquals(13, install.size());
        assertEquals("true", install.get("is_fb"));
        assertEquals("facebook", install.get("media_source"));
        assertEquals("", install.get("campaign"));
    }

    @Test
    public void serverDecodesBothPayloadForms() throws Exception {
        PayloadEncoder encoder = new PayloadEncoder();
        String text = "{\"username\":\"玩家01\",\"password\":\"secret?&=+/\"}";
        String encoded = encoder.encode(text, "k1");
        // The encoded form has no +, /, = or whitespace, so it needs no escaping in a URL or form
        // body.
        assertFalse(encoded.matches(".*[+/=\\s].*"));
        // The decrypt flag selects the form: true for encode's output, false for encrypt's.
        assertEquals(text, GameServer.decrypt(encoded, "k1", true));
        String encrypted = encoder.encrypt(text, "k1");
        assertEquals(text, GameServer.decrypt(encrypted, "k1", false));
        // Two encryptions of the same text differ from call to call, yet each still decrypts.
        assertNotEquals(encrypted, encoder.encrypt(text, "k1"));
    }
}
