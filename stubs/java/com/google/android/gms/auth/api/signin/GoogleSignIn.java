// Stand-in for Google Sign-In's GoogleSignIn: reads the sign-in screen's result and keeps the
// last account in memory until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Status codes of a failed sign-in, as in GoogleSignInStatusCodes. */
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    /** Also read from io threads, hence volatile. */
    static volatile GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** A null intent (screen closed) fails with SIGN_IN_CANCELLED, one without account with SIGN_IN_FAILED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String account = data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
        if (account == null || account.isEmpty()) {
            return Task.forException(new ApiException(SIGN_IN_FAILED, "No account selected"));
        }
        boolean idToken = data.getBooleanExtra(GoogleSignInActivity.EXTRA_ID_TOKEN_REQUESTED, false);
        GoogleSignInAccount signedIn = new GoogleSignInAccount(idToken ? account : null);
        lastAccount = signedIn;
        return Task.forResult(signedIn);
    }
}
