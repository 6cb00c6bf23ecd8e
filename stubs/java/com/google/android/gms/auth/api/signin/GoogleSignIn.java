// Stand-in for Google sign-in's GoogleSignIn. No Google sign-in happens: the sign-in result handed
// back to the activity is read as "cancelled" (status 12501) unless a test sets testId (and
// testEmail) and hands back data; then it signs in as that account with a fresh id token for the
// requested client id. A test returns the result of the started sign-in intent to the activity
// (e.g. Robolectric's ShadowActivity.receiveResult), passing the started intent back as data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.stub.SIGN_IN";
    public static final int SIGN_IN_CANCELLED = 12501;

    /** Test switches: the Google account id and email to sign in as; testId null means cancel. */
    public static String testId;
    public static String testEmail;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testId == null || data == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        String clientId = data.getStringExtra("serverClientId");
        String idToken = clientId == null ? null : clientId + "." + testId + "." + UUID.randomUUID();
        boolean withEmail = data.getBooleanExtra("email", false);
        String displayName = testId;
        if (testEmail != null && testEmail.indexOf('@') > 0) {
            displayName = testEmail.substring(0, testEmail.indexOf('@'));
        }
        return new Task<GoogleSignInAccount>(new GoogleSignInAccount(testId, idToken, withEmail ? testEmail : null, displayName), null);
    }
}
