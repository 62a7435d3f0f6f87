/*
 * Drives the Cordova plugin registered in MainActivity's web view through execute, as the
 * JavaScript side would, against the local test server. startApp gives each test a fresh
 * MainActivity, and exec captures the plugin's answer in an Answer. When an action opens a screen,
 * the test builds and plays that screen, then passes its result back with handBack or
 * receiveResult so the plugin can answer. answer then waits for the first final result and checks
 * its status.
 */
package cordova.plugin.gcba.baid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.BaIdAccessToken;
import baid.gcba.com.loginbaid.MainActivity;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.ServerTestBase;
import baid.gcba.com.loginbaid.login.LoginHomeActivity;
import baid.gcba.com.loginbaid.login.LoginNativoActivity;
import baid.gcba.com.loginbaid.login.MyGoogleSignIn;
import baid.gcba.com.loginbaid.profile.MyProfileActivity;
import baid.stub.server.BAIdServer;

import java.io.File;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BAIdPluginTest extends ServerTestBase {
    private MainActivity main;
    private CordovaWebView webView;
    private BAIdPlugin plugin;

    /** Keeps the first final answer, the one the JS side receives. */
    private static class Answer extends CallbackContext {
        /**
         * volatile because the result may be written on another thread than the one polling it in
         * answer.
         */
        volatile PluginResult result;

        Answer(CordovaWebView webView) {
            super("BAIdPlugin1", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Results with keepCallback set leave the call open and are not final, and once the
            // context is finished Cordova ignores further results, so neither may replace the
            // stored answer.
            if (result == null && !isFinished() && !pluginResult.getKeepCallback()) {
                result = pluginResult;
            }
            // Every result is still passed on, so the context's own finished state changes as it
            // would in the app.
            super.sendPluginResult(pluginResult);
        }
    }

    @Before
    public void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = ReflectionHelpers.getField(main, "appView");
        // Taken from the web view's plugin manager, so it is the instance the app registered,
        // whose started screens report back to main.
        plugin = (BAIdPlugin) webView.getPluginManager().getPlugin("BAIdPlugin");
    }

    private Answer exec(String action, String args) throws Exception {
        Answer answer = new Answer(webView);
        // execute returns true only for an action name the plugin accepts, so an unknown action
        // fails here.
        assertTrue(plugin.execute(action, new JSONArray(args), answer));
        return answer;
    }

    /** Waits for the answer, checks its status and gives its message. */
    private static String answer(Answer answer, PluginResult.Status status) {
        waitUntil(() -> answer.result != null);
        // getStatus gives the status as its ordinal, hence the comparison with status.ordinal().
        assertEquals(status.ordinal(), answer.result.getStatus());
        // String messages are read with getStrMessage because getMessage returns them JSON-quoted;
        // other types, such as the error objects, come back as JSON text.
        return answer.result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                ? answer.result.getStrMessage() : answer.result.getMessage();
    }

    private static String cause(Answer answer) throws Exception {
        // Error answers carry a JSON object whose cause field names the failure, such as CANCEL or
        // INVALID_LOGIN.
        return new JSONObject(answer(answer, PluginResult.Status.ERROR)).getString("cause");
    }

    /** Hands the screen's result to the activity that started it, as Android does. */
    private static void handBack(Activity caller, IntentForResult request, Activity screen) {
        // A screen that has not finished has no result to pass back yet.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Logs in through the plugin: LoginHomeActivity, then native login with typed input. */
    private Answer logIn() throws Exception {
        Answer answer = exec("login", "[]");
        IntentForResult toHome = shadowOf(main).getNextStartedActivityForResult();
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class, toHome.intent).setup().get();
        home.findViewById(R.id.login_home_cuenta_miba_button_id).performClick();
        IntentForResult toNative = shadowOf(home).getNextStartedActivityForResult();
        LoginNativoActivity nativo = Robolectric.buildActivity(LoginNativoActivity.class, toNative.intent).setup().get();
        ((EditText) nativo.findViewById(R.id.login_nativo_email_editText_id)).setText("ana@example.com");
        ((EditText) nativo.findViewById(R.id.login_nativo_password_editText_id)).setText("secreto1");
        nativo.findViewById(R.id.login_nativo_ingresar_button_id).performClick();
        waitUntil(nativo::isFinishing);
        // Results go back innermost first, from native login to the home screen and then from home
        // to MainActivity, in the order the back stack would deliver them; the plugin answers only
        // after the last step.
        handBack(home, toNative, nativo);
        handBack(main, toHome, home);
        return answer;
    }

    @Test
    public void setEnvPointsTheSdkAtTheServer() throws Exception {
        // The SDK is first pointed elsewhere, so matching the server afterwards shows setEnv
        // changed it.
        BAIdSdk.setEnvironment("http://otro/", "otro", true, "otro");
        String url = server.baseUrl();
        Answer answer = exec("setEnv", "[{\"base_url\":\"" + url.substring(0, url.length() - 5) + "\",\"base_path\":\"/api/\","
                + "\"baid_app_token\":\"" + APP_TOKEN + "\",\"baid_google_client_id\":\"cliente\",\"accepts_invalid_certificates\":false}]");

        answer(answer, PluginResult.Status.OK);
        assertEquals(url, BAIdSdk.getBaseUrl());
        assertEquals(APP_TOKEN, BAIdSdk.getAppToken());
    }

    @Test
    public void loginAnswersTheAccessToken() throws Exception {
        String token = completedAccount("ana@example.com", "secreto1", "30123456");

        assertEquals(token, answer(logIn(), PluginResult.Status.OK));
    }

    @Test
    public void showProfileAnswersSavedChanges() throws Exception {
        completedAccount("ana@example.com", "secreto1", "30123456");
        logIn();
        Answer answer = exec("showProfile", "[]");
        IntentForResult toProfile = shadowOf(main).getNextStartedActivityForResult();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, toProfile.intent).setup().get();

        profile.findViewById(R.id.send_button_profile).performClick();
        waitForSnackbar(profile);
        // Five idle seconds let the profile screen finish, which it does about three seconds after
        // its success message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        handBack(main, toProfile, profile);

        assertEquals("CHANGE_PROFILE_SUCCESS", new JSONObject(answer(answer, PluginResult.Status.OK)).getString("cause"));
    }

    @Test
    public void getAccessTokenAndGetProfileAnswerTheStoredSession() throws Exception {
        String token = completedAccount("ana@example.com", "secreto1", "30123456");
        call("POST", "extended/profile", RequestBody.create(MediaType.get("application/json"), "{\"phone\":\"45678901\"}"), token);
        logIn();

        assertEquals(token, answer(exec("getAccessToken", "[]"), PluginResult.Status.OK));
        // The profile is expected to hold both the account's name and the phone posted to
        // extended/profile before login.
        JSONObject profile = new JSONObject(answer(exec("getProfile", "[]"), PluginResult.Status.OK));
        assertEquals("Ana", profile.getString("first_name"));
        assertEquals("45678901", profile.getString("phone"));
    }

    @Test
    public void isValidTokenFollowsTheServer() throws Exception {
        completedAccount("ana@example.com", "secreto1", "30123456");
        logIn();
        answer(exec("isValidToken", "[]"), PluginResult.Status.OK);

        // A new server no longer knows the token.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        server = new BAIdServer(APP_TOKEN, port, new File("src/main/assets"));
        server.start();
        assertEquals("Token invalido", answer(exec("isValidToken", "[]"), PluginResult.Status.ERROR));
    }

    @Test
    public void logoutClearsTheSessionAlsoWhenNoLoginScreenRan() throws Exception {
        completedAccount("ana@example.com", "secreto1", "30123456");
        logIn();
        answer(exec("logout", "[]"), PluginResult.Status.OK);
        assertNull(BaIdAccessToken.getAccessToken());
        assertNull(BAIdSdk.getProfile());

        // A later process: the session is stored, but no login screen gave Google sign-in a client.
        logIn();
        // With the static instance cleared, logout runs with no Google client set up and is still
        // expected to succeed.
        ReflectionHelpers.setStaticField(MyGoogleSignIn.class, "instance", null);
        answer(exec("logout", "[]"), PluginResult.Status.OK);
        assertNull(BAIdSdk.getProfile());
    }

    @Test
    public void actionsWithoutSessionOrKeysAnswerTheirErrors() throws Exception {
        // Unlike the accepted setEnv call, this one has an empty base_path and no
        // accepts_invalid_certificates; the other actions run with no session and each answers
        // INVALID_LOGIN.
        assertEquals("SET_ENV_FAILED", cause(exec("setEnv", "[{\"base_url\":\"" + server.baseUrl() + "\",\"base_path\":\"\","
                + "\"baid_app_token\":\"" + APP_TOKEN + "\",\"baid_google_client_id\":\"cliente\"}]")));
        assertEquals("INVALID_LOGIN", cause(exec("getAccessToken", "[]")));
        assertEquals("INVALID_LOGIN", cause(exec("getProfile", "[]")));
        assertEquals("INVALID_LOGIN", cause(exec("isValidToken", "[]")));
        assertEquals("INVALID_LOGIN", cause(exec("logout", "[]")));
    }

    @Test
    public void cancelledScreensAnswerCancelAndAChangedPasswordItsCause() throws Exception {
        Answer login = exec("login", "[]");
        // The screen the plugin started is answered without being built: RESULT_CANCELED gives an
        // error with cause CANCEL.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("CANCEL", cause(login));

        Answer password = exec("showProfile", "[]");
        // 10001, the code the profile screen uses after a password change, is expected to become a
        // success with cause CHANGE_PASSWORD_SUCCESS rather than an error.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 10001, null);
        assertEquals("CHANGE_PASSWORD_SUCCESS", new JSONObject(answer(password, PluginResult.Status.OK)).getString("cause"));

        Answer back = exec("showProfile", "[]");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("CANCEL", cause(back));
    }
}
