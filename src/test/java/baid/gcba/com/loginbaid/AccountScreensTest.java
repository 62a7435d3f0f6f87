/*
 * Robolectric tests of the sign-up, password recovery and "check your mail" screens, run against
 * the test server that ServerTestBase provides. The signUp and recover helpers build a fresh
 * activity, fill its fields and press its button. Each test then waits for the asynchronous
 * outcome (the activity finishing, an activity being started, or a snackbar) before asserting. The
 * server's outbox records every mail sent, so its size and addresses show which flows reached the
 * server and succeeded.
 */
package baid.gcba.com.loginbaid;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestBase {

    @Test
    public void signUpRegistersAndAsksToCheckTheMail() {
        CreateAccountActivity activity = signUp("nueva@example.com", "secreto1");
        // The sign-up result arrives asynchronously, so the started activity is only checked once
        // this activity has finished.
        waitUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RevisaTuMailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.CHECK_EMAIL_ACCOUNT_CREATION), next.getStringExtra("TextToShow"));
        // Index 0 is the confirmation mail for the new account.
        assertEquals("nueva@example.com", server.outbox().get(0).address);
    }

    @Test
    public void signUpRefusals() throws Exception {
        registerVerified("usada@example.com", "secreto1");
        CreateAccountActivity activity = signUp("usada@example.com", "secreto1");
        assertEquals("Email ya registrado.", waitForSnackbar(activity));

        activity = signUp("corta@example.com", "1234");
        TextView passwordError = activity.findViewById(R.id.create_account_error_password_message_id);
        assertEquals(View.VISIBLE, passwordError.getVisibility());
        // A 4-character password is rejected on the form itself, with the message under the
        // password field, and no dialog is left showing.
        assertEquals(activity.getString(R.string.ERROR_MESSAGE_PASSWORD_MIN_CHARACTERS), passwordError.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity = signUp("", "secreto1");
        TextView emailError = activity.findViewById(R.id.create_account_error_email_message_id);
        assertEquals(View.VISIBLE, emailError.getVisibility());
        assertEquals(activity.getString(R.string.INGRESA_CORREO_ELECTRONICO), emailError.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Still 1: the mail from registerVerified. None of the three refused sign-ups sent any
        // mail.
        assertEquals(1, server.outbox().size());
    }

    @Test
    public void eyeTogglesThePasswordVisibility() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.create_account_password_editText_id);
        ImageView eye = activity.findViewById(R.id.show_password);

        // The password starts masked: the first click shows it (null transformation, black eye),
        // and the second masks it again (grey eye).
        eye.performClick();
        assertNull(password.getTransformationMethod());
        assertEquals(R.drawable.black_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.grey_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recoveryMailsTheAccountAndAsksToCheckIt() throws Exception {
        registerVerified("ana@example.com", "secreto1");
        RecoverPasswordActivity activity = recover("ana@example.com");
        // peek leaves the queued start in place, so getNextStartedActivity can still read it on
        // the next line.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(RevisaTuMailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Mail 0 came from registerVerified, and mail 1 is the recovery mail.
        assertEquals(2, server.outbox().size());
        assertEquals("ana@example.com", server.outbox().get(1).address);
    }

    @Test
    public void recoveryRefusals() {
        RecoverPasswordActivity activity = recover("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recupera_contrasenia_error_message_id).getVisibility());

        // No account exists for this address, so nothing is started and the outbox stays empty.
        activity = recover("nadie@example.com");
        assertEquals("No existe una cuenta con ese email.", waitForSnackbar(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void checkYourMailShowsItsTextAndCloses() {
        Intent intent = new Intent(app, RevisaTuMailActivity.class).putExtra("TextToShow", "Revisá el correo");
        RevisaTuMailActivity activity = Robolectric.buildActivity(RevisaTuMailActivity.class, intent).setup().get();
        assertEquals("Revisá el correo", ((TextView) activity.findViewById(R.id.showing_text)).getText().toString());
        activity.findViewById(R.id.revisa_tu_email_close_icon_id).performClick();
        assertTrue(activity.isFinishing());

        // With no TextToShow extra, the screen still shows some non-empty default text.
        activity = Robolectric.buildActivity(RevisaTuMailActivity.class).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.showing_text)).getText().toString().isEmpty());
    }

    /**
     * Each call builds a new activity, so every attempt starts with empty fields and no earlier
     * errors.
     */
    private CreateAccountActivity signUp(String email, String password) {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.create_account_email_editText_id)).setText(email);
        ((EditText) activity.findViewById(R.id.create_account_password_editText_id)).setText(password);
        activity.findViewById(R.id.create_account_crear_cuenta_button_id).performClick();
        return activity;
    }

    private RecoverPasswordActivity recover(String email) {
        RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.recupera_contrasenia_ingresa_email_id);
        // The user is typing in the field, which RecoverPasswordActivity anchors its messages to.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(email);
        activity.findViewById(R.id.recupera_contrasenia_enviar_button_id).performClick();
        return activity;
    }
}
