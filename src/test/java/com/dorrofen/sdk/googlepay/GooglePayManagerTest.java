/*
 * Checks buildPendingPurchase, which adds one purchase to a JSON string of pending purchases keyed
 * by channel order id. Chaining two calls gives two keys, each holding its purchase data, its
 * signature and its game order id under cporderid.
 */
package com.dorrofen.sdk.googlepay;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {

    @Test
    public void pendingPurchasesAreKeptPerChannelOrder() throws Exception {
        // An empty string starts a new store.
        String one = GooglePayManager.buildPendingPurchase("", "ch1", "game1", "{\"a\":1}", "sig1");
        String two = GooglePayManager.buildPendingPurchase(one, "ch2", "game2", "{\"b\":2}", "sig2");
        JSONObject all = new JSONObject(two);
        assertEquals(2, all.length());
        JSONObject first = all.getJSONObject("ch1");
        assertEquals("{\"a\":1}", first.getString("purchaseData"));
        assertEquals("sig1", first.getString("dataSignature"));
        assertEquals("game1", first.getString("cporderid"));
        assertEquals("game2", all.getJSONObject("ch2").getString("cporderid"));
    }
}
