// Stand-in for Google Sign-In's GoogleSignInClient: signs in through GoogleSignInActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The screen's result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_ID_TOKEN_REQUESTED, options.serverClientId != null);
    }

    /**
     * Only clears the kept account; the real one returns a Task.
     */
    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
