/*
 * Tests the app's CrashHandler: that it is the default uncaught-exception handler, that a crash is
 * uploaded to the local server and then handed on, how the report file is named, and that a native
 * crash goes through CrashHandlerProxy. install puts a recording handler in place first, so a
 * crash handed on lands in handedOn. tearDown puts back the handler found in setUp. The helpers
 * check every 20 ms for up to five seconds for an uploaded crash file or for its deletion, and
 * they decode the Base64 fields the server recorded.
 */
package com.taltevel.helper.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.brataren.server.GameServer;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private GameServer server;
    private Application app;
    private Thread.UncaughtExceptionHandler installed;
    private final List<Throwable> handedOn = new ArrayList<Throwable>();

    @Before
    public void setUp() {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        // Kept so that tearDown can restore the handler the app installed, for later tests in the
        // same process.
        installed = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    /** Installs the handler again as the app does, over a recording default handler so the JVM survives. */
    private void install(String gameId) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        // init runs after the recording handler is set, which makes the recording handler the one
        // that handedOn shows receiving the crash.
        CrashHandler.getInstance().init(app, gameId, User.channelVersion);
    }

    /**
     * Returns the name of the first uploaded crash file whose content contains text, and fails
     * after five seconds.
     */
    private String uploaded(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Map.Entry<String, String> file : server.crashFiles.entrySet()) {
                if (file.getValue().contains(text)) {
                    return file.getKey();
                }
            }
        }
        throw new AssertionError("no crash file with " + text);
    }

    private Map<String, String> fields(String crashType) {
        for (Map<String, String> f : server.crashFields) {
            // The server keeps crashType Base64-encoded, so it is decoded before the compare, for
            // example to "Native Crash".
            if (crashType.equals(new String(Base64.decode(f.get("crashType"), Base64.DEFAULT)))) {
                return f;
            }
        }
        throw new AssertionError("no crash fields for " + crashType);
    }

    private void assertDeleted(String name) throws InterruptedException {
        // Crash files are written under the cache directory's buginfor folder. This waits up to
        // five seconds for the file to be gone.
        File file = new File(app.getCacheDir(), "buginfor/" + name);
        for (long end = System.currentTimeMillis() + 5000; file.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(!file.exists());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        // App start already put the singleton in place as the default handler, before install sets
        // it again.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        install(User.gameId);
        RuntimeException ex = new RuntimeException("boom " + System.nanoTime());
        // Calls the handler directly rather than throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        assertEquals(1, handedOn.size());
        assertSame(ex, handedOn.get(0));
        // crashType is the exception's class and message. The nanoTime in the message keeps
        // reports from other tests from matching.
        Map<String, String> f = fields("class java.lang.RuntimeException: " + ex.getMessage());
        assertEquals("2269", f.get("gameId"));
        assertEquals(app.getPackageName(), f.get("gamePackageName"));
        assertTrue(new String(Base64.decode(f.get("crashContent"), Base64.DEFAULT)).contains(ex.getMessage()));
        assertDeleted(uploaded("CrashReason=" + ex.getMessage()));
    }

    @Test
    public void reportFileIsNamedByGameIdOrElseAppName() throws Exception {
        // A regex for the part after the first name part: package, version, device id and a
        // number, shaped like _pkg_1.0_dev_1700000000.txt.
        String rest = "_" + app.getPackageName() + "_" + AppUtils.getAppVersion(app) + "_" + DeviceUtils.id(app)
                + "_\\d+\\.txt";
        install(User.gameId);
        String with = "with id " + System.nanoTime();
        CrashHandler.getInstance().handleException(new IllegalStateException(with));
        // With the game id set, the name starts with 2269. After install(null), it starts with the
        // app's name.
        assertTrue(uploaded(with).matches("2269" + rest));

        install(null);
        String without = "without id " + System.nanoTime();
        CrashHandler.getInstance().handleException(new IllegalStateException(without));
        assertTrue(uploaded(without).matches(AppUtils.getAppName(app) + rest));
    }

    @Test
    public void nativeCrashStartsTheProxyWhichReportsIt() throws Exception {
        int before = server.crashFields.size();
        // A native crash starts CrashHandlerProxy as an activity from the application.
        CrashHandler.onNativeCrashed();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashHandlerProxy.class.getName(), started.getComponent().getClassName());

        // Building the proxy from that intent makes it finish at once and upload exactly one
        // crash, with reason Native Crash.
        CrashHandlerProxy proxy = Robolectric.buildActivity(CrashHandlerProxy.class, started).setup().get();
        assertTrue(proxy.isFinishing());
        uploaded("CrashReason=Native Crash");
        assertEquals(before + 1, server.crashFields.size());
        fields("Native Crash");
    }
}
