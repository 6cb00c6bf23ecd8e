/*
 * Keeps a Context from init; its activity-result and share hooks have empty bodies, so calling
 * them has no effect.
 */
package com.dorrofen.sdk.social;

import android.content.Context;
import android.content.Intent;

import com.dorrofen.sdk.minterface.MapStores.SettingsStore;

public class SdkHelper
{
    public static String value = null;
    public static String name = null;
    Context context;

    public void init(String value, String name, Context context)
    {
        this.context = context;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void handleShareInfo(SettingsStore setting){
    }
}
