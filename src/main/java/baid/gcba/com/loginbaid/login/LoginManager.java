/*
 * Singleton that opens the login and profile screens for a result and turns their result codes
 * into BAIdCallback calls. It can be wired two ways. registerLoginCallback and
 * registerProfileCallback attach a caller's callback to a CallbackManagerImpl under the Login or
 * Profile request code. login and profile instead register a static callback with no user callback
 * and then start LoginHomeActivity or MyProfileActivity with that same code. After a login, the
 * profile is read from BAIdSdk's stored state, not from the returned intent. It also clears the
 * stored session and checks the saved token against the profile web service.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;

import baid.gcba.com.loginbaid.BAIdCallback;
import baid.gcba.com.loginbaid.BAIdException;
import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.CallbackManager;
import baid.gcba.com.loginbaid.CallbackManagerImpl;
import baid.gcba.com.loginbaid.HttpCode;
import baid.gcba.com.loginbaid.Profile;
import baid.gcba.com.loginbaid.ProfileWebServiceRepository;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.profile.MyProfileActivity;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Manager para manejo de login/logout y acceso al perfil del usuario
 */
public class LoginManager {
    /**
     * Created lazily by the first getInstance call and held statically from then on.
     */
    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {

        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerLoginCallback(
            CallbackManager callbackManager,
            final BAIdCallback<Profile> callback) {
        // Per-request-code registration exists only on CallbackManagerImpl, so any other
        // implementation is rejected with BAIdException.
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new BAIdException("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    // Forwards the Login request code's result together with the caller's
                    // callback, so that callback gets onSuccess or onCancel.
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(
                                resultCode,
                                data,
                                callback);
                    }
                });
    }

    public void registerProfileCallback(CallbackManager callbackManager, final BAIdCallback<Boolean> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new BAIdException("Unexpected CallbackManager, " +
                    "please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Profile.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onProfileResult(
                                resultCode,
                                callback);
                    }
                });
    }

    /**
     * Variant used by the static callback: the result is consumed but nobody is notified, because
     * finishLogin skips a null callback.
     */
    boolean onActivityResult(int resultCode, Intent data) {
        return onActivityResult(resultCode, data, null);
    }

    boolean onActivityResult(
            int resultCode,
            Intent intent,
            BAIdCallback<Profile> callback) {
        return handleLoginResult(resultCode, intent, callback);
    }

    /**
     * Any non-null data counts as success, with the profile read from BAIdSdk. Null data with
     * RESULT_CANCELED is a cancel, and null data with any other code gives onSuccess(null). It
     * always returns true, marking the result as handled.
     */
    private boolean handleLoginResult(int resultCode, Intent data, BAIdCallback<Profile> callback) {
        boolean cancel = false;
        Profile profile = null;
        if (data != null) {
            profile = BAIdSdk.getProfile();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancel = true;
        }
        finishLogin(cancel, callback, profile);
        return true;
    }

    /**
     * Variant without a callback, used by the static profile callback; codes 3001 and 10001 then
     * fall through to finishProfile, which does nothing.
     */
    boolean onProfileResult(int resultCode) {
        return onProfileResult(resultCode, null);
    }

    /**
     * Codes 3001 and 10001 get only their specific call; any other code goes to finishProfile.
     */
    boolean onProfileResult(int resultCode, BAIdCallback<Boolean> callback) {
        // account already registered
        if (resultCode == 3001 && callback != null) {
            callback.onError(new BAIdException("Cuenta ya registrada."));
            return true;
        }

        // password change requested
        if (resultCode == 10001 && callback != null){
            callback.onChangePass();
            return true;
        }

        // RESULT_CANCELED calls onCancel, and any other code not caught above, such as RESULT_OK,
        // calls onSuccess(true).
        finishProfile(resultCode == Activity.RESULT_CANCELED, callback);
        return true;
    }

    private void finishProfile(boolean cancel, BAIdCallback<Boolean> callback) {
        if (callback != null) {
            if (cancel) {
                callback.onCancel();
            } else {
                callback.onSuccess(true);
            }
        }
    }

    private void finishLogin(
            boolean canceled,
            BAIdCallback<Profile> callback,
            Profile profile) {
        if (callback != null) {
            if (canceled) {
                callback.onCancel();
            } else {
                callback.onSuccess(profile);
            }
        }
    }

    private void finish(
            boolean canceled,
            BAIdCallback<Profile> callback,
            Profile profile) {
        if (callback != null) {
            if (canceled) {
                callback.onCancel();
            } else {
                callback.onSuccess(profile);
            }
        }
    }

    public void login(Activity activity) {
        startLogin(new ActivityStartActivityDelegate(activity));
    }

    private void startLogin(StartActivityDelegate startActivityDelegate) {
        // The callback is registered before the launch, so the Login request code already has a
        // handler when the result arrives.
        CallbackManagerImpl.registerStaticCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data);
                    }
                });
        Intent intent = new Intent(startActivityDelegate.getActivityContext(), LoginHomeActivity.class);
        startActivityDelegate.startActivityForResult(
                intent,
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void profile(Activity activity) {
        startProfile(new ActivityStartActivityDelegate(activity));
    }

    public void startProfile(final ActivityStartActivityDelegate delegate) {
        CallbackManagerImpl.registerStaticCallback(
                CallbackManagerImpl.RequestCodeOffset.Profile.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onProfileResult(resultCode);
                    }
                });
        // MyProfileActivity is started with the Profile request code, the same code the static
        // callback above was registered under.
        Intent intent = new Intent(delegate.getActivityContext(), MyProfileActivity.class);
        delegate.startActivityForResult(
                intent,
                CallbackManagerImpl.RequestCodeOffset.Profile.toRequestCode());
    }

    public void logout() {
        // Clears the stored session through SPManager with the application context; no network
        // call is made.
        new SPManager(BAIdSdk.getApplicationContext()).logoutApp();
    }

    /**
     * Calls the profile endpoint on the IO scheduler and reports on the main thread. An emitted
     * item means the token is valid, HTTP 405 maps to an invalid-token error, and any other error
     * passes its message on. A stream that completes without emitting calls nothing.
     */
    public void isValidToken(BAIdCallback<Boolean> callback) {
        new ProfileWebServiceRepository().profile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException && ((HttpException) e).code() == HttpCode.METHOD_NOT_ALLOWED) {
                            callback.onError(new BAIdException("Token invalido"));
                        } else {
                            callback.onError(new BAIdException(e.getMessage()));
                        }
                    }

                    @Override
                    public void onNext(Void response) {
                        callback.onSuccess(true);
                    }
                });
    }

    /**
     * Adapts an Activity so the start methods can both launch the screen and get its context from
     * it; results return to that activity's onActivityResult.
     */
    private static class ActivityStartActivityDelegate
            implements StartActivityDelegate {
        private final Activity activity;

        ActivityStartActivityDelegate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Activity getActivityContext() {
            return activity;
        }


    }
}
