/*
 * Sign-in screen where the user picks a native account, Facebook or Google, or goes to account
 * creation, and the outcome is handed back to whichever activity started it. Facebook and Google
 * both end in a SocialLoginRequest that trades the provider token for a backend login under a
 * provider key, and loginSuccess stores the returned profile through SPManager. A complete profile
 * finishes the screen at once. An incomplete one first goes through WelcomeLoginActivity, whose OK
 * result is forwarded the same way. The login buttons' clickability is shared state: clicks and
 * requests disable it, and responses and onResume turn it back on.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import baid.gcba.com.loginbaid.AmalgamaHttpRequest;
import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.ConstantsMiBA;
import baid.gcba.com.loginbaid.CreateAccountActivity;
import baid.gcba.com.loginbaid.EditableProfile;
import baid.gcba.com.loginbaid.LoaderDialog;
import baid.gcba.com.loginbaid.Profile;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.SocialLoginRequest;
import baid.gcba.com.loginbaid.TextViewRobotoMedium;
import baid.gcba.com.loginbaid.WelcomeLoginActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginHomeActivity extends Activity {

    /**
     * Request code for WelcomeLoginActivity, which opens when the profile is incomplete;
     * onActivityResult forwards its RESULT_OK as this screen's own result.
     */
    static final int REQUEST_CODE_WELCOME_ACTIVITY = 1003;

    private TextView loginTitle;
    private TextView facebookLogin;
    private TextView googleLogin;
    private TextView mibaLogin;
    private TextView createAccount;
    /**
     * Receives Facebook login results that onActivityResult passes on; it must be created before
     * the Facebook callback is registered, which setUpFacebook does.
     */
    private CallbackManager callbackManager;
    /**
     * Assigned in init; while it is null, verifyInternetConnection returns false and shows
     * nothing.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Latest no-connection snackbar from verifyInternetConnection, kept so a later check that
     * finds a network can dismiss it.
     */
    private Snackbar snackbar;
    private ImageView imageView;
    private TextViewRobotoMedium version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent that carries data opens the native login straight away, and the rest of
        // onCreate still runs so this screen is ready when that login returns.
        if (getIntent().getData() != null) {
            goMiBaLogn();
        }
        // The SDK is initialised before setUpFacebook, which creates the SDK's CallbackManager and
        // uses its LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        //Facebook
        setUpFacebook();
        setContentView(R.layout.activity_login_home);

        // Registers this activity with the Google sign-in singleton before any button can be
        // clicked, so the sign-in it starts has an activity to work from.
        MyGoogleSignIn.getInstance().setLoginActivity(this);
        init();
        listeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the Google helper for an account on the IO scheduler and observes on the main
        // thread; the subscription has no handlers, so any effect comes from getAccount itself.
        MyGoogleSignIn.getInstance().getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same data check as onCreate, for intents delivered to an instance that already
        // exists.
        if (intent.getData() != null) {
            goMiBaLogn();
        }
    }

    private void setUpFacebook() {
        callbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();

                        Log.d("Login", loginResult.getAccessToken().getUserId());

                        // Trades the Facebook access token for a backend login under the Facebook
                        // social key; the listener below gets the outcome.
                        SocialLoginRequest socialLoginRequest = new SocialLoginRequest(
                                LoginHomeActivity.this,
                                loginResult.getAccessToken().getToken(),
                                ConstantsMiBA.FACEBOOK_SOCIAL_KEY);
                        socialLoginRequest.setHttpRequestListener(new AmalgamaHttpRequest.HttpRequestListener<LoginResponse>() {
                            @Override
                            public void onHttpRequestSuccess(AmalgamaHttpRequest<LoginResponse> amalgamaHttpRequest, LoginResponse profileLoginResponse) {
                                buttonsClickeable(true);
                                LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                                // A response that arrives but reports failure shows the same
                                // message as a user cancel.
                                if (profileLoginResponse.isSuccess()) {
                                    loginSuccess(profileLoginResponse);
                                } else {
                                    Snackbar.make(facebookLogin, R.string.facebook_login_canceled, Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onHttpRequestFailure(AmalgamaHttpRequest<LoginResponse> amalgamaHttpRequest, Response response, Exception e) {
                                buttonsClickeable(true);
                                LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                                Snackbar.make(facebookLogin, R.string.facebook_login_canceled, Snackbar.LENGTH_LONG).show();
                            }
                        });
                        // The listener is in place before execute, and the buttons are disabled so
                        // a second tap cannot start another request; the listener re-enables them.
                        buttonsClickeable(false);
                        LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, "Cargando...").show();
                        socialLoginRequest.execute();
                    }

                    @Override
                    public void onCancel() {
                        LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                        Log.d("Login", "Login with Facebook canceled");
                        Snackbar.make(facebookLogin, R.string.facebook_login_canceled, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // An authorization error while a token is cached logs out and starts a new
                        // Facebook login; logging out clears the current token, so a repeat error
                        // takes the normal error path below.
                        if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                            com.facebook.login.LoginManager.getInstance().logOut();
                            onLoginFacebookClicked();
                            return;
                        }
                        LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                        Log.d("Login", exception.getMessage());
                        Snackbar.make(facebookLogin, R.string.facebook_login_error, Snackbar.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Returns true if Wi-Fi or mobile data is connected or connecting, and dismisses a
     * no-connection snackbar that is showing; otherwise it shows an indefinite snackbar anchored
     * to the Google button and returns false.
     */
    private boolean verifyInternetConnection() {
        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                    || (mobileInfo != null && mobileInfo.isConnectedOrConnecting())) {
                if(snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
                return true;
            }
            snackbar = Snackbar.make(googleLogin, getResources().getString(R.string.NO_HAY_CONEXION_A_INTERNET),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Shows the no-connection message, indefinitely, anchored to the Google button. Not kept in the
     * field, or onResume, which follows the sign-in result, would dismiss it when connected.
     */
    public void showGoogleLoginError() {
        Snackbar snackbar = Snackbar.make(googleLogin, getResources().getString(R.string.NO_HAY_CONEXION_A_INTERNET),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The return value is ignored; the check runs only for its snackbar. Re-enabling the
        // buttons here restores them after a click disabled them and the started screen returned.
        verifyInternetConnection();
        buttonsClickeable(true);
    }

    private void listeners() {
        // Each handler disables the buttons before leaving the screen, which blocks double taps
        // until onResume turns them back on.
        createAccount.setOnClickListener(view -> {
            buttonsClickeable(false);
            startActivity(new Intent(LoginHomeActivity.this, CreateAccountActivity.class));
        });
        mibaLogin.setOnClickListener(view -> {
            buttonsClickeable(false);
            goMiBaLogn();
        });
        facebookLogin.setOnClickListener(view -> {
            buttonsClickeable(false);
            onLoginFacebookClicked();
        });
        googleLogin.setOnClickListener(view -> {
            buttonsClickeable(false);
            onLoginGoogleClicked();
        });
    }

    /**
     * Request code 0 is what onActivityResult matches to forward a RESULT_OK from the native
     * login.
     */
    private void goMiBaLogn() {
        Intent intent = new Intent(LoginHomeActivity.this, LoginNativoActivity.class);
        startActivityForResult(intent, 0);
    }

    private void onLoginGoogleClicked() {
        MyGoogleSignIn.getInstance().signIn();
    }

    private void init() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        loginTitle = findViewById(R.id.login_home_title);
        loginTitle.setText(BAIdSdk.getAppName());
        createAccount = findViewById(R.id.login_home_create_account);
        facebookLogin = findViewById(R.id.login_home_facebook_button_id);
        googleLogin = findViewById(R.id.login_home_google_kbutton_id);
        mibaLogin = findViewById(R.id.login_home_cuenta_miba_button_id);
        imageView = findViewById(R.id.miba_title);
        version = findViewById(R.id.login_home_version);
        version.setText(getString(R.string.login_home_version, "1.0.11"));
    }

    private void onLoginFacebookClicked() {
        // Requests only the email read permission; the result comes back through onActivityResult
        // to callbackManager.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Sets the clickable flag on the login buttons; click handlers, request listeners and onResume
     * all share this one switch.
     */
    private void buttonsClickeable(boolean valor) {
        facebookLogin.setClickable(valor);
        googleLogin.setClickable(valor);
        mibaLogin.setClickable(valor);
        facebookLogin.setClickable(valor);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook request code is passed only to callbackManager, and returning here keeps it
        // from reaching the checks below.
        if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Native-login and welcome-screen results that are not RESULT_OK are ignored, so the user
        // stays on this screen.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            deliverResult(resultCode, data);
        }

        if (requestCode == REQUEST_CODE_WELCOME_ACTIVITY && resultCode == Activity.RESULT_OK) {
            deliverResult(resultCode, data);
        }

        // Google sign-in result
        // RC_SIGN_IN hands the data to MyGoogleSignIn whatever the result code.
        if (requestCode == MyGoogleSignIn.RC_SIGN_IN) {
            MyGoogleSignIn.getInstance().setResultFromActivityResult(data);
        }
    }

    /**
     * Sets the result first and then finishes, so the data reaches the activity that started this
     * one.
     */
    private void deliverResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /**
     * Public entry that sends a Google token to the backend under the Google social key, following
     * the same steps as the Facebook success path; its snackbars anchor to the Facebook button
     * view.
     */
    public void googleLoginWS(String token) {
        SocialLoginRequest socialLoginRequest = new SocialLoginRequest(
                LoginHomeActivity.this,
                token,
                ConstantsMiBA.GOOGLE_SOCIAL_KEY);

        socialLoginRequest.setHttpRequestListener(new AmalgamaHttpRequest.HttpRequestListener<LoginResponse>() {
            @Override
            public void onHttpRequestSuccess(AmalgamaHttpRequest<LoginResponse> amalgamaHttpRequest, LoginResponse profileLoginResponse) {
                LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                buttonsClickeable(true);
                if (profileLoginResponse.isSuccess()) {
                    loginSuccess(profileLoginResponse);
                } else {
                    Snackbar.make(facebookLogin, R.string.google_login_error, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpRequestFailure(AmalgamaHttpRequest<LoginResponse> amalgamaHttpRequest, Response response, Exception e) {
                LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, null).cancel();
                Snackbar.make(facebookLogin, R.string.google_login_error, Snackbar.LENGTH_LONG).show();
                buttonsClickeable(true);
            }
        });
        buttonsClickeable(false);
        LoaderDialog.getInstance().getLoader(LoginHomeActivity.this, "Cargando...").show();
        socialLoginRequest.execute();
    }

    /**
     * Returns null when the response has no profile wrapper, and loginSuccess then stops early.
     */
    private Profile getProfileFromLoginResponse(LoginResponse profileLoginResponse) {
        if (profileLoginResponse.profile() != null) {
            return profileLoginResponse.profile().getProfile();
        }
        return null;
    }

    private void loginSuccess(LoginResponse profileLoginResponse) {
        final SPManager sP = new SPManager(this);
        // The non-native flag is written before the null check, so it is stored even when no
        // profile follows.
        sP.setLoginIsNative(false);
        Profile profile = getProfileFromLoginResponse(profileLoginResponse);
        // With no profile, nothing else is saved and the screen stays open; callers have already
        // re-enabled the buttons.
        if (profile == null) return;
        sP.saveProfileFromResponse(profile);
        sP.saveStatusProfileFromResponse(profile);
        EditableProfile editableProfile = profileLoginResponse.profile().getEditableProfile();
        if (editableProfile != null) {
            sP.saveEditableProfile(editableProfile.toString());
        }
        // A complete profile stores its access token and returns at once. An incomplete one stores
        // the temporary token and opens the welcome screen, whose RESULT_OK later finishes this
        // screen through onActivityResult.
        if (profile.isComplete()) {
            sP.saveUserAccessTokenFromLoginResponse(profile.accessToken());
            Intent intent = new Intent();
            // The profile is sent back in its string form under this extra key.
            intent.putExtra("asd", profile.toString());
            deliverResult(Activity.RESULT_OK, intent);
        } else {
            sP.saveUserAccessTokenFromLoginResponse(profile.temporaryToken());
            Intent intent = new Intent(LoginHomeActivity.this, WelcomeLoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_WELCOME_ACTIVITY);
        }
    }
}
