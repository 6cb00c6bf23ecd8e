package com.dorrofen.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.vending.billing.BillingStandIn;
import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.googlepay.GooglePayManager;
import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.storage.DataManager;
import com.taltevel.channel.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.mycard.paymentsdk.MyCardSDK;

// The pay dialog's choices and results, from MainActivity's Pay button after a login
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    // The SDK ignores a pay within 2 s of the last one and a login within 1 s; its state lasts the process
    private static long lastPay;
    private static long lastLogin;
    /**
     * Static so the one logged-in activity survives across test instances, since JUnit makes a new
     * instance for each test.
     */
    private static MainActivity activity;
    /**
     * Tests read its orders, purchases, requests and prePays as counts before and after an action,
     * and compare the change rather than absolute sizes.
     */
    private GameServer server;

    /**
     * True when any entry under the tag contains the text. ShadowLog keeps every entry since it
     * was last cleared, so an earlier line with the same text also matches.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws InterruptedException {
        server = GameServer.start();
        // Adding the account only when it is missing keeps setUp repeatable when the server
        // already holds it from an earlier test.
        if (!server.accounts.containsKey("payer02")) {
            server.addAccount("payer02", "secret02", "1");
        }
        // One start of the app for all tests: a new start drops the logged-in account
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // logIn works through the SDK's login dialog, so it waits until that dialog exists.
            Wait.until("init", () -> RatelGameSDK.getLoginDialog() != null);
            logIn();
        }
    }

    @After
    public void tearDown() {
        BillingStandIn.paid = false;
        MyCardSDK.testPaid = false;
    }

    private void logIn() throws InterruptedException {
        // Sleeps until 1100 ms after the last login, 100 ms past the SDK's 1 s interval. For
        // example, a last login at t=5000 with now at t=5400 sleeps 700 ms, and a negative wait is
        // clamped to 0.
        Thread.sleep(Math.max(0, lastLogin + 1100 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
        activity.findViewById(com.brataren.ab.R.id.bt_login).performClick();
        // The login screen shows unless this test saved a login already
        if (LoginDialog.getInstance().isShowing()) {
            LoginDialog.getUsernameInput().setText("payer02");
            ((EditText) LoginDialog.getInstance().findViewById(R.id.login_password)).setText("secret02");
            LoginDialog.getInstance().findViewById(R.id.login_button_1).performClick();
        }
        // Success is judged by the listener's log line, not by the dialog closing.
        Wait.until("login", () -> logged("TALTEVEL", "onLoginSuccess"));
    }

    private PayDialog openPayDialog() throws InterruptedException {
        // Same rule for pays: waits until 2100 ms after the last accepted pay, clamped at 0.
        Thread.sleep(Math.max(0, lastPay + 2100 - System.currentTimeMillis()));
        activity.findViewById(com.brataren.ab.R.id.bt_pay).performClick();
        Wait.until("pay dialog", () -> RatelGameSDK.getPayDialog() != null && RatelGameSDK.getPayDialog().isShowing());
        // Stamped once the dialog is up, so the next pay waits 2.1 s from the moment this one was
        // accepted.
        lastPay = System.currentTimeMillis();
        return RatelGameSDK.getPayDialog();
    }

    // Pays with the dialog's checked type and returns the order the server made for it
    private Map<String, Object> pay(PayDialog dialog, String result) {
        // Counting first lets the check below demand exactly one new order from this click.
        int before = server.orders.size();
        dialog.findViewById(R.id.pay_button_1).performClick();
        Wait.until(result, () -> logged("TALTEVEL", result));
        // By the time the expected result is logged, the dialog must already be closed.
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, server.orders.size());
        // The order is found by the channel order id the SDK stored in its user data for this pay.
        // Callers then poll the returned map for status changes.
        return server.orders.get(DataManager.getUserData().getChannelOrderId());
    }

    @Test
    public void paidGooglePlayIsConsumedAndItsReceiptSent() throws Exception {
        int receipts = server.purchases.size();
        BillingStandIn.paid = true;
        Map<String, Object> order = pay(openPayDialog(), "onPaySuccess");
        Wait.until("success reported", () -> "1".equals(order.get("status")));
        // purchases grows by one receipt, so indexing at the old size picks that new receipt.
        Wait.until("receipt", () -> server.purchases.size() == receipts + 1);
        Map<String, Object> receipt = server.purchases.get(receipts);
        assertEquals(true, receipt.get("valid"));
        assertEquals(order.get("channelOrderId"), receipt.get("gameOrderId"));
        assertEquals(DataManager.getSdkConfig().getAccountId(), receipt.get("accountId"));
        assertEquals("phsah60", new JSONObject((String) receipt.get("purchaseData")).getString("productId"));
        assertTrue(new BillingStandIn().getPurchases().isEmpty());
        // The pending store is a JSON string, and "{}" means no entries are left.
        Wait.until("pending cleared", () -> GooglePayManager.loadPendingPurchases(activity).equals("{}"));
    }

    /**
     * Clicking radio3 saves pay type 11 as the user's choice. An unpaid and then a paid pay each
     * send one status report, and the second dialog opens with radio3 still checked.
     */
    @Test
    public void myCardChoiceIsSavedAndBothResultsAreReported() throws Exception {
        // Reports are counted by the request path's suffix, taken before this test runs.
        long reports = server.requests.stream().filter(r -> r.endsWith("/update_mycard_order_status_client")).count();
        PayDialog dialog = openPayDialog();
        dialog.findViewById(R.id.radio3).performClick();
        assertEquals(11, RatelGameTool.getSavedPayType(activity));
        Map<String, Object> unpaid = pay(dialog, "onPayFailed");
        assertEquals("11", unpaid.get("payType"));
        assertTrue(MyCardSDK.started.contains(unpaid.get("authCode")));
        Wait.until("failure reported", () -> "2".equals(unpaid.get("status")));

        MyCardSDK.testPaid = true;
        dialog = openPayDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio3)).isChecked());
        Map<String, Object> paid = pay(dialog, "onPaySuccess");
        Wait.until("success reported", () -> "1".equals(paid.get("status")));
        // Two new reports: the failure and then the success.
        assertEquals(reports + 2, server.requests.stream().filter(r -> r.endsWith("/update_mycard_order_status_client")).count());
    }

    /**
     * radio1 maps to pay type 7, and its result reaches the listener as a failure with the order
     * marked status 2.
     */
    @Test
    public void payPalResultReachesTheListenerAsItsStatusSays() throws Exception {
        PayDialog dialog = openPayDialog();
        dialog.findViewById(R.id.radio1).performClick();
        Map<String, Object> order = pay(dialog, "onPayFailed");
        assertEquals("7", order.get("payType"));
        Wait.until("failure reported", () -> "2".equals(order.get("status")));
    }

    /**
     * A first paid pay leaves an order with status 1. Removing payer02 from the server's accounts
     * then makes it refuse the next order. That pay fails, makes no order and leaves the earlier
     * order's status alone.
     */
    @Test
    public void orderRefusedByTheServerFailsThePayAndLeavesTheLastOrder() throws Exception {
        BillingStandIn.paid = true;
        PayDialog google = openPayDialog();
        google.findViewById(R.id.radio0).performClick();
        Map<String, Object> paid = pay(google, "onPaySuccess");
        Wait.until("success reported", () -> "1".equals(paid.get("status")));
        BillingStandIn.paid = false;
        PayDialog dialog = openPayDialog();
        int orders = server.orders.size();
        long reports = server.requests.stream().filter(r -> r.endsWith("/update_order_status_client")).count();
        // The finally block puts the account back, so later tests and setUp still find payer02.
        GameServer.Account payer = server.accounts.remove("payer02");
        try {
            dialog.findViewById(R.id.pay_button_1).performClick();
            Wait.until("pay failed", () -> logged("TALTEVEL", "onPayFailed"));
            // A failure report to the order-status endpoint is still sent even though no order was
            // made.
            Wait.until("failure reported", () -> server.requests.stream().filter(r -> r.endsWith("/update_order_status_client")).count() > reports);
        } finally {
            server.accounts.put("payer02", payer);
        }
        assertFalse(dialog.isShowing());
        assertEquals(orders, server.orders.size());
        assertEquals("1", paid.get("status"));
    }

    /**
     * Blank appId, itemName and itemPrice must make the pay fail before any order request, with no
     * uncaught exception on any thread.
     */
    @Test
    public void payWithNoPayDataFailsAndAsksForNoOrder() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from background threads that would otherwise pass unseen, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            PayDialog dialog = openPayDialog();
            for (String key : new String[]{"appId", "itemName", "itemPrice"}) {
                // The pay data is blanked after the dialog is already open, so only the pay click
                // sees it.
                RatelGameSDK.getPayData().put(key, "");
            }
            int orders = server.orders.size();
            dialog.findViewById(R.id.pay_button_1).performClick();
            Wait.until("pay failed", () -> logged("TALTEVEL", "onPayFailed"));
            // The extra 200 ms lets a late crash on another thread reach the handler before the
            // list is checked.
            Thread.sleep(200);
            assertEquals(List.of(), crashes);
            assertEquals(orders, server.orders.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * The back key cancels the pay. A second press right away falls inside the 2 s interval and is
     * ignored, leaving the same closed dialog.
     */
    @Test
    public void backKeyCancelsAndAPayWithinTwoSecondsIsIgnored() throws Exception {
        PayDialog dialog = openPayDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logged("TALTEVEL", "onPayCancel"));
        assertFalse(dialog.isShowing());

        int prePays = server.prePays.size();
        activity.findViewById(com.brataren.ab.R.id.bt_pay).performClick();
        // The SDK logs this line under RatelGame for a pay it ignores.
        Wait.until("ignored pay", () -> logged("RatelGame", "两次支付间隔太短"));
        // Stamped by hand because openPayDialog was bypassed, so the next test waits out the
        // interval from this press.
        lastPay = System.currentTimeMillis();
        // Even the ignored press reaches the server once as a pre-pay.
        assertEquals(prePays + 1, server.prePays.size());
        assertSame(dialog, RatelGameSDK.getPayDialog());
        assertFalse(dialog.isShowing());
    }

    /**
     * A pending purchase saved before login, like one left by an earlier run, is sent as a receipt
     * after the next login with its purchase data and signature, then removed.
     */
    @Test
    public void pendingPurchaseFromAnEarlierRunIsResentAfterLogin() throws Exception {
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"phsah60\"}";
        // Built from an empty string, so the store holds only this entry under channel order CO1.
        GooglePayManager.savePendingPurchases(activity, GooglePayManager.buildPendingPurchase(
                "", "CO1", "CO1", purchase, "c2ln"));
        int receipts = server.purchases.size();
        // Clearing the log makes logIn wait for a fresh onLoginSuccess instead of matching an
        // earlier one.
        ShadowLog.clear();
        logIn();
        Wait.until("receipt resent", () -> server.purchases.size() == receipts + 1);
        assertEquals(purchase, server.purchases.get(receipts).get("purchaseData"));
        assertEquals("c2ln", server.purchases.get(receipts).get("dataSignature"));
        Wait.until("pending cleared", () -> GooglePayManager.loadPendingPurchases(activity).equals("{}"));
    }
}
