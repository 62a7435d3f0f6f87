/*
 * Shows a form with current, new and repeated password fields, checks the input locally and sends
 * a change request once every check passes. Tapping the send button or any editor action runs
 * onEnterInformation. It clears earlier error marks, then checks for blank fields, for length and
 * for a match, and finally subscribes to ChangePassword, keeping the subscription so onDestroy can
 * cancel it. A successful reply shows a toast, logs the app out through SPManager and notifies the
 * host activity through OnPasswordChange. Failures show a snackbar.
 */
package baid.gcba.com.loginbaid.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;

import rx.Subscription;

public class ChangePasswordFragment extends Fragment {

    private Button sendButton;
    /**
     * Set from the host context in onAttach and used only after a successful change.
     */
    private OnPasswordChange callback;
    private EditText actualPassword, newPassword, reenterNewPassword;
    private TextView actualPasswordError, newPasswordError, reenterNewPasswordError, forgotPassword;
    /**
     * Stays null until the first request passes validation, so onDestroy checks it before
     * unsubscribing.
     */
    private Subscription changeSubscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPasswordChange, or this cast throws
        // ClassCastException when the fragment attaches.
        callback = (OnPasswordChange) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A change still running when the screen goes is dropped, so its answer never reaches a
        // detached fragment.
        if (changeSubscription != null) {
            changeSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        init(view);
        setListener();

        return view;
    }

    private void init(View view) {

        actualPassword = view.findViewById(R.id.actual_password);
        newPassword = view.findViewById(R.id.new_password);
        reenterNewPassword = view.findViewById(R.id.reenter_new_password);
        // Each field keeps the default typeface and gets a password transformation, so the text is
        // drawn as mask characters.
        actualPassword.setTypeface(Typeface.DEFAULT);
        actualPassword.setTransformationMethod(new PasswordTransformationMethod());
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        reenterNewPassword.setTypeface(Typeface.DEFAULT);
        reenterNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        actualPasswordError = view.findViewById(R.id.actual_password_error);
        newPasswordError = view.findViewById(R.id.new_password_error);
        reenterNewPasswordError = view.findViewById(R.id.reenter_new_password_error);

        sendButton = view.findViewById(R.id.send_button);
        forgotPassword = view.findViewById(R.id.forgot_password);

        // The fields start with black text, no tint and a hidden error label, the same state
        // RefreshUI restores before each submission.
        resetEditTexts(actualPassword, actualPasswordError);
        resetEditTexts(newPassword, newPasswordError);
        resetEditTexts(reenterNewPassword, reenterNewPasswordError);
    }

    /**
     * Clears the marks showError left on all three fields, so only errors from the current attempt
     * stay visible.
     */
    private void RefreshUI() {
        resetEditTexts(actualPassword, actualPasswordError);
        resetEditTexts(newPassword, newPasswordError);
        resetEditTexts(reenterNewPassword, reenterNewPasswordError);
    }

    private void resetEditTexts(EditText editText, TextView notification) {
        editText.setTextColor(getResources().getColor(R.color.black));
        // Removing the filter undoes the red SRC_ATOP tint that showError puts on the field
        // background.
        editText.getBackground().setColorFilter(null);
        if (notification != null)
            notification.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the soft keyboard using the window token of any attached view; the view passed in only
     * supplies that token.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setListener() {

        // The send button and the editor actions of all three fields reach the same validation
        // path.
        setEnterListener(actualPassword);
        setEnterListener(newPassword);
        setEnterListener(reenterNewPassword);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnterInformation();
            }
        });

        hideKeyboardWhenPressOutsideOf(actualPassword);
        hideKeyboardWhenPressOutsideOf(newPassword);
        hideKeyboardWhenPressOutsideOf(reenterNewPassword);
    }

    private void hideKeyboardWhenPressOutsideOf(final EditText text) {
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The keyboard is hidden only when a field loses focus, not when it gains it.
                if (!hasFocus)
                    hideKeyboard(text);
            }
        });
    }

    private void setEnterListener(final EditText text) {
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Runs for every editor action ID, not just Done or Enter, and returning true
                // consumes the event.
                onEnterInformation();
                return true;
            }
        });
    }

    private void onEnterInformation() {

        hideKeyboard(sendButton);
        // Old error marks are cleared first so that a field fixed since the last attempt no longer
        // shows as wrong.
        RefreshUI();

        if (setErrorsIfEmtpy()) {
            // Length is counted without trimming, so "abcd" (4) is rejected while "  ab " (5)
            // passes; blank-only text was already caught by setErrorsIfEmtpy.
            if (getEditTextSize(newPassword) < 5 || getEditTextSize(reenterNewPassword) < 5) {
                Snackbar
                        .make(sendButton, "La contraseña debe tener al menos 5 caracteres", Snackbar.LENGTH_LONG)
                        .show();
            } else if (!getEnteredText(newPassword).equals(getEnteredText(reenterNewPassword))) {
                Snackbar
                        .make(sendButton, "Las contraseñas deben coincidir", Snackbar.LENGTH_LONG)
                        .show();
            } else {
                // A new service and Retrofit client are built for every submission that passes
                // validation.
                ChangePassword changePassword = new ChangePassword();
                changeSubscription = changePassword.changePassword(getEnteredText(actualPassword), getEnteredText(newPassword), getEnteredText(reenterNewPassword))
                        .retry(3)
                        .subscribe(
                                (ChangePasswordResponse response) -> {
                                    viewResponse(response);
                                }, (Throwable e) -> {
                                    // Every failure, network or parsing, ends in the same generic
                                    // snackbar; the message goes only to the debug log.
                                    Log.d("Cambiar contrasenia: ",String.valueOf(e.getMessage()));
                                    Snackbar
                                            .make(sendButton, "Ha ocurrido un error", Snackbar.LENGTH_LONG)
                                            .show();
                                }
                        );
            }
        }
    }

    private int getEditTextSize(EditText editText) {
        // Counts raw characters, including leading and trailing spaces.
        return getEnteredText(editText).length();
    }

    private String getEnteredText(EditText editText) {
        return editText.getText().toString();
    }

    public boolean isTextEmpty(EditText editText) {
        // Text made only of whitespace counts as empty.
        return getEnteredText(editText).trim().isEmpty();
    }

    private void viewResponse(ChangePasswordResponse response) {
        // A successful change logs the app out before the host is told, and the host then closes
        // the profile screen.
        if (response.success) {
            Toast.makeText(getActivity(), "Contraseña cambiada", Toast.LENGTH_SHORT).show();
            SPManager spManager = new SPManager(getContext());
            spManager.logoutApp();
            callback.onPassChange();
        } else if(response.errors.size() > 0) {
            Snackbar
                    .make(sendButton, "Contraseña incorrecta", Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Reveals the field's error label and tints the text and background red; resetEditTexts undoes
     * both.
     */
    private void showError(EditText editText, TextView notification) {
        notification.setVisibility(View.VISIBLE);
        editText.setTextColor(getResources().getColor(R.color.red));
        editText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Checks the fields in order and stops at the first blank one, so only one error is marked per
     * attempt; returns true only when all three hold text.
     */
    private boolean setErrorsIfEmtpy() {
        if (isTextEmpty(actualPassword)) {
            showError(actualPassword, actualPasswordError);
            return false;
        } else if (isTextEmpty(newPassword)) {
            showError(newPassword, newPasswordError);
            return false;
        } else if (isTextEmpty(reenterNewPassword)) {
            showError(reenterNewPassword, reenterNewPasswordError);
            return false;
        }
        return true;
    }

    /**
     * The host activity implements this to learn that the password changed and the session was
     * logged out.
     */
    public interface OnPasswordChange {
        void onPassChange();
    }
}
