// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in user.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signed-in account held by GoogleSignIn; unlike the Play services class, it has no getEmail, so
 * the email appears only in toJson.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("tokenId", idToken).put("email", email)
                    .put("displayName", displayName).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
