/*
 * Drives the profile-completion screen that native login opens for an account whose profile is
 * incomplete, against the test server. welcomeIntent() registers and verifies an account, logs it
 * in through LoginNativoActivity and captures the Intent that screen starts, so each test opens
 * WelcomeLoginActivity as native login would. welcomeAfterLogin() then waits until the
 * document-type spinner holds a KeyValuePair before the form is touched. fill() sets the text
 * fields and the gender spinner, and it picks a fixed birthday only when a name and a gender are
 * given. pickBirthday() goes through the real DatePickerDialog and idles the main looper so the
 * chosen date is in place.
 */
package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import baid.gcba.com.loginbaid.login.LoginNativoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeLoginTest extends ServerTestBase {

    @Test
    public void completesTheProfileOnTheServer() throws Exception {
        WelcomeLoginActivity activity = welcomeAfterLogin("beto@example.com");
        // Gender position 2 is expected to be stored as MALE; fill() also picks the birthday here
        // because the name is not empty and the gender is above 0.
        fill(activity, "Beto", "Gomez", "28111222", 2);
        activity.findViewById(R.id.welcome_login_continue_button).performClick();
        // Saving goes to the server asynchronously; the screen finishing marks that the answer was
        // handled.
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SPManager sp = new SPManager(activity);
        Profile stored = sp.loadProfile();
        assertEquals("28111222", stored.documentNumber);
        // pickBirthday chose 15 March 1990, which comes back in day/month/year form as 15/03/1990.
        assertEquals("15/03/1990", stored.birthday.asSpanishDate());
        assertEquals(Profile.Gender.MALE, stored.gender);
        assertTrue(stored.isComplete());
        // After completion, the user token kept by SPManager must equal the access token inside
        // the stored profile.
        assertEquals(stored.accessToken(), sp.loadUserAccessToken());
    }

    @Test
    public void documentAlreadyRegisteredEndsWith3001() throws Exception {
        // Another account has already completed its profile with this document number, so the
        // second account's use of the same number is refused.
        completedAccount("ana@example.com", "secreto1", "30123456");
        WelcomeLoginActivity activity = welcomeAfterLogin("beto@example.com");
        fill(activity, "Beto", "Gomez", "30123456", 1);
        activity.findViewById(R.id.welcome_login_continue_button).performClick();
        // The refusal shows an AlertDialog; its negative button ends the screen with result code
        // 3001 for the caller.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the click before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(3001, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyFieldsAreFlaggedInFormOrder() throws Exception {
        WelcomeLoginActivity activity = welcomeAfterLogin("beto@example.com");
        // Error labels in the order the form checks them; at each step exactly one label, the one
        // at that step's index, may be visible.
        int[] errors = {R.id.welcome_login_name_error_message_id, R.id.welcome_login_apellido_error_message_id,
                R.id.welcome_login_birthday_error_message_id, R.id.welcome_login_number_error_message_id,
                R.id.welcome_login_genre_error_message_id};
        for (int step = 0; step < errors.length; step++) {
            // Step 0 leaves everything empty, and each later step adds one field: step 1 the name,
            // step 2 the last name, step 3 the birthday, step 4 the document number. Gender stays
            // 0 throughout, so step 4 flags only gender.
            fill(activity, step > 0 ? "Beto" : "", step > 1 ? "Gomez" : "", step > 3 ? "28111222" : "", 0);
            // Because gender is 0, fill() never picks the birthday, so it is picked here at step
            // 3; fill() does not touch that field, so the date stays for step 4.
            if (step == 3) {
                pickBirthday(activity);
            }
            activity.findViewById(R.id.welcome_login_continue_button).performClick();
            for (int error : errors) {
                assertEquals(error == errors[step], activity.findViewById(error).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void foreignDocumentsAskForTheCountry() throws Exception {
        WelcomeLoginActivity activity = welcomeAfterLogin("beto@example.com");
        Spinner documentType = activity.findViewById(R.id.welcome_login_type_of_document_spinner);
        Spinner countries = activity.findViewById(R.id.country_spinner);
        View countryRow = activity.findViewById(R.id.country_layout);
        assertEquals(View.GONE, countryRow.getVisibility());

        // Position 1 is expected to be the passport type; choosing it shows the country row, and
        // more than one spinner entry means the country list has arrived.
        documentType.setSelection(1);
        waitUntil(() -> countries.getCount() > 1);
        assertEquals("Pasaporte", documentType.getSelectedItem().toString());
        assertEquals(View.VISIBLE, countryRow.getVisibility());
        assertEquals("Argentina", countries.getSelectedItem().toString());
    }

    @Test
    public void documentTypesNotYetLoadedAreAskedForAgain() throws Exception {
        // The intent is captured while the server runs, since native login needs it; stopping the
        // server afterwards leaves the new screen without document types.
        Intent intent = welcomeIntent("beto@example.com");
        server.stop();
        WelcomeLoginActivity activity = Robolectric.buildActivity(WelcomeLoginActivity.class, intent).setup().get();
        fill(activity, "Beto", "Gomez", "28111222", 2);
        ((Spinner) activity.findViewById(R.id.welcome_login_type_of_document_spinner)).setSelection(1);
        // With no types loaded, clicking continue flags the document type and keeps the screen
        // open instead of submitting.
        activity.findViewById(R.id.welcome_login_continue_button).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_login_document_type_error_message_id).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Logs in with a verified account whose profile is not complete, as native login does. */
    private WelcomeLoginActivity welcomeAfterLogin(String email) throws Exception {
        WelcomeLoginActivity activity = Robolectric.buildActivity(WelcomeLoginActivity.class, welcomeIntent(email)).setup().get();
        Spinner documentType = activity.findViewById(R.id.welcome_login_type_of_document_spinner);
        // A KeyValuePair in the spinner shows the document types have loaded, and callers use the
        // form only after that.
        waitUntil(() -> documentType.getSelectedItem() instanceof KeyValuePair);
        return activity;
    }

    /** The intent native login starts profile completion with. */
    private Intent welcomeIntent(String email) throws Exception {
        // The password must match the one typed into the login screen below.
        registerVerified(email, "secreto1");
        LoginNativoActivity login = Robolectric.buildActivity(LoginNativoActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_nativo_email_editText_id)).setText(email);
        ((EditText) login.findViewById(R.id.login_nativo_password_editText_id)).setText("secreto1");
        login.findViewById(R.id.login_nativo_ingresar_button_id).performClick();
        // Login answers asynchronously; a started-for-result intent appears only once the server's
        // answer is processed.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // get, unlike peek, takes the intent off the shadow's queue.
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    private void fill(WelcomeLoginActivity activity, String name, String lastName, String number, int gender) {
        ((EditText) activity.findViewById(R.id.welcome_login_nombre_editText_id)).setText(name);
        ((EditText) activity.findViewById(R.id.welcome_login_apellido_editText_id)).setText(lastName);
        ((EditText) activity.findViewById(R.id.welcome_login_document_number_editText_id)).setText(number);
        ((Spinner) activity.findViewById(R.id.welcome_login_genre_spinner)).setSelection(gender);
        // Tying the birthday to a non-empty name and a gender above 0 lets the empty-field test
        // choose when the birthday gets set.
        if (!name.isEmpty() && gender > 0) {
            pickBirthday(activity);
        }
    }

    private void pickBirthday(WelcomeLoginActivity activity) {
        activity.findViewById(R.id.welcome_login_birthday_editText_id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes zero-based months, so 2 selects March.
        dialog.updateDate(1990, 2, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted, so the field holds the date before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
