/*
 * Screen for registering with an email and password. onCreate binds the views in init, then wires
 * the click handlers in listeners. The create button checks that the email is not empty and that
 * the password has at least MIN_PASSWORD_LENGTH characters; a failed check marks the field red.
 * When both checks pass, it sends a CreateAccountRequest. On success it opens RevisaTuMailActivity
 * and closes itself; otherwise it shows a Snackbar chosen by the kind of failure.
 */
package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import okhttp3.Response;

public class CreateAccountActivity extends Activity {

    /**
     * Inclusive minimum: a 4-character password is rejected and a 5-character one is accepted.
     */
    private static final int MIN_PASSWORD_LENGTH = 5;
    private EditText email;
    private EditText password;
    private TextView errorPasswordMessage;
    private TextView errorEmailMessage;
    private ImageView showPassword;
    /**
     * Starts false, matching the masked password the field shows at first.
     */
    private Boolean isShowingPassword = false;
    private LinearLayout mainLayout;
    /**
     * May be null if the service is unavailable; verifyInternetConnection then reports no
     * connection.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Also serves as the anchor view for every Snackbar on this screen.
     */
    Button createAccount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // init must run before listeners, because the listeners use views that init looks up.
        init();
        listeners();
    }

    private void listeners() {
        // Toggles masking: PasswordTransformationMethod hides the characters, null shows plain
        // text, and the flag flips after each tap.
        showPassword.setOnClickListener(l -> {
            if (isShowingPassword) {
                this.password.setTransformationMethod(new PasswordTransformationMethod());
                this.showPassword.setImageDrawable(getResources().getDrawable(R.drawable.grey_eye));
            } else {
                this.password.setTransformationMethod(null);
                this.showPassword.setImageDrawable(getResources().getDrawable(R.drawable.black_eye));
            }
            isShowingPassword = !isShowingPassword;
        });

        createAccount.setOnClickListener(createAccountClick -> {
            // Shown for the whole request; both request callbacks and the validation errors
            // cancel it.
            LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).show();
            // Computed before the email check but only used when the email is not empty.
            boolean isValidPasswordLength = validatePasswordLength();
            // Only emptiness is checked; any text, even spaces alone, counts as an email here.
            if (!(this.email.getText().toString().isEmpty())) {
                // A null type resets both fields to neutral colours and hides both error messages;
                // the empty text is not applied in that branch.
                refreshUIAccordingError(R.color.black, R.color.grey_button_disabled, View.INVISIBLE, "", null);
                if (isValidPasswordLength) {
                    refreshUIAccordingError(R.color.black, R.color.grey_button_disabled, View.INVISIBLE, "", null);
                    // Reads the field texts at click time, so edits made while the loader is shown
                    // are not sent.
                    CreateAccountRequest createAccountRequest = new CreateAccountRequest(getApplicationContext(), this.email.getText().toString(), this.password.getText().toString());
                    createAccountRequest.setHttpRequestListener(new AmalgamaHttpRequest.HttpRequestListener<RegisterResponse>() {
                        @Override
                        public void onHttpRequestSuccess(AmalgamaHttpRequest<RegisterResponse> request, RegisterResponse response) {
                            // An HTTP success with success false is reported as an email that is
                            // already registered.
                            if (response.success) {
                                LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, null).cancel();
                                Intent revisatuemail = new Intent(CreateAccountActivity.this, RevisaTuMailActivity.class);
                                // The message travels to the next screen in the extra keyed
                                // "TextToShow".
                                revisatuemail.putExtra("TextToShow", getResources().getString(R.string.CHECK_EMAIL_ACCOUNT_CREATION));
                                startActivity(revisatuemail);
                                // finish takes this form off the back stack, so going back does
                                // not return to it.
                                finish();
                            } else {
                                LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, "").cancel();
                                Snackbar.make(createAccount, "Email ya registrado.", Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onHttpRequestFailure(AmalgamaHttpRequest<RegisterResponse> request, Response response, Exception exception) {
                            LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, null).cancel();
                            // Checks run in order: a JSON parse error gives a generic message,
                            // then no connectivity gives the offline message, and anything else
                            // shows the exception's own message.
                            if ((exception instanceof JsonSyntaxException) || (exception instanceof JsonParseException)) {
                                Snackbar.make(createAccount, "Ha ocurrido un error", Snackbar.LENGTH_LONG).show();
                            } else if (!CreateAccountActivity.this.verifyInternetConnection()) {
                                Snackbar.make(createAccount, getResources().getString(R.string.NO_HAY_CONEXION_A_INTERNET), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(CreateAccountActivity.this.createAccount, exception.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    });
                    createAccountRequest.execute();
                } else {
                    LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, null).cancel();
                    // Only the password field turns red; the email field was already reset above.
                    refreshUIAccordingError(R.color.red, R.color.red, View.VISIBLE, this.getString(R.string.ERROR_MESSAGE_PASSWORD_MIN_CHARACTERS), RequestErrors.TypeError.PASSWORD);
                }
            } else {
                LoaderDialog.getInstance().getLoader(CreateAccountActivity.this, null).cancel();
                // The empty-email path colours the email field directly instead of using
                // refreshUIAccordingError, and leaves the password field's state unchanged.
                errorEmailMessage.setVisibility(View.VISIBLE);
                email.setTextColor(this.getResources().getColor(R.color.red));
                email.getBackground().setColorFilter(this.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                errorEmailMessage.setText(getResources().getString(R.string.INGRESA_CORREO_ELECTRONICO));
            }
        });
    }

    /**
     * With a type, it styles only the matching field and sets that field's message text; with
     * null, it applies the colours and visibility to both fields and sets no text.
     */
    public void refreshUIAccordingError(int colorText,int colorHint, int visibilityTextView, String textToShow, RequestErrors.TypeError typeError) {
        if (typeError != null) {
            if ((typeError.getNameTypeError() == "USER")) {
                this.email.setTextColor(this.getResources().getColor(colorText));
                this.errorEmailMessage.setVisibility(visibilityTextView);
                this.email.getBackground().setColorFilter(this.getResources().getColor(colorHint), PorterDuff.Mode.SRC_ATOP);
                this.errorEmailMessage.setText(textToShow);
            } else if (typeError.getNameTypeError() == "PASSWORD") {
                this.password.setTextColor(this.getResources().getColor(colorText));
                this.errorPasswordMessage.setVisibility(visibilityTextView);
                this.password.getBackground().setColorFilter(this.getResources().getColor(colorHint), PorterDuff.Mode.SRC_ATOP);
                this.errorPasswordMessage.setText(textToShow);
            }
        } else {
            this.email.setTextColor(this.getResources().getColor(colorText));
            this.errorEmailMessage.setVisibility(visibilityTextView);
            this.email.getBackground().setColorFilter(this.getResources().getColor(colorHint), PorterDuff.Mode.SRC_ATOP);
            this.password.setTextColor(this.getResources().getColor(colorText));
            this.errorPasswordMessage.setVisibility(visibilityTextView);
            this.password.getBackground().setColorFilter(this.getResources().getColor(colorHint), PorterDuff.Mode.SRC_ATOP);
        }

    }

    private boolean validatePasswordLength() {
        // Counts characters of the raw text, so spaces count toward the minimum.
        return this.password.getText().toString().length() >= MIN_PASSWORD_LENGTH;
    }

    private void init() {
        email = findViewById(R.id.create_account_email_editText_id);
        password = findViewById(R.id.create_account_password_editText_id);
        createAccount = findViewById(R.id.create_account_crear_cuenta_button_id);
        errorPasswordMessage = findViewById(R.id.create_account_error_password_message_id);
        errorEmailMessage = findViewById(R.id.create_account_error_email_message_id);
        showPassword = findViewById(R.id.show_password);
        mainLayout = findViewById(R.id.main_layout);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the main layout gets the listener, so touches on it dismiss the keyboard.
        onTapOutsideBehaviour(mainLayout);
        // Starts both underlines grey, the same colour the reset in refreshUIAccordingError
        // restores.
        email.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);
        password.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);

    }
    /**
     * Only Wi-Fi and mobile networks are checked, so any other network type counts as offline.
     */
    final boolean verifyInternetConnection() {
        if (this.connectivityManager != null) {
            // A network still connecting counts as connected.
            NetworkInfo nInfoWiFi = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo nInfoMobile = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (nInfoWiFi != null && nInfoWiFi.isConnectedOrConnecting()) || (nInfoMobile != null && nInfoMobile.isConnectedOrConnecting());
        } else {
            return false;
        }
    }
    private void onTapOutsideBehaviour(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(this);
                // Returning false leaves the touch unconsumed, so normal touch handling still
                // happens.
                return false;
            });
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, and nothing is hidden.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }
}
