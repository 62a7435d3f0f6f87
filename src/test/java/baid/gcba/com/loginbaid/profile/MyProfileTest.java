/*
 * Exercises the profile screen end to end against a local test server. Each test first creates and
 * logs in an account through the real login screen, then opens MyProfileActivity and drives its
 * views. It then checks what the screen shows, what SPManager stores and what the server's profile
 * holds. The token field is set by account and read by serverProfile, so account must run before
 * any server check. Messages are read from Snackbars after idling the main looper. Screens started
 * for a result are built by hand and given their results with receiveResult, because Robolectric
 * does not pass results between activities on its own.
 */
package baid.gcba.com.loginbaid.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import baid.gcba.com.loginbaid.EditableProfile;
import baid.gcba.com.loginbaid.Nationality;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.ServerTestBase;
import baid.gcba.com.loginbaid.login.LoginHomeActivity;
import baid.gcba.com.loginbaid.login.LoginNativoActivity;

import com.facebook.login.FacebookLoginActivity;
import com.gcba.callejero.CallejeroSearchActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends ServerTestBase {

    /**
     * One address serves both to create the account and to type into every login screen, and
     * leavingWhileARequestRunsDropsItsAnswer also posts it straight to the server.
     */
    private static final String EMAIL = "ana@example.com";
    /**
     * Session token of the account made by account(); serverProfile sends it, and the password
     * tests compare it with the one SPManager keeps to see whether the session survived.
     */
    private String token;

    @Test
    public void showsAndSavesTheProfile() throws Exception {
        // Region 1 and locality 3 are ids the server looks up in its regions.json and
        // localities.json assets; the assertions below expect them back as Buenos Aires and La
        // Plata.
        account("{\"nationality\":\"ARG\",\"region\":1,\"locality\":3,\"code_phone\":\"54\",\"area_code_phone\":\"221\","
                + "\"phone\":\"43214321\",\"street_address\":\"Calle 7 123\"}");
        MyProfileActivity activity = openProfile();

        // Name, document number and birth date are not in the extended profile posted above, so
        // they come from the completed account itself.
        assertEquals("Ana Perez", text(activity, R.id.user_name_profile));
        assertEquals("DNI", text(activity, R.id.my_profile_document_type));
        assertEquals("30123456", text(activity, R.id.my_profile_document_number_edit_text));
        assertEquals("17/05/1990", text(activity, R.id.my_profile_birth_day));
        assertEquals(EMAIL, text(activity, R.id.my_email));
        assertEquals("Femenino", spinner(activity, R.id.my_profile_gender_spinner).getSelectedItem());
        assertEquals("221", text(activity, R.id.phone_area));
        assertEquals("Calle 7 123", text(activity, R.id.my_adress));
        // The server lists eleven countries, so twelve items means the spinner holds one entry
        // beyond that list; savedNamesMissingFromTheListsAreLeftUnselected expects position 0 when
        // no country matches.
        assertEquals(12, spinner(activity, R.id.country_spinner).getCount());
        assertEquals("Argentina", spinner(activity, R.id.country_spinner).getSelectedItem().toString());
        assertEquals("Buenos Aires", spinner(activity, R.id.region_spinner).getSelectedItem().toString());
        assertEquals("La Plata", spinner(activity, R.id.locality_spinner).getSelectedItem().toString());

        ((EditText) activity.findViewById(R.id.phone_number)).setText("47774777");
        // The success message appears while the activity is still open, and it only finishes once
        // the main looper has run three more seconds, so the checks on either side of the idle pin
        // down that delay.
        assertEquals("Datos cambiados con éxito", send(activity));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.isFinishing());
        // After a save the result is RESULT_OK and the new phone is both cached locally and sent
        // to the server, with region and locality kept locally by name rather than by id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EditableProfile stored = new SPManager(app).loadEditableProfile();
        assertEquals("47774777", stored.phone);
        assertEquals("Buenos Aires", stored.region);
        assertEquals("La Plata", stored.locality);
        JSONObject profile = serverProfile();
        assertEquals("47774777", profile.getString("phone"));
        assertEquals("La Plata", profile.getString("locality"));
    }

    @Test
    public void refusesNonNumericPhonesAndKeepsTheScreenWhenTheServerFails() throws Exception {
        account(null);
        MyProfileActivity activity = openProfile();

        ((EditText) activity.findViewById(R.id.phone_area)).setText("11a");
        // Validation runs before any request: the area code with a letter is refused here, and the
        // check on area_code_phone below confirms nothing reached the server.
        assertEquals("El código de área debe tener solo números", send(activity));
        ((EditText) activity.findViewById(R.id.phone_area)).setText("11");
        ((EditText) activity.findViewById(R.id.cellphone_number)).setText("15-4444");
        // A dash also counts as a non-digit, so "15-4444" is refused for the cellphone.
        assertEquals("El número de teléfono debe tener solo números", send(activity));
        assertFalse(serverProfile().has("area_code_phone"));

        ((EditText) activity.findViewById(R.id.cellphone_number)).setText("1544445555");
        // With the server stopped the request cannot connect, which is expected to give the
        // generic failure message.
        server.stop();
        assertEquals("Error al cambiar datos de perfil", send(activity));
        // Five seconds outlasts the three after which a successful save closes the screen, so the
        // screen staying open shows a failure keeps it, and the cached cellphone stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());
        assertEquals(null, new SPManager(app).loadEditableProfile().cellphone);
    }

    @Test
    public void streetSearchFillsTheCityAddress() throws Exception {
        // With region 3 and locality 9 the plain address field is expected hidden and the saved
        // address shown in the street search field instead.
        account("{\"region\":3,\"locality\":9,\"street_address\":\"Florida 100\"}");
        MyProfileActivity activity = openProfile();
        assertEquals(View.GONE, activity.findViewById(R.id.my_adress).getVisibility());
        assertEquals("Florida 100", text(activity, R.id.callejero));

        // The typed text is expected back normalised: a capital Y between two streets becomes
        // lower case, and the doubled space and leading zero before the door number go, so
        // "Corrientes  01234" gives "Corrientes 1234".
        assertEquals("Plaza de Mayo", search(activity, "Plaza de Mayo"));
        assertEquals("Corrientes y Callao", search(activity, "Corrientes Y Callao"));
        assertEquals("Corrientes 1234", search(activity, "Corrientes  01234"));
        assertEquals("Datos cambiados con éxito", send(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EditableProfile stored = new SPManager(app).loadEditableProfile();
        assertEquals("Corrientes 1234", stored.streetAddress);
        // After a street search the saved region and locality are expected to be Ciudad de Buenos
        // Aires and Comuna 1, and the chosen street reaches the server as street_address.
        assertEquals("Ciudad de Buenos Aires", stored.region);
        assertEquals("Comuna 1", stored.locality);
        assertEquals("Corrientes 1234", serverProfile().getString("street_address"));
    }

    @Test
    public void changesThePassword() throws Exception {
        account(null);
        MyProfileActivity activity = openPasswordChange();

        fillPasswords(activity, "secreto1", "nuevo123", "nuevo123");
        // A successful password change finishes the screen by itself, so the test waits for that
        // instead of reading a Snackbar.
        waitUntil(activity::isFinishing);

        // 10001 is the result code for a changed password; the plugin test maps the same code to
        // CHANGE_PASSWORD_SUCCESS.
        assertEquals(10001, shadowOf(activity).getResultCode());
        // The stored access token is cleared, and two fresh logins show the server now refuses the
        // old password and accepts the new one.
        assertEquals(null, new SPManager(app).loadUserAccessToken());
        assertFalse(login("secreto1").isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login("nuevo123")).getResultCode());
    }

    @Test
    public void refusesBadPasswordsAndHidesTheChangeForSocialLogins() throws Exception {
        account(null);
        MyProfileActivity activity = openPasswordChange();

        fillPasswords(activity, "", "", "");
        // Empty fields show the inline error under the current password rather than a Snackbar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actual_password_error).getVisibility());
        fillPasswords(activity, "secreto1", "nuevo123", " ");
        // Once the current password is filled its error turns INVISIBLE, and a repeat of a single
        // space shows the repeat field's error, so blank-only input counts as empty.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.actual_password_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reenter_new_password_error).getVisibility());
        fillPasswords(activity, "secreto1", "abcd", "abcd");
        // Four characters fail the five-character minimum; the later cases pass that check and
        // reach the mismatch check, and the wrong current password is only caught after both pass.
        assertEquals("La contraseña debe tener al menos 5 caracteres", waitForSnackbar(activity));
        fillPasswords(activity, "secreto1", "nuevo123", "nuevo124");
        assertEquals("Las contraseñas deben coincidir", waitForSnackbar(activity));
        fillPasswords(activity, "otra1234", "nuevo123", "nuevo123");
        assertEquals("Contraseña incorrecta", waitForSnackbar(activity));
        // None of the refusals ends the session: the screen stays open and the stored token is
        // still the one from account().
        assertFalse(activity.isFinishing());
        assertEquals(token, new SPManager(app).loadUserAccessToken());

        // A Facebook login (stand-in SDK) of a completed account: no password to change.
        String temporary = call("POST", "login", new FormBody.Builder().add("social", "facebook-o2auth-miba")
                .add("id_token", "ana.fb").build(), APP_TOKEN).getJSONObject("data").getJSONObject("profile")
                .getString("temporary_token");
        // The document number differs from the email account's 30123456 because the server refuses
        // a document type and number already held by another account.
        call("PUT", "profile", RequestBody.create(MediaType.get("application/json"), "{\"first_name\":\"Ana\","
                + "\"last_name\":\"Gomez\",\"document_type\":\"DNI\",\"document_number\":\"30999999\","
                + "\"temporary_token\":\"" + temporary + "\"}"), APP_TOKEN);
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        home.findViewById(R.id.login_home_facebook_button_id).performClick();
        // The Facebook button starts a screen for a result; the test answers that request directly
        // with the token and user id extras the login expects.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(FacebookLoginActivity.EXTRA_TOKEN, "ana.fb")
                .putExtra(FacebookLoginActivity.EXTRA_USER_ID, "ana.fb"));
        waitUntil(home::isFinishing);
        // After a social login the password-change entry is expected GONE, while
        // openPasswordChange expects it VISIBLE after an email login.
        assertEquals(View.GONE, openProfile().findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void savedNamesMissingFromTheListsAreLeftUnselected() throws Exception {
        account("{\"nationality\":\"ARG\",\"region\":1,\"locality\":3}");
        SPManager sp = new SPManager(app);
        EditableProfile saved = sp.loadEditableProfile();
        // ATL is a code missing from the server's country list, so the spinner finds no match and
        // stays on position 0.
        saved.nationality = new Nationality("ATL", "Atlántida");
        sp.saveEditableProfile(saved.toString());
        MyProfileActivity activity = openProfile();
        assertEquals(0, spinner(activity, R.id.country_spinner).getSelectedItemPosition());
        assertEquals("Datos cambiados con éxito", send(activity));
        // The server's profile leaves out nationality codes it does not list, so this holds
        // whether the app sent nothing or the unknown code; the locality is still sent and kept.
        assertFalse(serverProfile().has("nationality"));
        assertEquals("La Plata", serverProfile().getString("locality"));

        saved = sp.loadEditableProfile();
        // Same check for a region name no region entry carries; the server leaves out a region id
        // its assets file lacks, so no region comes back either way.
        saved.region = "Tierra del Medio";
        sp.saveEditableProfile(saved.toString());
        activity = openProfile();
        assertEquals(0, spinner(activity, R.id.region_spinner).getSelectedItemPosition());
        assertEquals("Datos cambiados con éxito", send(activity));
        assertFalse(serverProfile().has("region"));
    }

    @Test
    public void leavingWhileARequestRunsDropsItsAnswer() throws Exception {
        account(null);
        // Built with a controller rather than openProfile so the activity can be paused, stopped
        // and destroyed while its save is still pending.
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        waitUntil(() -> spinner(controller.get(), R.id.country_spinner).getCount() > 2);
        ((EditText) controller.get().findViewById(R.id.phone_number)).setText("47774777");
        controller.get().findViewById(R.id.send_button_profile).performClick();
        // Waits on the server rather than the main looper, so the save is applied but its answer
        // is still queued when the activity is destroyed; idling then runs it against the dead
        // screen, and the test passes only if that raises nothing.
        awaitServer(() -> serverProfile().has("phone"));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        MyProfileActivity activity = openPasswordChange();
        ((EditText) activity.findViewById(R.id.actual_password)).setText("secreto1");
        ((EditText) activity.findViewById(R.id.new_password)).setText("nuevo123");
        ((EditText) activity.findViewById(R.id.reenter_new_password)).setText("nuevo123");
        activity.findViewById(R.id.send_button).performClick();
        // The login form carries the password as URL-safe Base64 without line breaks, the form the
        // server's decode undoes, so a login that succeeds with it shows the change was saved.
        String hashed = Base64.encodeToString("nuevo123".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        awaitServer(() -> call("POST", "login", new FormBody.Builder().add("email", EMAIL)
                .add("hashed_password", hashed).build(), APP_TOKEN).getBoolean("success"));
        // Back is pressed after the server has changed the password but before its answer runs;
        // the screen is expected to stay open, so the late answer must not finish it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    /**
     * Waits, without running the main looper, until the server holds a change, so that its answer
     * is queued there.
     */
    private static void awaitServer(Callable<Boolean> change) throws Exception {
        // Polls every 20 ms and fails the test after ten seconds; the extra 300 ms after success
        // give the HTTP reply time to arrive, since the server applies a change before it writes
        // its answer.
        long end = System.currentTimeMillis() + 10000;
        while (!change.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    /** A completed account with the given extended profile, logged in as the program does. */
    private void account(String extended) throws Exception {
        // The session token is kept for later server calls, and the extended profile is posted
        // before logging in so the data is already on the server when the app logs in.
        token = completedAccount(EMAIL, "secreto1", "30123456");
        if (extended != null) {
            call("POST", "extended/profile", RequestBody.create(MediaType.get("application/json"), extended), token);
        }
        login("secreto1");
    }

    private LoginNativoActivity login(String password) {
        LoginNativoActivity login = Robolectric.buildActivity(LoginNativoActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_nativo_email_editText_id)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_nativo_password_editText_id)).setText(password);
        login.findViewById(R.id.login_nativo_ingresar_button_id).performClick();
        // Returns once the login screen either finishes or shows a Snackbar, so callers use
        // isFinishing to tell an accepted login from a refused one.
        waitUntil(() -> login.isFinishing() || snackbarText(login) != null);
        return login;
    }

    private MyProfileActivity openProfile() {
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // More than two items is taken as the sign that the server's country list has arrived;
        // assertions read the spinners only after that.
        waitUntil(() -> spinner(activity, R.id.country_spinner).getCount() > 2);
        return activity;
    }

    private MyProfileActivity openPasswordChange() {
        MyProfileActivity activity = openProfile();
        // The password-change entry must be visible, as it is after an email login, before it can
        // be clicked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
        activity.findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clears the last Snackbar, then fills the three fields and presses send. */
    private static void fillPasswords(Activity activity, String current, String password, String repeat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((EditText) activity.findViewById(R.id.actual_password)).setText(current);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.reenter_new_password)).setText(repeat);
        activity.findViewById(R.id.send_button).performClick();
        // The final idle runs the work the click queued, so inline field errors can be checked
        // right after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the last Snackbar, presses send and returns the message shown. */
    private static String send(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.send_button_profile).performClick();
        return waitForSnackbar(activity);
    }

    /** Runs the street search screen on the typed text and hands its result back. */
    private static String search(MyProfileActivity activity, String typed) {
        activity.findViewById(R.id.callejero).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        CallejeroSearchActivity search = Robolectric.buildActivity(CallejeroSearchActivity.class, request).setup().get();
        // The search screen's content is expected to hold one form whose first child is the text
        // field and second the search button; these indexes break if that layout changes.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(typed);
        form.getChildAt(1).performClick();
        // The search screen's own result code and intent are passed back by hand, and the field
        // then shows what the profile screen took from them.
        shadowOf(activity).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return text(activity, R.id.callejero);
    }

    private JSONObject serverProfile() throws Exception {
        // The profile as the server holds it now, read with the account's own token; fields the
        // server has no value for are absent, so has() tells whether a value was stored.
        return call("GET", "profile", null, token).getJSONObject("data").getJSONObject("profile");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Spinner spinner(Activity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }
}
