// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in user, kept in memory and
// in a private preference file so a later start finds it again.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "facebook_stub_token";
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token and saves it when the SDK was initialized. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString("token", accessToken.token)
                    .putString("userId", accessToken.userId)
                    .putString("permissions", TextUtils.join(",", accessToken.permissions));
        }
        editor.commit();
    }

    static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (current == null && token != null) {
            current = new AccessToken(token, prefs.getString("userId", null),
                    new HashSet<String>(Arrays.asList(prefs.getString("permissions", "").split(","))));
        }
    }
}
