package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import baid.stub.server.BAIdServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the BAID web service stand-in for each test and points the SDK at it, as BAIdPlugin's
 * initialisation and setEnv do. Also waits for answers that arrive on the main looper.
 */
public abstract class ServerTestBase {
    protected static final String APP_TOKEN = "token-app";
    protected BAIdServer server;
    protected Application app;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new Application, while BAIdSdk keeps the first one it was given.
        ReflectionHelpers.setStaticField(BAIdSdk.class, "sdkInitialized", false);
        BAIdSdk.initialize(app, app.getString(R.string.facebook_app_name));
        server = new BAIdServer(APP_TOKEN, 0, new File("src/main/assets"));
        server.start();
        BAIdSdk.setEnvironment(server.baseUrl(), APP_TOKEN, false, "google-client-id");
        // Robolectric leaves it null, and Fresco's SoLoader needs a folder.
        app.getApplicationInfo().nativeLibraryDir = new File("target").getAbsolutePath();
        // A static singleton: a Snackbar left current by an earlier test would hold back the next.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"),
                "sSnackbarManager", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("La condicion no se cumplio a tiempo");
    }

    /** The text of the Snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view != null ? ((TextView) view).getText().toString() : null;
    }

    protected static String waitForSnackbar(Activity activity) {
        waitUntil(() -> snackbarText(activity) != null);
        return snackbarText(activity);
    }

    protected JSONObject call(String method, String path, RequestBody body, String token) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path).method(method, body)
                .header("Authorization", "Token " + token).build();
        return new JSONObject(http.newCall(request).execute().body().string());
    }

    /** Registers an account and follows the verification link of its mail. */
    protected void registerVerified(String email, String password) throws Exception {
        String hashed = Base64.encodeToString(password.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        call("POST", "register", new FormBody.Builder().add("email", email).add("hashed_password", hashed)
                .add("hashed_password_repeat", hashed).build(), APP_TOKEN);
        List<BAIdServer.Mail> mails = server.outbox();
        http.newCall(new Request.Builder().url(mails.get(mails.size() - 1).link).build()).execute().close();
    }

    /** A verified account whose profile is completed; returns its user token. */
    protected String completedAccount(String email, String password, String documentNumber) throws Exception {
        registerVerified(email, password);
        String hashed = Base64.encodeToString(password.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        JSONObject login = call("POST", "login", new FormBody.Builder().add("email", email)
                .add("hashed_password", hashed).build(), APP_TOKEN);
        String temporaryToken = login.getJSONObject("data").getJSONObject("profile").getString("temporary_token");
        String profile = "{\"first_name\":\"Ana\",\"last_name\":\"Perez\",\"document_type\":\"DNI\","
                + "\"document_number\":\"" + documentNumber + "\",\"document_nationality\":{\"id\":\"ARG\",\"name\":\"Argentina\"},"
                + "\"temporary_token\":\"" + temporaryToken + "\",\"birthday\":\"1990-05-17\",\"gender\":\"F\"}";
        JSONObject created = call("PUT", "profile", RequestBody.create(MediaType.get("application/json"), profile), APP_TOKEN);
        return created.getJSONObject("data").getJSONObject("profile").getString("token");
    }
}
