// Stand-in for the Facebook Android SDK's LoginManager: signs in through FacebookLoginActivity
// instead of the Facebook app or web dialog.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback gets the login screen's result once the activity forwards it to callbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            onLoginResult(resultCode, data, callback);
            return true;
        });
    }

    /** The stand-in grants every read permission asked for, so they are not passed on. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize()");
        }
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN);
        if (token == null) {
            String error = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_ERROR);
            callback.onError(new FacebookException(error != null ? error : "Login returned no access token"));
            return;
        }
        String userId = data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID);
        AccessToken current = AccessToken.getCurrentAccessToken();
        // As in the real SDK, signing in as someone else while a token is current is refused.
        if (current != null && !current.getUserId().equals(userId)) {
            callback.onError(new FacebookAuthorizationException("User logged in as different Facebook user."));
            return;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
