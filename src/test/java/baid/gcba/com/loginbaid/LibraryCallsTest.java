/*
 * Checks the SDK entry points that work outside the screens. It covers LoginManager starting the
 * login screen and turning activity results into BAIdCallback calls through a CallbackManager. It
 * also covers the two OkHttp interceptors adding tokens to requests sent to the test server. Each
 * callback call is written as a string to a shared events list: recorder() builds callbacks that
 * write to it, and outcome() clears it, feeds one result through the manager and joins what was
 * written. get() sends one GET through a client built around a single interceptor and returns only
 * the status code, so the server's reaction to the token decides each assertion.
 */
package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.content.Intent;

import baid.gcba.com.loginbaid.login.LoginHomeActivity;
import baid.gcba.com.loginbaid.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest extends ServerTestBase {
    /**
     * Filled in call order by every recorder() callback; outcome() clears it before each result,
     * so its joined string holds only that result's calls.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each of the four methods appends one entry, so one list shows whether success, cancel, error
     * or change-password was reached and with what value.
     */
    private <T> BAIdCallback<T> recorder() {
        return new BAIdCallback<T>() {
            public void onSuccess(T data) {
                // Profiles are recorded by first name and anything else by its string form, so a
                // Boolean result reads "success:true" and a null one "success:null".
                events.add("success:" + (data instanceof Profile ? ((Profile) data).firstName : data));
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onError(BAIdException e) {
                events.add("error:" + e.getMessage());
            }

            public void onChangePass() {
                events.add("changePass");
            }
        };
    }

    /** The outcomes the callbacks report for a screen's result. */
    private String outcome(CallbackManager callbackManager, CallbackManagerImpl.RequestCodeOffset screen, int resultCode, Intent data) {
        events.clear();
        // The assertion requires the manager to report the request code as handled before the
        // recorded outcome is used.
        assertTrue(callbackManager.onActivityResult(screen.toRequestCode(), resultCode, data));
        return String.join(",", events);
    }

    private int get(Interceptor interceptor, String path) throws Exception {
        // A network interceptor sees the request as it is actually sent, so the status returned
        // reflects the headers the interceptor added.
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(interceptor).build();
        // try-with-resources closes the response and releases its connection; only the status code
        // is read.
        try (Response response = client.newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute()) {
            return response.code();
        }
    }

    @Test
    public void loginManagerHandsTheLoginScreensResultToTheCallback() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerLoginCallback(callbackManager, recorder());

        LoginManager.getInstance().login(caller);
        // login() must have started LoginHomeActivity for a result; its request code is read back
        // so the result can be returned under the same code.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(LoginHomeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result Intent given below is empty, so the first name the success callback reports
        // can only come from this saved profile.
        new SPManager(app).saveProfileFromResponse(new Profile("Ana", "Perez", null, "30123456", null, null, null));

        assertTrue(callbackManager.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()));
        assertEquals("[success:Ana]", events.toString());
    }

    @Test
    public void loginManagerResultRules() {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerLoginCallback(callbackManager, recorder());
        LoginManager.getInstance().registerProfileCallback(callbackManager, recorder());
        // Both callbacks share one manager and are told apart only by the request code each offset
        // yields.
        CallbackManagerImpl.RequestCodeOffset login = CallbackManagerImpl.RequestCodeOffset.Login;
        CallbackManagerImpl.RequestCodeOffset profile = CallbackManagerImpl.RequestCodeOffset.Profile;

        // For the login screen, RESULT_CANCELED gives cancel and RESULT_OK with no data gives
        // success with a null value.
        assertEquals("cancel", outcome(callbackManager, login, Activity.RESULT_CANCELED, null));
        assertEquals("success:null", outcome(callbackManager, login, Activity.RESULT_OK, null));
        // For the profile screen, result code 3001 becomes an error carrying the message asserted
        // here, 10001 becomes changePass, and RESULT_OK gives success with true.
        assertEquals("error:Cuenta ya registrada.", outcome(callbackManager, profile, 3001, null));
        assertEquals("changePass", outcome(callbackManager, profile, 10001, null));
        assertEquals("cancel", outcome(callbackManager, profile, Activity.RESULT_CANCELED, null));
        assertEquals("success:true", outcome(callbackManager, profile, Activity.RESULT_OK, null));
    }

    @Test
    public void interceptorsPutTheAppTokenThenTheUserToken() throws Exception {
        // A verified account with a completed profile supplies the user token the profile calls
        // need.
        String token = completedAccount("ana@example.com", "secreto1", "30123456");
        BAIdInterceptor interceptor = new BAIdInterceptor();
        // With only the app token, the countries call passes while the profile call is refused
        // with 405; after setToken, the same interceptor gets 200 for the profile call.
        assertEquals(200, get(interceptor, "countries"));
        assertEquals(405, get(interceptor, "profile"));
        interceptor.setToken(token);
        assertEquals(200, get(interceptor, "profile"));

        // WSInterceptor is never given the token directly; its profile call passes only after the
        // token is saved through SPManager, which the test relies on it reading.
        assertEquals(200, get(new WSInterceptor(false), "countries"));
        new SPManager(app).saveUserAccessTokenFromLoginResponse(token);
        assertEquals(200, get(new WSInterceptor(false), "profile"));
    }
}
