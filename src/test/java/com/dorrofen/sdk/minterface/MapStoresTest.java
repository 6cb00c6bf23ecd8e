/*
 * Checks that MapStores' stores read missing keys as an empty string or 0f and parse float values.
 * It also checks that contents copy through toJson and loadJson: loading replaces earlier keys,
 * and text that isn't JSON leaves the store empty.
 */
package com.dorrofen.sdk.minterface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapStoresTest {

    @Test
    public void missingKeysReadEmptyAndStoresRoundTripThroughJson() {
        MapStores.PayInfoStore store = new MapStores.PayInfoStore();
        store.put("price", "99.5");
        assertEquals("", store.get("orderNo"));
        assertEquals(0f, store.getFloat("amount"), 0f);
        assertEquals(99.5f, store.getFloat("price"), 0f);

        MapStores.SettingsStore copy = new MapStores.SettingsStore();
        copy.put("stale", "x");
        copy.loadJson(store.toJson());
        assertEquals(store.getMap(), copy.getMap());
        assertEquals("", copy.get("orderNo"));

        copy.loadJson("not json");
        assertEquals(0, copy.getMap().size());
    }
}
