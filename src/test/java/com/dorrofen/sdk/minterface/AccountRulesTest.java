/*
 * Tests account rules without a server: RatelGameTool's account, password and SMS-code checks, and
 * how RatelGameSDK.setLoginResult sorts results into login, switch or failure callbacks. It also
 * tests how logoutA resets login state and the stored login type. Private static fields of
 * RatelGameSDK are set by reflection. tearDown clears the login user, the login flag and
 * LoginDialog.loggedOut, so no test leaks state into the next.
 */
package com.dorrofen.sdk.minterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.social.LoginStorage;
import com.dorrofen.sdk.storage.DataManager;
import com.facebook.AccessToken;
import com.taltevel.channel.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Records callback calls in the order they arrive.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Writes a private static field of RatelGameSDK by name, and a wrong name throws
     * NoSuchFieldException.
     */
    static void setStatic(String name, Object value) throws Exception {
        Field field = RatelGameSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void tearDown() throws Exception {
        setStatic("loginUserId", null);
        setStatic("isLogin", false);
        LoginDialog.loggedOut = false;
    }

    @Test
    public void checksAccountAndSmsCode() {
        // checkAccount returns 1 when valid, 2 for a bad account and 3 for a bad password. In
        // these cases, accounts of 4 and 20 characters pass, while 3 or 21 characters or a space
        // fail. Passwords of 6 and 20 characters pass, while 5, 21 or a space fail.
        assertEquals(1, RatelGameTool.checkAccount("user_1@a.b", "secret"));
        assertEquals(1, RatelGameTool.checkAccount("abcd", "12345678901234567890"));
        assertEquals(2, RatelGameTool.checkAccount("abc", "secret"));
        assertEquals(2, RatelGameTool.checkAccount("abcdefghij0123456789x", "secret"));
        assertEquals(2, RatelGameTool.checkAccount("bad name", "secret"));
        assertEquals(3, RatelGameTool.checkAccount("user1", "12345"));
        assertEquals(3, RatelGameTool.checkAccount("user1", "has space"));
        assertEquals(3, RatelGameTool.checkAccount("user1", "123456789012345678901"));
        // Codes of 4 and 6 digits pass, while 3 or 7 digits or a letter fail.
        assertTrue(RatelGameTool.checkMsg("1234") && RatelGameTool.checkMsg("123456"));
        assertFalse(RatelGameTool.checkMsg("123") || RatelGameTool.checkMsg("1234567") || RatelGameTool.checkMsg("12a4"));
    }

    /**
     * In sequence, a first success with no previous user is a login and the same user again is
     * still a login. A different user is a switch, and a failure after that is a switch failure.
     * Once loginUserId is cleared, a failure counts as a login failure.
     */
    @Test
    public void loginResultIsLoginSwitchOrFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        setStatic("mLoginCallback", new RatelGameSDK.loginCallback() {
            public void loginSuccess(RatelGameResult result) { calls.add("login " + result.getUserId()); }
            public void loginFail(String errorMsg) { calls.add("loginFail " + errorMsg); }
            public void switchAccountSuccess(RatelGameResult result) { calls.add("switch " + result.getUserId()); }
            public void switchAccountFail(String errorMsg) { calls.add("switchFail " + errorMsg); }
        });
        // A null loginUserId makes the first success a plain login.
        setStatic("loginUserId", null);
        // This user name is what the welcome text on the activity shows.
        DataManager.getUserData().setUserName("alice");
        RatelGameSDK.setLoginResult(result(true, "u1", ""));
        RatelGameSDK.setLoginResult(result(true, "u1", ""));
        RatelGameSDK.setLoginResult(result(true, "u2", ""));
        RatelGameSDK.setLoginResult(result(false, "", "denied"));
        assertEquals(List.of("login u1", "login u1", "switch u2", "switchFail denied"), calls);
        assertTrue(RatelGameSDK.isLogin());
        assertEquals("Welcome back, Account alice", ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());

        calls.clear();
        setStatic("loginUserId", null);
        RatelGameSDK.setLoginResult(result(false, "", "denied"));
        assertTrue(calls.contains("loginFail denied"));
    }

    @Test
    public void logoutAShowsTheLoginScreenNextAndKeepsOnlyKnownLoginTypes() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginStorage storage = new LoginStorage();
        // Each pair is {saved login type, type after logout}: 1, 2 and 3 survive, while 4 and
        // empty are stored as 0.
        String[][] cases = {{"3", "3"}, {"2", "2"}, {"4", "0"}, {"", "0"}, {"1", "1"}};
        // A current Facebook token is set so the final check can show that logout clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "fb1", Collections.<String>emptySet()));
        for (String[] c : cases) {
            // Reset in every case, so each logout must set the flag again.
            LoginDialog.loggedOut = false;
            storage.saveLoginType(activity, c[0]);
            RatelGameSDK.logoutA(activity);
            assertEquals(c[1], storage.getLoginType(activity));
            assertTrue(LoginDialog.loggedOut);
            assertFalse(RatelGameSDK.isLogin());
        }
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", storage.getGoogleUid(activity));
    }

    private static RatelGameResult result(boolean login, String userId, String message) {
        RatelGameResult result = new RatelGameResult();
        // Every result uses token tok and the trailing 3, and only the success flag, user id and
        // message vary.
        result.setLoginResult(login, "tok", userId, message, 3);
        return result;
    }
}
