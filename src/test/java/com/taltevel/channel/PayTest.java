/*
 * One Robolectric test of the pay button, followed from before the login to a failed Google Play
 * purchase and to pre-pay answers that are missing or broken. It is a single test because every
 * step relies on what the step before left behind: the login, the pay dialog that is shown, and
 * the order the server recorded. The helpers read the SDK's callbacks from the log under the
 * TALTEVEL tag and read the values of the pay dialog from EditText hints.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brataren.ab.R;
import com.brataren.server.GameServer;
import com.brataren.server.Wait;
import com.dorrofen.sdk.dialog.LoginDialog;
import com.dorrofen.sdk.dialog.PayDialog;
import com.dorrofen.sdk.minterface.RatelGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;

// J5 (own class: the pre-pay before any login needs a fresh process)
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Returns true once any message logged under TALTEVEL contains text, for example onInitSuccess
     * or onLoginSuccess.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TALTEVEL")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pay dialog shows its values as EditText hints, so the hint text is what gets compared.
     */
    private static String hint(PayDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getHint().toString();
    }

    @Test
    public void payButtonPaysThroughThePayDialogAfterLogin() throws Exception {
        GameServer server = GameServer.start();
        // This happens before the activity starts, so the pay types the SDK reads from the server
        // already lack "7".
        server.payTypes.remove("7");
        // payer.userId is the server's id for the account. The pre-pay must send it as userName,
        // while the dialog shows the login name payer01.
        GameServer.Account payer = server.addAccount("payer01", "secret01", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until("init", () -> logged("onInitSuccess"));

        // No login yet: the server refuses the pre-pay sign; a toast, no pay callback
        activity.findViewById(R.id.bt_pay).performClick();
        Wait.until("pre-pay refused", () -> ShadowToast.showedToast("预支付服务器返回错误:0"));
        // The refused sign leaves nothing in prePays, so prePays.get(0) below is the first pre-pay
        // after the login.
        assertTrue(server.prePays.isEmpty());

        activity.findViewById(R.id.bt_login).performClick();
        LoginDialog.getUsernameInput().setText("payer01");
        ((EditText) LoginDialog.getInstance().findViewById(R.id.login_password)).setText("secret01");
        LoginDialog.getInstance().findViewById(R.id.login_button_1).performClick();
        Wait.until("login", () -> logged("onLoginSuccess"));

        activity.findViewById(R.id.bt_pay).performClick();
        Wait.until("pay dialog", () -> RatelGameSDK.getPayDialog() != null && RatelGameSDK.getPayDialog().isShowing());
        Map<String, String> prePay = server.prePays.get(0);
        assertEquals(payer.userId, prePay.get("userName"));
        assertEquals("phsah60", prePay.get("productId"));
        PayDialog dialog = RatelGameSDK.getPayDialog();
        assertEquals("payer01", hint(dialog, R.id.pay_username));
        assertEquals("元宝", hint(dialog, R.id.pay_name));
        assertEquals("$0.99", hint(dialog, R.id.pay_prices_1));
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
        // Radios 0 and 3 are shown and 1 and 2 are gone. radio0 starts checked, so pay_button_1
        // pays with it and the order gets payType "6".
        int[] shown = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < radios.length; i++) {
            assertEquals(shown[i], dialog.findViewById(radios[i]).getVisibility());
        }
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio0)).isChecked());

        // Google Play: the billing stand-in answers unpaid
        dialog.findViewById(R.id.pay_button_1).performClick();
        // The failure callback gives the pre-pay's payMentId as its reason, which ties the failure
        // to this order.
        Wait.until("pay failed", () -> logged("onPayFailed: reason=" + prePay.get("payMentId")));
        assertFalse(dialog.isShowing());
        // Only one order exists at this point. Its status becomes "2" once the failure has been
        // reported, hence the wait. No purchase reaches the server, because the billing answered
        // unpaid.
        Map<String, Object> order = server.orders.values().iterator().next();
        assertEquals("6", order.get("payType"));
        assertEquals("99.0", order.get("price"));
        assertEquals("customInfo", order.get("pass_through"));
        Wait.until("failure reported", () -> "2".equals(order.get("status")));
        assertTrue(server.purchases.isEmpty());

        // Pre-pay with no answer, then with one that is no JSON: a toast each, not the last order's result
        GameServer.stop();
        activity.findViewById(R.id.bt_pay).performClick();
        Wait.until("no pre-pay answer", () -> ShadowToast.showedToast("预支付服务器返回错误:null"));
        // A plain HttpServer on GameServer.PORT answers every path with the 4-byte body busy,
        // which is not JSON. It is stopped in finally, so the port is free again.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", GameServer.PORT), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        busy.start();
        try {
            activity.findViewById(R.id.bt_pay).performClick();
            // showedToast compares the whole text, so after the colon the toast is empty here,
            // where the earlier refusals ended in 0 and null.
            Wait.until("pre-pay answer not JSON", () -> ShadowToast.showedToast("预支付服务器返回错误:"));
        } finally {
            busy.stop(0);
        }
    }
}
