/*
 * Screen that takes an email and asks the server to send a password-reset mail. init binds the
 * views and the keyboard-hiding touch handler, then listeners wires the send button. Pressing send
 * checks for an empty field, disables the button and runs the request off the main thread. Success
 * opens RevisaTuMailActivity and failure shows a Snackbar; the button is re-enabled on error and
 * on completion.
 */
package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RecoverPasswordActivity class is to ask for recover password in the mail of the user; if the
 * request fails it shows the error as a Snack Bar type message.
 *
 */

public class RecoverPasswordActivity extends Activity {
    private TextView errorMessage;
    private Button enviarButton;
    private EditText email;
    private LinearLayout mainLayout;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recupera_contrasenia);

        init();

        listeners();
    }

    private void listeners() {

        enviarButton.setOnClickListener(v -> {
            errorMessage.setVisibility(View.INVISIBLE);
            // Resets the field's tint to the same disabled grey set in init on every press.
            email.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);

            // Only an exactly empty string is rejected; whitespace-only input is still sent to the
            // server.
            if (email.getText().toString().equals("")) {
                errorMessage.setVisibility(View.VISIBLE);
            } else {
                recoverPassword(email.getText().toString());
            }
        });
    }

    public void enableButton(){
        enviarButton.setEnabled(true);
        enviarButton.setText(getString(R.string.ENVIAR));
    }

    private void recoverPassword(String user_email) {
        // Disabling the button first blocks a second request while one is in flight.
        enviarButton.setEnabled(false);
        enviarButton.setText(getString(R.string.LOADING_MESSAGE_FOR_BUTTONS));
        RecoverPassword recoverPassword = new RecoverPassword();
        // The request runs on the io scheduler, and callbacks return on the main thread, where the
        // view updates must happen.
        recoverPassword.recoverPassword(user_email).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                    Intent intent = new Intent(this, RevisaTuMailActivity.class);
                    startActivity(intent);
                }, throwable -> {
                    // With no focused view there is no anchor for the Snackbar, so the error stays
                    // silent and only the button is restored.
                    if (getCurrentFocus() != null) {
                        // JSON parse failures get a generic message; otherwise a missing
                        // connection is reported before falling back to the throwable's own
                        // message.
                        if (throwable instanceof JsonSyntaxException || throwable instanceof JsonParseException) {
                            Snackbar.make(getCurrentFocus(), "Ha ocurrido un error" , Snackbar.LENGTH_LONG).show();
                        }else if(!verifyInternetConnection())
                            Snackbar.make(getCurrentFocus(), getResources().getString(R.string.NO_HAY_CONEXION_A_INTERNET) , Snackbar.LENGTH_LONG).show();
                        else
                            Snackbar.make(getCurrentFocus(), throwable.getMessage(), Snackbar.LENGTH_LONG).show();

                    }
                    enableButton();
                },
                this::enableButton
        );
    }

    private void init() {
        email = findViewById(R.id.recupera_contrasenia_ingresa_email_id);
        enviarButton = findViewById(R.id.recupera_contrasenia_enviar_button_id);
        errorMessage = findViewById(R.id.recupera_contrasenia_error_message_id);
        mainLayout = findViewById(R.id.main_layout);
        onTapOutsideBehaviour(mainLayout);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        email.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * True when either Wi-Fi or mobile is connected or connecting; false when the connectivity
     * service was not obtained.
     */
    private boolean verifyInternetConnection() {
        if (connectivityManager != null) {
            NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return ((networkInfoWifi != null && networkInfoWifi.isConnectedOrConnecting())
                    || (networkInfoMobile != null && networkInfoMobile.isConnectedOrConnecting()));
        } else return false;
    }

    private void onTapOutsideBehaviour(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so normal touch handling still runs
            // after the keyboard is hidden.
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(this);
                return false;
            });
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        // The keyboard can only be hidden through a focused view's window token, so nothing
        // happens when no view has focus.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
