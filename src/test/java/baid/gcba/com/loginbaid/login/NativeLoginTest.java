/*
 * Exercises the native email and password screen against the test server. The private login()
 * helpers type the credentials and click the login button, then return at once. Tests then idle
 * the main looper until the asynchronous answer has an effect: the screen finishes, profile
 * completion starts, or an error label or Snackbar appears. Accounts come from ServerTestBase,
 * which registers them, follows the verification mail and, for completed accounts, fills in the
 * profile.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import baid.gcba.com.loginbaid.CreateAccountActivity;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.RecoverPasswordActivity;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.ServerTestBase;
import baid.gcba.com.loginbaid.WelcomeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest extends ServerTestBase {

    @Test
    public void completedAccountLogsIn() throws Exception {
        String token = completedAccount("ana@example.com", "secreto1", "30123456");
        LoginNativoActivity activity = login("ana@example.com", "secreto1");
        // Finishing is the sign that the server's answer was processed.
        waitUntil(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SPManager sp = new SPManager(activity);
        // On success, the user token, the profile and the native-login flag are all stored, and
        // the result Intent carries under "asd" a string that includes the document number.
        assertEquals(token, sp.loadUserAccessToken());
        assertEquals("Ana", sp.loadProfile().firstName);
        assertTrue(sp.getLoginIsNative());
        assertTrue(shadow.getResultIntent().getStringExtra("asd").contains("30123456"));
    }

    @Test
    public void incompleteAccountGoesOnToProfileCompletion() throws Exception {
        registerVerified("beto@example.com", "secreto1");
        LoginNativoActivity activity = login("beto@example.com", "secreto1");
        // An account without a completed profile does not finish here; the screen starts
        // WelcomeLoginActivity for a result instead.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        assertEquals(WelcomeLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A temporary token is saved in the stored profile for the completion step.
        assertNotNull(new SPManager(activity).loadProfile().temporaryToken());
    }

    @Test
    public void refusedLoginsShowTheirMessages() throws Exception {
        // Empty fields are flagged locally, with both error labels visible right after the click
        // and no wait for the server.
        LoginNativoActivity activity = login("", "");
        TextView emailError = activity.findViewById(R.id.login_nativo_error_email_message_id);
        TextView passwordError = activity.findViewById(R.id.login_nativo_error_password_message_id);
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertEquals(View.VISIBLE, passwordError.getVisibility());

        completedAccount("ana@example.com", "secreto1", "30123456");
        // A wrong password for an existing account is reported in a Snackbar with the
        // INCORRECT_PARAMETERS text.
        activity = login("ana@example.com", "otra-clave");
        assertEquals(activity.getString(R.string.INCORRECT_PARAMETERS), waitForSnackbar(activity));

        // With the server stopped and both Wi-Fi and mobile network info cleared, the screen
        // reports no connection rather than a server error.
        server.stop();
        // The activity is built before the click so its ConnectivityManager can be changed first,
        // which is what the two-argument login() allows.
        activity = Robolectric.buildActivity(LoginNativoActivity.class).setup().get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        login(activity, "ana@example.com", "secreto1");
        assertEquals(activity.getString(R.string.NO_HAY_CONEXION_A_INTERNET), waitForSnackbar(activity));
    }

    @Test
    public void unverifiedEmailIsFlagged() throws Exception {
        // Registering without following the mail link leaves the email unverified; the password is
        // encoded as ServerTestBase does it, URL-safe Base64 with no line breaks.
        String hashed = android.util.Base64.encodeToString("secreto1".getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        call("POST", "register", new okhttp3.FormBody.Builder().add("email", "cami@example.com")
                .add("hashed_password", hashed).add("hashed_password_repeat", hashed).build(), APP_TOKEN);
        LoginNativoActivity activity = login("cami@example.com", "secreto1");
        TextView emailError = activity.findViewById(R.id.login_nativo_error_email_message_id);
        // The unverified state comes from the server, so the email label is awaited rather than
        // read at once.
        waitUntil(() -> emailError.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.LOGIN_NATIVO_EMAIL_NOT_VERIFIED), emailError.getText().toString());
    }

    @Test
    public void linksOpenRecoveryAndSignUp() {
        LoginNativoActivity activity = Robolectric.buildActivity(LoginNativoActivity.class).setup().get();
        // These links start their screens directly, with no server call.
        activity.findViewById(R.id.login_nativo_forgot_pass_id).performClick();
        assertEquals(RecoverPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_nativo_create_an_account_id).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private LoginNativoActivity login(String email, String password) {
        return login(Robolectric.buildActivity(LoginNativoActivity.class).setup().get(), email, password);
    }

    /**
     * The same activity is returned so callers can wait on it; the click itself waits for nothing.
     */
    private LoginNativoActivity login(LoginNativoActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_nativo_email_editText_id)).setText(email);
        ((EditText) activity.findViewById(R.id.login_nativo_password_editText_id)).setText(password);
        activity.findViewById(R.id.login_nativo_ingresar_button_id).performClick();
        return activity;
    }
}
