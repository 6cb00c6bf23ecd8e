/*
 * Drives the sample app's account flows end to end under Robolectric. Each test taps
 * MainActivity's buttons, fills and clicks views inside the SDK's login dialog and user-center
 * dialog, and checks the outcome three ways: log lines under the TALTEVEL tag, toasts, and the
 * accounts held by the in-process GameServer. startApp resets RatelGameSDK's private static fields
 * by reflection, so calling it again in the middle of a test imitates a cold restart that must log
 * in from saved storage alone. The helpers build on each other: openLoginScreen feeds
 * loginWithScreen and loginAsGuest, and awaitLogin polls the log before checking the reported user
 * id.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.dialog.LoginDialog2;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.social.LoginStorage;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.taltevel.helper.utils.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// J3 login, J4 switch account, J6 user center, J8 logout: MainActivity's buttons, the SDK's dialogs, the server stand-in
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Each test instance starts its own GameServer; tests add accounts to it, then read its
     * accounts and smsCodes maps to check what the SDK sent.
     */
    private final GameServer server = GameServer.start();
    /**
     * Used only to read what the SDK saved, the login type and the Google user name, looked up
     * through the activity as context.
     */
    private final LoginStorage storage = new LoginStorage();
    /**
     * Replaced each time startApp runs, so after a mid-test restart the helpers click the new
     * activity's buttons.
     */
    private MainActivity activity;

    // a fresh app process: the SDK's static state starts empty, as after a restart
    @Before
    public void startApp() throws Exception {
        // Each pair names a private static field of RatelGameSDK and the value it holds in a fresh
        // process; if a name no longer matches, getDeclaredField throws NoSuchFieldException and
        // the test fails at setup.
        for (Object[] f : new Object[][]{{"isInit", false}, {"loginDialog", null}, {"userDialog", null},
                {"loginUserId", null}, {"lastLoginTime", 0L}, {"isLogin", false}}) {
            Field field = RatelGameSDK.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            // The fields are static, so the target object is null.
            field.set(null, f[1]);
        }
        // The logout flag lives on LoginDialog rather than RatelGameSDK, so it is reset
        // separately.
        LoginDialog.loggedOut = false;
        // Without this, a mid-test restart would still see the first login's onLoginSuccess line
        // and awaitLogin would pass at once.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Initialisation finishes off the test thread; the presence of the login dialog is used as
        // the readiness signal.
        Wait.until("sdk init", () -> RatelGameSDK.getLoginDialog() != null);
    }

    @After
    public void tearDown() {
        // Clears the sign-in ids that the Facebook and Google tests plant in static fields, so a
        // later test does not sign in as the same user.
        LoginManager.testUserId = null;
        GoogleSignIn.testId = null;
        GoogleSignIn.testEmail = null;
    }

    /**
     * True when any TALTEVEL log line begins with the given text; a prefix match lets callers
     * check the fixed start of a message whose tail varies.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TALTEVEL")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Null when no toast has been shown; the Wait.until lambdas call equals on the literal, so a
     * null never throws.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void click(int mainButton) {
        activity.findViewById(mainButton).performClick();
    }

    /**
     * Fails at once if the main login button does not bring up the SDK's login dialog.
     */
    private LoginDialog openLoginScreen() {
        click(com.brataren.ab.R.id.bt_login);
        LoginDialog screen = RatelGameSDK.getLoginDialog();
        assertTrue(screen.isShowing());
        return screen;
    }

    /**
     * Waits for a log line that starts with the event name, then checks that its AuthInfo names
     * the expected user and that the app's User.channelUserId was set to the same id.
     */
    private void awaitLogin(String event, GameServer.Account account) {
        Wait.until(event, () -> logged(event));
        // The field label depends on the event: awaitLogin("onSwitchAccountSuccess", bob) expects
        // a line starting "onSwitchAccountSuccess: authInfo=AuthInfo{channelUserId=" followed by
        // bob's id and a comma; the comma keeps an id such as 12 from matching 123.
        assertTrue(logged(event + ": " + (event.startsWith("onLogin") ? "login" : "authInfo") + "=AuthInfo{channelUserId=" + account.userId + ","));
        assertEquals(account.userId, User.channelUserId);
    }

    /**
     * The password is passed separately from the account rather than read from it.
     */
    private void loginWithScreen(GameServer.Account account, String password) {
        LoginDialog screen = openLoginScreen();
        type(screen, R.id.login_username, account.name);
        type(screen, R.id.login_password, password);
        view(screen, R.id.login_button_1).performClick();
        awaitLogin("onLoginSuccess", account);
    }

    /**
     * The welcome button makes the server create a guest, the dialog then shows its name, and
     * confirming logs that guest in.
     */
    private GameServer.Account loginAsGuest() {
        LoginDialog screen = openLoginScreen();
        view(screen, R.id.welcome_button_2).performClick();
        // findViewById returns null until the next layout with tv_1 is in place, so a non-null
        // result marks the server's reply.
        Wait.until("guest account", () -> view(screen, R.id.tv_1) != null);
        GameServer.Account guest = null;
        // The guest is the account with userType "0"; if several exist the last in iteration order
        // wins, and if none exists guest stays null and the next line throws.
        for (GameServer.Account a : server.accounts.values()) {
            guest = a.userType.equals("0") ? a : guest;
        }
        assertEquals("Your account: " + guest.name, ((TextView) view(screen, R.id.tv_1)).getText().toString());
        view(screen, R.id.welcome1_button_1).performClick();
        awaitLogin("onLoginSuccess", guest);
        return guest;
    }

    /**
     * The exit button opens the user center, which must come up as dialog type 5; later steps
     * check for type 5 again to show they are back on this page.
     */
    private LoginDialog2 userCenter() {
        click(com.brataren.ab.R.id.bt_exit);
        LoginDialog2 center = RatelGameSDK.getUserDialog();
        assertTrue(center.isShowing());
        assertEquals(5, center.getDialogType());
        return center;
    }

    /**
     * Covers empty fields, a wrong password, success, and then an automatic login after restart
     * that uses only what the first login saved.
     */
    @Test
    public void j3AccountLoginFromTheLoginScreenThenByItselfAfterRestart() throws Exception {
        GameServer.Account alice = server.addAccount("alice3", "secret1", "1");
        LoginDialog screen = openLoginScreen();
        view(screen, R.id.login_button_1).performClick();
        assertEquals("Please enter the account and the password.", toast());

        type(screen, R.id.login_username, "alice3");
        type(screen, R.id.login_password, "wrong12");
        view(screen, R.id.login_button_1).performClick();
        Wait.until("login failure", () -> logged("onloginFailed"));
        // A failed first login must be reported as a login failure, not as a switch failure.
        assertFalse(logged("onSwitchAccountFailed"));
        assertEquals("wrong password", toast());

        // the welcome banner slides in and goes again: note what is added to the screen
        final List<String> banners = new ArrayList<String>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Records the message text of each view added to the content root; any added child
                // without a tv_msg view would throw here.
                banners.add(((TextView) child.findViewById(R.id.tv_msg)).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        type(screen, R.id.login_password, "secret1");
        view(screen, R.id.login_button_1).performClick();
        awaitLogin("onLoginSuccess", alice);
        assertFalse(screen.isShowing());
        // Exactly one banner, with this text, appears during the successful login.
        assertEquals(List.of("Welcome back, Account alice3"), banners);
        // The name heads the saved list of user names, and an account login saves login type "3".
        assertEquals("alice3", RatelGameTool.readStringArray("usernames", activity)[0]);
        assertEquals("3", storage.getLoginType(activity));

        startApp();
        // Clearing the id means awaitLogin's id check can only pass if the restarted login sets it
        // again.
        User.channelUserId = null;
        // No typing: the login button alone must log alice in from what was saved.
        click(com.brataren.ab.R.id.bt_login);
        awaitLogin("onLoginSuccess", alice);
        assertFalse(screen.isShowing());
    }

    @Test
    public void j3RegisterOnPage3ThenLogin() {
        LoginDialog screen = openLoginScreen();
        view(screen, R.id.login_button_registered).performClick();
        LoginDialog2 page = RatelGameSDK.getUserDialog();
        assertEquals(3, page.getDialogType());
        assertTrue(page.isShowing() && !screen.isShowing());
        type(page, R.id.upgrade_username, "newbie3");
        type(page, R.id.upgrade_password_1, "secret1");
        type(page, R.id.upgrade_password_2, "secret9");
        view(page, R.id.registered_button_1).performClick();
        // Checked with no wait, so the password mismatch is caught on the click itself.
        assertEquals("The two passwords differ.", toast());

        type(page, R.id.upgrade_password_1, "secret1");
        type(page, R.id.upgrade_password_2, "secret1");
        view(page, R.id.registered_button_1).performClick();
        // After registering, the login dialog's welcome view shows the new name.
        Wait.until("registered", () -> view(screen, R.id.tv_1) != null);
        assertEquals("Your account: newbie3", ((TextView) view(screen, R.id.tv_1)).getText().toString());
        // The server stored the account under its name with the typed password.
        GameServer.Account created = server.accounts.get("newbie3");
        assertEquals("secret1", created.password);
        view(screen, R.id.welcome1_button_1).performClick();
        awaitLogin("onLoginSuccess", created);
    }

    @Test
    public void j3FacebookSignIn() {
        LoginManager.testUserId = "fb3003";
        view(openLoginScreen(), R.id.login_button_2).performClick();
        Wait.until("facebook account", () -> server.accounts.containsKey("fb3003"));
        awaitLogin("onLoginSuccess", server.accounts.get("fb3003"));
        assertEquals("11", server.accounts.get("fb3003").userType);
        assertEquals("1", storage.getLoginType(activity));
    }

    @Test
    public void j3GoogleSignIn() {
        GoogleSignIn.testId = "g3004";
        GoogleSignIn.testEmail = "gina@example.com";
        view(openLoginScreen(), R.id.login_button_4).performClick();
        ShadowActivity host = shadowOf(RatelGameSDK.getFbLogin().activity);
        Intent signIn = host.getNextStartedActivityForResult().intent;
        host.receiveResult(signIn, Activity.RESULT_OK, signIn);
        Wait.until("google account", () -> server.accounts.containsKey("g3004"));
        awaitLogin("onLoginSuccess", server.accounts.get("g3004"));
        assertEquals("13", server.accounts.get("g3004").userType);
        assertEquals("4", storage.getLoginType(activity));
        // The saved Google name is the part of the email before the at sign.
        assertEquals("gina", storage.getGoogleUserName(activity));
    }

    @Test
    public void j4LoginAsAnotherUserSwitchesAccount() {
        loginWithScreen(server.addAccount("alice4", "secret1", "1"), "secret1");
        GameServer.Account bob = server.addAccount("bob4", "secret2", "1");
        LoginDialog2 center = userCenter();
        view(center, R.id.user_button_9).performClick();
        assertEquals(2, center.getDialogType());
        type(center, R.id.login_username, "bob4");
        type(center, R.id.login_password, "secret2");
        view(center, R.id.login_button_1).performClick();
        awaitLogin("onSwitchAccountSuccess", bob);
        assertFalse(center.isShowing());
    }

    @Test
    public void j4FacebookFromTheSwitchPageIsAnAccountOfItsOwn() {
        GameServer.Account alice = server.addAccount("alice41", "secret1", "1");
        loginWithScreen(alice, "secret1");
        LoginDialog2 center = userCenter();
        view(center, R.id.user_button_9).performClick();
        LoginManager.testUserId = "fb4041";
        view(center, R.id.login_button_2).performClick();
        Wait.until("facebook account", () -> server.accounts.containsKey("fb4041"));
        awaitLogin("onSwitchAccountSuccess", server.accounts.get("fb4041"));
        assertFalse(server.accounts.get("fb4041") == alice);
    }

    @Test
    public void j4FacebookUserSwitchesToAnAccountThatTheNextStartLogsIn() throws Exception {
        LoginManager.testUserId = "fb4042";
        view(openLoginScreen(), R.id.login_button_2).performClick();
        Wait.until("facebook account", () -> server.accounts.containsKey("fb4042"));
        awaitLogin("onLoginSuccess", server.accounts.get("fb4042"));
        GameServer.Account bob = server.addAccount("bob42", "secret2", "1");
        LoginDialog2 center = userCenter();
        view(center, R.id.user_button_9).performClick();
        type(center, R.id.login_username, "bob42");
        type(center, R.id.login_password, "secret2");
        view(center, R.id.login_button_1).performClick();
        awaitLogin("onSwitchAccountSuccess", bob);
        assertEquals("3", storage.getLoginType(activity));

        startApp();
        click(com.brataren.ab.R.id.bt_login);
        awaitLogin("onLoginSuccess", bob);
    }

    @Test
    public void j6UserCenterForAnAccount() throws Exception {
        // Before any login, the exit button leaves the user center hidden.
        click(com.brataren.ab.R.id.bt_exit);
        assertFalse(RatelGameSDK.getUserDialog().isShowing());
        GameServer.Account carol = server.addAccount("carol6", "secret1", "1");
        loginWithScreen(carol, "secret1");
        LoginDialog2 center = userCenter();
        assertEquals("carol6", ((TextView) view(center, R.id.user_phone_1)).getText().toString());
        // Button 7 is hidden for this userType "1" account, while the guest upgrade test clicks
        // it.
        assertEquals(View.GONE, view(center, R.id.user_button_7).getVisibility());

        view(center, R.id.tv_fan_pages).performClick();
        // The fan-pages link starts a view intent through the application, not the dialog.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18088/fanpage", page.getDataString());

        // On the change-password page (type 8), the first field takes the current password, and a
        // mismatch is rejected on the click with no wait.
        view(center, R.id.user_button_8).performClick();
        assertEquals(8, center.getDialogType());
        type(center, R.id.change_username, "secret1");
        type(center, R.id.change_password_1, "secret2");
        type(center, R.id.change_password_2, "secret3");
        view(center, R.id.change_button_1).performClick();
        assertEquals("The two passwords differ.", toast());
        type(center, R.id.change_password_1, "secret2");
        type(center, R.id.change_password_2, "secret2");
        view(center, R.id.change_button_1).performClick();
        Wait.until("password changed", () -> "password changed".equals(toast()));
        assertEquals("secret2", carol.password);
        // A successful change returns to type 5, and the server's account object holds the new
        // password.
        assertEquals(5, center.getDialogType());

        // Button 9, then forgot2_imagebutton_1, reaches type 6, which shows a support email; the
        // two back buttons step back to type 5.
        view(center, R.id.user_button_9).performClick();
        view(center, R.id.forgot2_imagebutton_1).performClick();
        assertEquals(6, center.getDialogType());
        assertEquals("support@127.0.0.1", ((TextView) view(center, R.id.tv_email)).getText().toString());
        view(center, R.id.forget_imagebutton_1).performClick();
        view(center, R.id.login_imagebutton_1).performClick();
        assertEquals(5, center.getDialogType());

        // Logout from the center fires onLogoutSuccess, closes the center and clears the login
        // flag, but keeps saved login type "3".
        view(center, R.id.user_button_5).performClick();
        assertTrue(logged("onLogoutSuccess"));
        assertFalse(center.isShowing() || RatelGameSDK.isLogin());
        assertEquals("3", storage.getLoginType(activity));
        Field last = RatelGameSDK.class.getDeclaredField("lastLoginTime");
        last.setAccessible(true);
        last.set(null, 0L); // a login within 1 s of the last is ignored, by design
        // After logout the main button can open the login screen again.
        openLoginScreen();

        startApp(); // the saved login has the changed password
        click(com.brataren.ab.R.id.bt_login);
        awaitLogin("onLoginSuccess", carol);
    }

    @Test
    public void j6BindPhoneThenResetPasswordWithSmsCodes() {
        GameServer.Account fay = server.addAccount("fay6", "secret1", "1");
        loginWithScreen(fay, "secret1");
        LoginDialog2 center = userCenter();
        view(center, R.id.user_button_2).performClick();
        assertEquals(9, center.getDialogType());
        type(center, R.id.bind_phone, "0912345678");
        view(center, R.id.forgot_button_2).performClick();
        Wait.until("bind code", () -> "code sent".equals(toast()));
        type(center, R.id.bind_msg, server.smsCodes.get("fay6"));
        view(center, R.id.bind_button_2).performClick();
        Wait.until("phone bound", () -> "phone bound".equals(toast()));
        assertEquals(5, center.getDialogType());
        assertEquals("1", fay.phoneBound);

        // Button 6 opens type 11; the back image button leads to a page where a name is entered,
        // and requesting the code there returns to type 11.
        view(center, R.id.user_button_6).performClick();
        assertEquals(11, center.getDialogType());
        view(center, R.id.forgot2_imagebutton_1).performClick();
        type(center, R.id.login_username, "fay6");
        view(center, R.id.forgot_button_2).performClick();
        Wait.until("code page", () -> center.getDialogType() == 11);
        type(center, R.id.forgot_username, server.smsCodes.get("fay6"));
        type(center, R.id.forgot_password_1, "secret7");
        type(center, R.id.forgot_password_2, "secret7");
        view(center, R.id.forgot2_button_2).performClick();
        Wait.until("password reset", () -> "password reset".equals(toast()));
        assertEquals("secret7", fay.password);
        // A successful reset leaves the center on the type 2 login page.
        assertEquals(2, center.getDialogType());
        // Clearing the logs keeps the onLoginSuccess line from the start of the test from
        // satisfying the wait below.
        ShadowLog.clear();
        type(center, R.id.login_username, "fay6");
        type(center, R.id.login_password, "secret7");
        view(center, R.id.login_button_1).performClick();
        awaitLogin("onLoginSuccess", fay);
    }

    @Test
    public void j6UserCenterResetsThePasswordOfTheSignedInAccount() {
        GameServer.Account gil = server.addAccount("gil6", "secret1", "1");
        loginWithScreen(gil, "secret1");
        LoginDialog2 center = userCenter();
        view(center, R.id.user_button_6).performClick();
        view(center, R.id.forgot2_button_1).performClick();
        Wait.until("code sent", () -> "code sent".equals(toast()));
        type(center, R.id.forgot_username, server.smsCodes.get("gil6"));
        type(center, R.id.forgot_password_1, "secret5");
        type(center, R.id.forgot_password_2, "secret5");
        view(center, R.id.forgot2_button_2).performClick();
        Wait.until("password reset", () -> "password reset".equals(toast()));
        assertEquals("secret5", gil.password);
        ShadowLog.clear();
        type(center, R.id.login_username, "gil6");
        type(center, R.id.login_password, "secret5");
        view(center, R.id.login_button_1).performClick();
        awaitLogin("onLoginSuccess", gil);
    }

    // J3's guest login (loginAsGuest) starts both guest tests
    @Test
    public void j6UserCenterUpgradesAGuestAfterTheTerms() throws Exception {
        GameServer.Account guest = loginAsGuest();
        LoginDialog2 center = userCenter();
        // The password change button is hidden for a guest.
        assertEquals(View.GONE, view(center, R.id.user_button_8).getVisibility());
        // The upgrade page is type 10; upgrade_tv_2 opens type 4, whose notice's span leads to
        // type 14, and the two buttons step back to 10.
        view(center, R.id.user_button_7).performClick();
        assertEquals(10, center.getDialogType());
        view(center, R.id.upgrade_tv_2).performClick();
        assertEquals(4, center.getDialogType());
        TextView notice = (TextView) view(center, R.id.tv_notice);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        assertEquals(14, center.getDialogType());
        view(center, R.id.policy_button_1).performClick();
        view(center, R.id.protocol_button_1).performClick();
        assertEquals(10, center.getDialogType());

        type(center, R.id.upgrade_username, "dave6");
        type(center, R.id.upgrade_password_1, "secret1");
        type(center, R.id.upgrade_password_2, "secret1");
        view(center, R.id.upgrade_button_1).performClick();
        Wait.until("upgraded", () -> "account upgraded".equals(toast()));
        assertEquals(5, center.getDialogType());
        assertEquals("dave6", ((TextView) view(center, R.id.user_phone_1)).getText().toString());
        // The upgrade keeps the same account object: the server now finds it under the new name,
        // and its userType has moved from "0" to "1".
        assertEquals("1", guest.userType);
        assertEquals(guest, server.accounts.get("dave6"));
        // The guest and regular button sets swap once the account is upgraded.
        assertEquals(View.VISIBLE, view(center, R.id.user_button_8).getVisibility());
        assertEquals(View.GONE, view(center, R.id.user_button_7).getVisibility());

        startApp(); // the saved login has the new name and password
        click(com.brataren.ab.R.id.bt_login);
        awaitLogin("onLoginSuccess", guest);
    }

    @Test
    public void j6GuestBindsFacebookAndKeepsTheUser() {
        GameServer.Account guest = loginAsGuest();
        LoginDialog2 center = userCenter();
        LoginManager.testUserId = "fb6006";
        // Clearing the logs keeps the guest's earlier onLoginSuccess line from satisfying
        // awaitLogin.
        ShadowLog.clear();
        view(center, R.id.user_button_11).performClick();
        awaitLogin("onLoginSuccess", guest);
        assertEquals(guest, server.accounts.get("fb6006"));
        assertFalse(logged("onSwitchAccount"));
        assertEquals("1", storage.getLoginType(activity));
    }

    @Test
    public void j8LogoutButtonReportsLogout() {
        loginWithScreen(server.addAccount("erin8", "secret1", "1"), "secret1");
        click(com.brataren.ab.R.id.bt_logout);
        assertTrue(logged("lk logoutSuccess..."));
        assertTrue(logged("onLogoutSuccess"));
    }
}
