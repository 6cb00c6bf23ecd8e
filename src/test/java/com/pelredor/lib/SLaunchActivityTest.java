/*
 * Runs SLaunchActivity under Robolectric through its start flows: first-run install, language
 * choice, update over mobile data, second start and crash-dump upload. It also covers no network,
 * rotation, an unsupported GPU, a damaged install, apk reinstall and version-based reinstall.
 * launch builds the activity, records every text the main text view shows into notices, and gives
 * window focus so the worker thread starts. runUntil then advances the main looper in 100 ms steps
 * until a condition holds. setUp fakes a GL ES 2.0 device with 200 MB free memory and resets
 * SLanguageUtil. tearDown joins the worker.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brataren.ab.R;
import com.brataren.server.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SLaunchActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> notices = new ArrayList<>();
    private SLaunchActivity activity;

    @Before
    public void setUp() {
        // 0x20000 is GL ES 2.0 in reqGlEsVersion's form, major version in the high 16 bits. The
        // unsupported-device test lowers it to 0x10000, which is 1.0.
        setGlEs(0x20000);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 200L << 20 is 200 MB of available memory.
        mem.availMem = 200L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        SLanguageUtil.clear();
        SLanguageUtil.currentLanguage = "";
        SLanguageUtil.updateSIniReader();
    }

    @After
    public void tearDown() throws Exception {
        // Only the update test sets this property, so it is cleared after every test.
        System.clearProperty("updater.stub.size");
        // Waits up to 5 s so a still-running worker doesn't overlap the next test.
        if (activity != null && activity.accThread != null)
            activity.accThread.join(5000);
    }

    /**
     * With no prior install, the launcher extracts data and shows the tiny game, where two taps
     * make a combo of 2, then finishes. It leaves the first-run flag off and the data, lib and log
     * paths saved in the global preferences.
     */
    @Test
    public void firstRunInstallsTheGameDataAndPlaysTheTinyGame() throws Exception {
        launch();
        runUntil(() -> STinyGame.singleton != null);
        View show = activity.findViewById(R.id.show);
        tap(show);
        tap(show);
        SHitView hit = STinyGame.singleton.hitView;
        assertEquals(2, hit.ll.getChildCount());
        assertSame(hit.vDigit[2], ((ImageView) hit.ll.getChildAt(0)).getDrawable());
        runUntil(activity::isFinishing);

        SharedPreferences pref = app.getSharedPreferences("global", Context.MODE_PRIVATE);
        String data = app.getExternalFilesDir(null).getPath();
        String libs = app.getFilesDir().getPath() + "/libs";
        assertFalse(pref.getBoolean("FirstRun", true));
        assertEquals(data, pref.getString("DataPath", null));
        assertEquals(libs, pref.getString("LibPath", null));
        assertEquals(data + "/gameclient.log", pref.getString("LogPath", null));
        // Data files the first-run install must leave in the data path.
        for (String f : new String[] {"launcher.cfg", "version.ini", "gamesettings.ini", "resbase/launchersettings.ini.zh",
                "resbase/digit/n_9.png", "paks/base.pak", "paklist.txt"})
            assertTrue(f, new File(data, f).isFile());
        assertTrue(new File(libs, "liblist.txt").isFile());
        assertTrue(new File(libs, "libbaselist.txt").isFile());
        assertTrue(notices.contains("Preparing game data for the first run"));
    }

    /**
     * The language screen lists English and 中文 from the bundled settings files. Picking the second
     * writes CurChoice=zh to lang.ini, and after OK the launcher's notices and tiny-game text come
     * from the zh file.
     */
    @Test
    public void languageChoiceSwitchesTheLauncherStrings() throws Exception {
        launch();
        runUntil(() -> activity.languageScreen != null && activity.languageScreen.isShowing());
        SLangSelScreen screen = activity.languageScreen;
        screen.onWindowFocusChanged(true);
        ListView list = screen.findViewById(R.id.langls);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("English", "中文"), names);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("[Lang]\r\nCurChoice=zh\r\n", read(new File(SUtility.getDataPath(), "lang.ini")));
        screen.findViewById(R.id.selOK).performClick();
        assertFalse(screen.isShowing());

        runUntil(activity::isFinishing);
        assertEquals("正在进入游戏", notices.get(notices.size() - 1));
        assertEquals("点击屏幕打出连击！", ((TextView) activity.findViewById(R.id.commentTxt)).getText().toString());
    }

    @Test
    public void updateOnMobileDataAsksThenDownloadsAndLaunches() throws Exception {
        System.setProperty("updater.stub.size", "20000");
        launch();
        AlertDialog ask = waitForDialog();
        assertEquals("Notice", shadowOf(ask).getTitle().toString());
        assertEquals("The update needs 19 KB of mobile data. Continue?", shadowOf(ask).getMessage().toString());
        assertEquals("Quit", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button continues the download, and the negative one quits.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        runUntil(activity::isFinishing);
        assertTrue(notices.toString(), notices.containsAll(Arrays.asList("Downloading update (0.0B/19.5KB 0%)",
                "Downloading update (9.8KB/19.5KB 50%)", "Downloading update (19.5KB/19.5KB 100%)",
                "Installing update", "Update check done", "Starting the game")));
        assertEquals("100KB/s", ((TextView) activity.findViewById(R.id.versionTxt)).getText().toString());
        assertEquals(SNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With data already installed, a launch keeps existing files and starts SService. It then
     * starts SNativeActivity in a new task with LogoShow 0 and no LogoTime, ending on the Starting
     * the game notice.
     */
    @Test
    public void secondStartKeepsTheDataAndLaunchesTheGame() throws Exception {
        install();
        File keep = new File(SUtility.getDataPath(), "keep.txt");
        assertTrue(keep.createNewFile());

        launch();
        runUntil(activity::isFinishing);
        assertTrue(keep.exists());
        assertEquals(SService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(SNativeActivity.class.getName(), game.getComponent().getClassName());
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, game.getIntExtra("LogoShow", -1));
        assertFalse(game.hasExtra("LogoTime"));
        assertEquals("Starting the game", notices.get(notices.size() - 1));
    }

    @Test
    public void dumpLeftInTheDataPathIsUploadedAndDeleted() throws Exception {
        // The server must be up before launch to receive the dump.
        GameServer server = GameServer.start();
        install();
        // A .dmp file under dmp/ in the data path is sent to the server, which records it by file
        // name, and then deleted.
        File dmp = new File(SUtility.getDataPath(), "dmp/launcher1.dmp");
        assertTrue(dmp.getParentFile().mkdirs());
        write(dmp, "dump of a crash");
        launch();
        runUntil(activity::isFinishing);
        assertFalse(dmp.exists());
        assertEquals("dump of a crash", server.crashFiles.get("launcher1.dmp"));
    }

    // System.exit throws "exit <status>" until the returned manager is put back
    private static SecurityManager trapExit() {
        // The previous manager is returned so callers restore it in finally. checkPermission
        // allows every other check, so only exit is blocked.
        SecurityManager prev = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        return prev;
    }

    @Test
    public void noNetworkOffersTryOrQuitAndQuitExits() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        AlertDialog box = waitForDialog();
        assertEquals("No network connection", shadowOf(box).getMessage().toString());
        assertEquals("Try again", box.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        SecurityManager prev = trapExit();
        try {
            box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The condition never holds, so this runs the looper until the exit throws or the 20 s
            // deadline fails the test.
            runUntil(() -> false);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(prev);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With auto-rotate on, the launcher asks for sensor landscape. A change to landscape must
     * neither restart nor exit it: an exit would throw through trapExit, and a restart would give
     * the controller a new activity.
     */
    @Test
    public void itsOwnLandscapeRequestKeepsTheLauncherUp() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<SLaunchActivity> controller = Robolectric.buildActivity(SLaunchActivity.class).setup();
        SLaunchActivity a = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        SecurityManager prev = trapExit();
        try {
            controller.configurationChange(land);
        } finally {
            System.setSecurityManager(prev);
        }
        assertSame(a, controller.get());
        assertFalse(a.isDestroyed());
    }

    /**
     * An installed device reporting GL ES 1.0 shows the unsupported message and starts no game.
     */
    @Test
    public void unsupportedDeviceShowsItsMessageAndStops() throws Exception {
        install();
        setGlEs(0x10000);
        launch();
        runUntil(() -> !activity.accThread.isAlive());
        // After the worker ends, the looper is idled once more so anything it left queued for the
        // UI, including the last notice, runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This device does not support OpenGL ES 2.0", notices.get(notices.size() - 1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Deleting paks/base.pak from an installed copy makes the launcher report damaged data, and
     * confirming reinstalls the file.
     */
    @Test
    public void brokenInstallIsReportedAndInstalledAgain() throws Exception {
        install();
        File pak = new File(SUtility.getDataPath(), "paks/base.pak");
        assertTrue(pak.delete());
        launch();
        AlertDialog box = waitForDialog();
        assertEquals("Game data damaged", shadowOf(box).getTitle().toString());
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(activity::isFinishing);
        assertTrue(pak.isFile());
    }

    /**
     * A reinstall.apk whose archive info says versionCode 2 is opened with ACTION_VIEW as a
     * package archive, and UpdateApk is set to 1 in the global preferences.
     */
    @Test
    public void newerApkInTheDataPathIsHandedToTheInstaller() throws Exception {
        File apk = new File(app.getFilesDir(), "reinstall.apk");
        // A zip holding an empty AndroidManifest.xml entry is enough, because the package manager
        // shadow supplies its version info.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        PackageInfo info = new PackageInfo();
        info.versionCode = 2;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);

        launch();
        runUntil(activity::isFinishing);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/reinstall.apk"));
        assertEquals(1, app.getSharedPreferences("global", Context.MODE_PRIVATE).getInt("UpdateApk", 0));
    }

    @Test
    public void bundledVersionReplacesOnlyOlderOldStyleData() throws Exception {
        SLaunchActivity a = install();
        File dir = new File(SUtility.getDataPath());
        File keep = new File(dir, "keep.txt");
        // {installed version, launcher.cfg GameResUrl, reinstalled?}; the bundle is 1.0.0.1
        Object[][] cases = {{"1.0.0.0", "", true}, {"1.0.1.0", "", false}, {"1.0.0.0", "http://127.0.0.1:18088/res/", false}};
        for (Object[] c : cases) {
            String[] v = ((String) c[0]).split("\\.");
            write(new File(dir, "version.ini"), "[Version]\nAppVersionMajor=" + v[0] + "\nAppVersionMinor=" + v[1]
                    + "\nAppVersionRevision=" + v[2] + "\nAppVersionBuild=" + v[3] + "\n");
            write(new File(dir, "launcher.cfg"), "[Cfg]\nGameResUrl=" + c[1] + "\n");
            write(keep, "x");
            // Per these cases, chkInstall reinstalls only when the installed data is older and
            // launcher.cfg has no GameResUrl. A reinstall clears the directory, so a vanished
            // keep.txt marks it.
            assertTrue(a.chkInstall());
            assertEquals(c[0].toString(), c[2], !keep.exists());
            // After a reinstall, version.ini is the bundle's, with build 1.
            assertEquals(c[2], read(new File(dir, "version.ini")).contains("AppVersionBuild=1"));
        }
    }

    /**
     * Per these cases, the unit is the largest of B, KB, MB, GB and TB the size reaches, with the
     * given number of decimals. For example, 9L << 18 = 2359296 bytes / 1048576 = 2.25MB, and 1536
     * / 1024 = 1.5KB.
     */
    @Test
    public void fileSizeFormatPicksTheUnit() {
        assertEquals("512.0B", SLaunchActivity.fileSizeFormat(512, 1));
        assertEquals("1.5KB", SLaunchActivity.fileSizeFormat(1536, 1));
        assertEquals("2.25MB", SLaunchActivity.fileSizeFormat(9L << 18, 2));
        assertEquals("3GB", SLaunchActivity.fileSizeFormat(3L << 30, 0));
        assertEquals("1.0TB", SLaunchActivity.fileSizeFormat(1L << 40, 1));
    }

    private void setGlEs(int version) {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    // A launcher activity without window focus runs no worker: its first-run install is done here, in line.
    private SLaunchActivity install() {
        SLaunchActivity a = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
        assertTrue(a.chkInstall());
        return a;
    }

    // Starts the launcher; its welcome clip ends at once. On a first run the worker is held at its
    // first log line (SUtility's lock) until the logo that follows the clip is up.
    private void launch() {
        ActivityController<SLaunchActivity> controller = Robolectric.buildActivity(SLaunchActivity.class).setup();
        activity = controller.get();
        ((TextView) activity.findViewById(R.id.mainTxt)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                notices.add(s.toString());
            }
        });
        // The lock is held until the looper has run the logo's dismissal, so the worker's first
        // log line can only follow it.
        synchronized (SUtility.class) {
            controller.windowFocusChanged(true);
            activity.vLogo.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Runs the UI 100 ms a step.
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // A 20 s deadline, measured on nanoTime so wall-clock changes don't affect it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Each step moves the paused main looper 100 ms forward and runs due tasks. The 5 ms
            // real sleep lets the worker thread progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private AlertDialog waitForDialog() throws InterruptedException {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tap(View v) {
        // A single ACTION_DOWN at (5, 5) with no ACTION_UP, which the tiny game counts as one hit.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }
}
