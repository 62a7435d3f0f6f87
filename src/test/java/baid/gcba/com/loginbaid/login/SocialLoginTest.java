/*
 * Tests Facebook and Google sign-in started from the entry screen, with FacebookLoginActivity and
 * GoogleSignInActivity as the sign-in screens and the test server exchanging their tokens.
 * signIn() clicks a button and plays the opened sign-in screen by typing an account or pressing
 * back. It then hands that screen's result to home in the Android lifecycle order. The server's
 * answer then leads to profile completion, to home finishing, or to a Snackbar. Each attempt needs
 * open() first, because controller and home are replaced every time. signOut() clears the Facebook
 * session before each test, and open() logs the Google side out.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.ServerTestBase;
import baid.gcba.com.loginbaid.WelcomeLoginActivity;

import com.facebook.AccessToken;
import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends ServerTestBase {
    private static final int FACEBOOK = R.id.login_home_facebook_button_id;
    private static final int GOOGLE = R.id.login_home_google_kbutton_id;
    /**
     * Replaced by each open(); signIn() and assertMessage() always act on the latest screen.
     */
    private ActivityController<LoginHomeActivity> controller;
    private LoginHomeActivity home;

    @Before
    public void signOut() {
        // The current Facebook access token is process-wide, so one left by an earlier test would
        // change which branch a login takes.
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookFirstLoginOpensProfileCompletion() throws Exception {
        open();
        signIn(FACEBOOK, FacebookLoginActivity.class, "ana.fb");
        // A first Facebook login goes on to profile completion, and the temporary token the server
        // gives for that id is what gets stored as the user token.
        waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult welcome = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WelcomeLoginActivity.class.getName(), welcome.intent.getComponent().getClassName());
        assertEquals(socialLogin("facebook-o2auth-miba", "ana.fb").getString("temporary_token"),
                new SPManager(home).loadUserAccessToken());
    }

    @Test
    public void googleLoginOfACompletedAccountEndsOk() throws Exception {
        // The account is created and completed directly on the server first, so the Google sign-in
        // finds a completed profile and home finishes.
        String temporaryToken = socialLogin("google-o2auth-miba", "ana@gmail.com").getString("temporary_token");
        String profile = "{\"first_name\":\"Ana\",\"last_name\":\"Perez\",\"document_type\":\"DNI\","
                + "\"document_number\":\"30123456\",\"temporary_token\":\"" + temporaryToken + "\"}";
        String token = call("PUT", "profile", RequestBody.create(MediaType.get("application/json"), profile), APP_TOKEN)
                .getJSONObject("data").getJSONObject("profile").getString("token");
        open();
        signIn(GOOGLE, GoogleSignInActivity.class, "ana@gmail.com");
        waitUntil(home::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        SPManager sp = new SPManager(home);
        assertEquals(token, sp.loadUserAccessToken());
        assertEquals("Ana", sp.loadProfile().firstName);
        // A social login leaves the native-login flag false.
        assertFalse(sp.getLoginIsNative());
    }

    @Test
    public void facebookCancelErrorRefusalAndOtherUser() {
        open();
        // Pressing back on the Facebook screen is reported as a cancel.
        signIn(FACEBOOK, FacebookLoginActivity.class, null);
        assertMessage(R.string.facebook_login_canceled);
        open();
        // An empty account makes the Facebook screen fail, which is shown as the Facebook error
        // message.
        signIn(FACEBOOK, FacebookLoginActivity.class, "");
        assertMessage(R.string.facebook_login_error);
        open();
        server.stop(); // the exchange fails
        // With the server down the token exchange fails, and this is shown with the cancel
        // message, not the error one.
        signIn(FACEBOOK, FacebookLoginActivity.class, "ana.fb");
        assertMessage(R.string.facebook_login_canceled);
        // Another user while ana.fb's token is current: logged out and asked again.
        open();
        signIn(FACEBOOK, FacebookLoginActivity.class, "otro.fb");
        // The earlier ana.fb sign-in left its token current, so a different user makes home log
        // Facebook out and open the Facebook screen again.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(FacebookLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void googleFailedSignInAndRefusal() {
        open();
        // An empty Google account is reported with the no-connection message.
        signIn(GOOGLE, GoogleSignInActivity.class, "");
        assertMessage(R.string.NO_HAY_CONEXION_A_INTERNET);
        open();
        server.stop(); // the exchange fails
        // With the server down, a valid Google account still fails at the exchange, shown as the
        // Google error.
        signIn(GOOGLE, GoogleSignInActivity.class, "ana@gmail.com");
        assertMessage(R.string.google_login_error);
    }

    /** A new LoginHomeActivity, with the Google stand-in signed out. */
    private void open() {
        controller = Robolectric.buildActivity(LoginHomeActivity.class).setup();
        home = controller.get();
        // Logged out so each attempt starts with no Google account signed in.
        MyGoogleSignIn.getInstance().logout();
    }

    /**
     * Clicks the button, types the account in the sign-in screen it opens (null: back) and hands the
     * screen's result to the home screen as Android does: paused and stopped meanwhile, the result
     * delivered on its restart, before it resumes.
     */
    private void signIn(int button, Class<? extends Activity> screenClass, String account) {
        home.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Home is paused and stopped as it would be behind the sign-in screen, so the result
        // arrives after restart and before resume, as in a real run.
        controller.pause().stop();
        // The sign-in screen is built from the exact Intent home started, so it receives whatever
        // home put in it.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        if (account == null) {
            screen.onBackPressed();
        } else {
            // The layout is read by position: its first child is taken as the account field and
            // its second as the button that submits it.
            ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) layout.getChildAt(0)).setText(account);
            layout.getChildAt(1).performClick();
        }
        // Both paths must finish the sign-in screen, or there would be no result to hand back.
        assertTrue(screen.isFinishing());
        controller.restart();
        // The screen's own result code and Intent are delivered to home under the intent home
        // started.
        shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
    }

    private void assertMessage(int message) {
        assertEquals(home.getString(message), waitForSnackbar(home));
        // After any failure, all three login buttons must be clickable again.
        assertTrue(home.findViewById(FACEBOOK).isClickable() && home.findViewById(GOOGLE).isClickable()
                && home.findViewById(R.id.login_home_cuenta_miba_button_id).isClickable());
    }

    /** The profile the server answers to a social login. */
    private JSONObject socialLogin(String social, String token) throws Exception {
        // Posts a social login straight to the server with the app token and returns the profile
        // object from the answer's data.
        return call("POST", "login", new FormBody.Builder().add("social", social).add("id_token", token).build(), APP_TOKEN)
                .getJSONObject("data").getJSONObject("profile");
    }
}
