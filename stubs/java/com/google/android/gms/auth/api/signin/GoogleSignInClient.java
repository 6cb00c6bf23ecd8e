// Stand-in for Google sign-in's GoogleSignInClient: gives the intent of the sign-in page.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** No page answers this intent; GoogleSignIn reads the outcome when its result comes back. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("email", options.email);
    }
}
