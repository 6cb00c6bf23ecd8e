/*
 * Robolectric tests that drive MainActivity through pause, resume and activity results and check
 * what reaches the game SDK. setUp starts the local GameServer before each test. tearDown clears
 * the Facebook test user, sets the pay type back to 0 and logs out, because these are set through
 * static calls and would otherwise carry into the next test. ShareTest also uses the static login
 * helpers, and each helper goes through tapOnLoginScreen, which logs out first, so a helper can
 * run again on an activity that is already logged in.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.brataren.ab.R;
import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.dialog.PayController;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Before
    public void setUp() {
        GameServer.start();
    }

    @After
    public void tearDown() {
        LoginManager.testUserId = null;
        PayController.setPayType(0);
        RatelGameSDK.logoutA(RuntimeEnvironment.getApplication());
    }

    /** Opens the login screen after init (logging out first) and taps the given button on it. */
    static void tapOnLoginScreen(MainActivity activity, int button) {
        // Init counts as done once the SDK has a login dialog. Logging out before the tap lets
        // this run after an earlier login in the same test, as the pay-type half of
        // activityResultsGoByLoginTypeElseByPayType needs.
        Wait.until("init", () -> RatelGameSDK.getLoginDialog() != null);
        RatelGameSDK.logoutA(activity);
        activity.findViewById(R.id.bt_login).performClick();
        // Runs what the click queued on the main looper, so LoginDialog.getInstance() can be
        // searched for the button.
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog.getInstance().findViewById(button).performClick();
    }

    /** Logs in with the login screen's Facebook button; the Facebook stand-in signs in as a new user. */
    static void loginWithFacebook(MainActivity activity) {
        // The nanoTime suffix gives a different id on every call, even on two calls in one test.
        LoginManager.testUserId = "fb" + System.nanoTime();
        tapOnLoginScreen(activity, com.dorrofen.sdk.lib.R.id.login_button_2);
        Wait.until("login", () -> RatelGameSDK.isLogin());
        RatelGameSDK.setIsThirdBinding(false);
    }

    /** Logs in as a new guest: the server makes the account, the welcome page's button logs it in. */
    static void loginAsGuest(MainActivity activity) {
        tapOnLoginScreen(activity, com.dorrofen.sdk.lib.R.id.welcome_button_2);
        // Clicking before welcome1_button_1 exists would call performClick on null.
        Wait.until("guest account", () -> LoginDialog.getInstance().findViewById(com.dorrofen.sdk.lib.R.id.welcome1_button_1) != null);
        LoginDialog.getInstance().findViewById(com.dorrofen.sdk.lib.R.id.welcome1_button_1).performClick();
        Wait.until("login", () -> RatelGameSDK.isLogin());
    }

    /**
     * Counts the entries of AppsFlyerLib.sent named event. The list is not cleared in this class,
     * so tests compare the count before and after a call.
     */
    private static int sent(String event) {
        int n = 0;
        for (Pair<String, Map<String, Object>> p : AppsFlyerLib.sent) {
            n += p.first.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        // setup() takes the activity through create, start and resume, so SDK init is under way
        // before the login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        loginWithFacebook(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        android.view.View userPage = RatelGameSDK.getUserDialog().getContentView();

        // After a pause and a resume, the content holds an ImageView as its second child, and the
        // user dialog has type 5 with a content view different from the one taken before.
        controller.pause().resume();
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals(5, RatelGameSDK.getUserDialog().getDialogType());
        assertNotSame(userPage, RatelGameSDK.getUserDialog().getContentView());

        // A pause on its own takes that second child away again.
        controller.pause();
        assertEquals(1, content.getChildCount());
        controller.stop().destroy();
    }

    @Test
    public void activityResultsGoByLoginTypeElseByPayType() throws Exception {
        // The test starts logged out with the third-party login flag off, so the login type alone
        // picks who receives a result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until("init", () -> RatelGameSDK.getLoginDialog() != null);
        RatelGameSDK.logoutA(activity);
        RatelGameSDK.setIsThirdLogin(false);
        int fb = sent("fbBindFail");
        int google = sent("googleBindFail");
        // With login type 4, a cancelled result for request code 8008 adds one googleBindFail and
        // shows the google_auth_tip toast. With login type 1, a cancelled
        // LoginManager.REQUEST_CODE result adds one fbBindFail.
        RatelGameSDK.getLoginType().setValue(4);
        activity.onActivityResult(8008, Activity.RESULT_CANCELED, null);
        assertEquals(google + 1, sent("googleBindFail"));
        assertEquals(activity.getString(com.dorrofen.sdk.lib.R.string.google_auth_tip), ShadowToast.getTextOfLatestToast());
        RatelGameSDK.getLoginType().setValue(1);
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(fb + 1, sent("fbBindFail"));

        // logged in: the pay type picks the receiver; PayPal (7) takes the result, others go to Facebook
        loginWithFacebook(activity);
        // The count is taken again after the login, so only the two calls below are measured.
        fb = sent("fbBindFail");
        PayController.setPayType(7);
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(fb, sent("fbBindFail"));
        PayController.setPayType(6);
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(fb + 1, sent("fbBindFail"));
    }
}
