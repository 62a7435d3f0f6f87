/*
 * Runs the email and password login screen. init looks up the views, and listeners then wires the
 * keyboard send key, the login button and the two links. enterButton clears old errors, rejects
 * empty fields, shows a loader and runs a NativeLoginRequest. Its callbacks close the loader,
 * re-enable the fields, and either pass the reply to loginSuccess or show errors through
 * refreshUIAccordingError. loginSuccess stores the profile with SPManager. A complete profile is
 * returned to the caller with RESULT_OK. An incomplete one goes through WelcomeLoginActivity
 * first, and its OK reply is forwarded.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import baid.gcba.com.loginbaid.AmalgamaHttpRequest;
import baid.gcba.com.loginbaid.CreateAccountActivity;
import baid.gcba.com.loginbaid.EditableProfile;
import baid.gcba.com.loginbaid.LoaderDialog;
import baid.gcba.com.loginbaid.Profile;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.RecoverPasswordActivity;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.WelcomeLoginActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Response;

/**
 * Login Nativo class
 */
public class LoginNativoActivity extends Activity {

    /**
     * Request code that ties the WelcomeLoginActivity launch in loginSuccess to its reply in
     * onActivityResult; replies with any other code are ignored there.
     */
    static final int REQUEST_CODE_WELCOME_ACTIVITY = 1000;
    private EditText email;
    private EditText password;
    private Button ingresar;
    private TextView forgotPass;
    private TextView createAccount;
    private TextView errorPasswordMessage;
    private TextView errorEmailMessage;
    private LinearLayout mainLayout;
    /**
     * Fetched once in init; verifyInternetConnection treats a null manager as offline.
     */
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_nativo);
        // init must run before listeners, because the listeners are attached to the views that
        // init looks up.
        init();
        listeners();
    }

    /**
     * Listeners
     */
    private void listeners(){
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEND) { //user pressed 'send' key on the soft keyboard.
                    enterButton();
                    // Consuming the send action keeps the keyboard from handling it again; every
                    // other action returns false and is handled normally.
                    return true;
                }
                return false;
            }
        });

        forgotPass.setOnClickListener(view -> {
            Intent intentRecoverPassword;
            intentRecoverPassword = new Intent(this, RecoverPasswordActivity.class);
            startActivity(intentRecoverPassword);
        });

        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(LoginNativoActivity.this,CreateAccountActivity.class);
                startActivity(intent);
            }
        });
        ingresar.setOnClickListener(view ->{
            enterButton();
        });
    }

    /**
     * The native flag is stored before the profile check, so it is set even when the reply has no
     * profile. In that case nothing else happens and the screen stays open, with the loader
     * already closed by the caller.
     */
    private void loginSuccess(LoginResponse response){
        SPManager spManager = new SPManager(this);
        spManager.setLoginIsNative(true);
        Profile profile = null;
        if(response.profile() != null){
            profile = response.profile().getProfile();
        }
        if (profile != null) {
            spManager.saveProfileFromResponse(profile);
            spManager.saveStatusProfileFromResponse(profile);
            // response.profile() is non-null here, because profile could only be set from it.
            EditableProfile editableProfile = response.profile().getEditableProfile();
            if(editableProfile != null){
                spManager.saveEditableProfile(editableProfile.toString());
            }
            // Only a complete profile has its access token saved and is handed back at once; an
            // incomplete one is sent to WelcomeLoginActivity, and onActivityResult passes on its
            // OK reply.
            if(profile.isComplete()) {
                spManager.saveUserAccessTokenFromLoginResponse(profile.accessToken());
                Intent result = new Intent();
                result.putExtra("asd", profile.toString());
                deliverResult(result);
            }else {
                Intent intentActivityCompleteJourney = new Intent(this, WelcomeLoginActivity.class);
                startActivityForResult(intentActivityCompleteJourney, REQUEST_CODE_WELCOME_ACTIVITY);
            }
        }
    }

    /**
     * Shared exit for both success paths: sets RESULT_OK with the given intent and closes this
     * screen.
     */
    private void deliverResult(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Inicializa los componentes en la activity
     */
    private void init(){
        email = findViewById(R.id.login_nativo_email_editText_id);
        password = findViewById(R.id.login_nativo_password_editText_id);
        ingresar = findViewById(R.id.login_nativo_ingresar_button_id);
        forgotPass = findViewById(R.id.login_nativo_forgot_pass_id);
        createAccount = findViewById(R.id.login_nativo_create_an_account_id);
        errorPasswordMessage = findViewById(R.id.login_nativo_error_password_message_id);
        errorEmailMessage = findViewById(R.id.login_nativo_error_email_message_id);
        mainLayout = findViewById(R.id.main_layout);

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Hooks the root layout so that a touch on it hides the keyboard.
        onTapOutsideBehaviour(mainLayout);

        // Neutral grey underline tint; validateFields and refreshUIAccordingError switch it to red
        // and back.
        email.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);
        password.getBackground().setColorFilter(getResources().getColor(R.color.grey_button_disabled), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed welcome flow leaves this screen open and sets no result.
        if (requestCode == REQUEST_CODE_WELCOME_ACTIVITY && resultCode == RESULT_OK) {
            deliverResult(data);
        }
    }

    private boolean verifyInternetConnection() {
        NetworkInfo mWifi;
        NetworkInfo mData;

        if (connectivityManager != null) {
            mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Online if either Wi-Fi or mobile data is connected or connecting; a null NetworkInfo
            // counts as not connected.
            return (mWifi != null && mWifi.isConnectedOrConnecting()) || (mData != null && mData.isConnectedOrConnecting());
        } else {
            return  false;
        }
    }

    /**
     * Esconder el keyboard
     * @param view
     */
    private void onTapOutsideBehaviour(View view) {
        // An EditText is left alone, so touching a field does not hide the keyboard it opens.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(LoginNativoActivity.this);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            });
        }
    }

    /**
     * Funcion para esconder del teclado, son tap fuera de los EditText
     * @param activity
     */
    private static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to close the keyboard against, so the
        // call is skipped.
        if (activity.getCurrentFocus()!=null && activity.getCurrentFocus().getWindowToken()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), 0);
        }
    }

    /**
     * Valida los campos del mail y contrasenia
     * @return
     */
    private boolean validateFields() {
        boolean valid =true;

        // Both fields are checked before returning, so each empty field shows its own message;
        // only emptiness is checked, not format.
        if(email.getText().toString().isEmpty()){
            errorEmailMessage.setVisibility(View.VISIBLE);
            email.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            errorEmailMessage.setText(getResources().getString(R.string.INGRESA_CORREO_ELECTRONICO));
            valid = false;
        }

        if(password.getText().toString().isEmpty()){
            errorPasswordMessage.setVisibility(View.VISIBLE);
            password.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            errorPasswordMessage.setText(getString(R.string.INGRESA_CONTRASENIA));
            valid=false;
        }

        return valid;
    }

    /**
     * Boton ingresar
     */
    private void enterButton(){
        // Clears the marks from a previous attempt before validation repaints any empty field red.
        refreshUIAccordingError(R.color.black, R.color.grey_button_disabled, View.INVISIBLE, LoginResponse.Error.NONE);
        if (!validateFields()){
            return; //error in the fields
        }
        LoaderDialog.getInstance().getLoader(this, "Cargando...").show();
        hideSoftKeyboard(this);
        // The field text is read now; NativeLoginRequest encodes the password when it builds the
        // form body.
        NativeLoginRequest nativeLoginRequest = new NativeLoginRequest(this, this.email.getText().toString(), this.password.getText().toString());
        nativeLoginRequest.setHttpRequestListener(new AmalgamaHttpRequest.HttpRequestListener<LoginResponse>() {
            @Override
            public void onHttpRequestSuccess(AmalgamaHttpRequest<LoginResponse> request, LoginResponse loginResponse) {
                buttonsClickeable(true);
                LoaderDialog.getInstance().getLoader(LoginNativoActivity.this, null).cancel();
                if (loginResponse.isSuccess()) {
                    refreshUIAccordingError(R.color.black, R.color.grey_button_disabled, View.INVISIBLE, LoginResponse.Error.NONE);
                    loginSuccess(loginResponse);
                } else {
                    // A reply with success false but an empty errors list maps to NONE, so this
                    // call tints both fields red and shows both error labels with whatever text
                    // they last held.
                    refreshUIAccordingError(R.color.red, R.color.red, View.VISIBLE, loginResponse.error());
                }
            }

            @Override
            public void onHttpRequestFailure(AmalgamaHttpRequest<LoginResponse> request, Response response, Exception exception) {
                LoaderDialog.getInstance().getLoader(LoginNativoActivity.this, null).cancel();
                LoginResponse loginResponse = null;
                try {
                    // A null response or body throws NullPointerException into the catch, which
                    // leaves loginResponse null so that the connectivity check picks the message.
                    loginResponse = new Gson().fromJson(response.body().string(), LoginResponse.class);
                } catch (JsonParseException | IOException | NullPointerException e) {
                    Log.w("LoginNativo", "Exception parsing response", e);
                }
                // Fallback order: a parsed error body first, then the offline message, then a
                // generic message.
                if (loginResponse != null) {
                    refreshUIAccordingError(R.color.red, R.color.red, View.VISIBLE, loginResponse.error());
                } else if (!verifyInternetConnection()) {
                    Snackbar.make(ingresar, LoginNativoActivity.this.getResources().getString(R.string.NO_HAY_CONEXION_A_INTERNET), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(ingresar, "Ha ocurrido un error", Snackbar.LENGTH_LONG).show();
                }

                buttonsClickeable(true);
            }
        });
        // Fields become unclickable only after the listener is set; both callbacks make them
        // clickable again.
        buttonsClickeable(false);
        refreshUIAccordingError(R.color.black, R.color.grey_button_disabled, View.INVISIBLE, LoginResponse.Error.NONE);
        nativeLoginRequest.execute();

    }

    /**
     * Toggles clickability of both input fields and both links.
     */
    private void buttonsClickeable(boolean clickeable) {
        email.setClickable(clickeable);
        password.setClickable(clickeable);
        forgotPass.setClickable(clickeable);
        createAccount.setClickable(clickeable);
    }

    /**
     * Refresca la interfaz de usuario segun los codigos de errores
     * @param textColor
     * @param bottonColor
     * @param visibility
     * @param error
     */
    public void refreshUIAccordingError(int textColor, int bottonColor, int visibility, LoginResponse.Error error) {
        // NONE repaints both fields and sets the visibility of both labels. EMAIL_NOT_VERIFIED
        // marks only the email field and replaces its label text. The remaining errors leave the
        // fields unchanged and only show a snackbar, and INVALID_EMAIL and INVALID_PASSWORD share
        // one message. textColor is used only for NONE.
        switch (error) {
            case NONE:
                email.getBackground().setColorFilter(this.getResources().getColor(bottonColor), PorterDuff.Mode.SRC_ATOP);
                password.setTextColor(this.getResources().getColor(textColor));
                password.getBackground().setColorFilter(getResources().getColor(bottonColor), PorterDuff.Mode.SRC_ATOP);
                errorEmailMessage.setVisibility(visibility);
                errorPasswordMessage.setVisibility(visibility);
                break;
            case EMAIL_NOT_VERIFIED:
                email.getBackground().setColorFilter(this.getResources().getColor(bottonColor), PorterDuff.Mode.SRC_ATOP);
                errorEmailMessage.setText(this.getResources().getString(R.string.LOGIN_NATIVO_EMAIL_NOT_VERIFIED));
                errorEmailMessage.setVisibility(visibility);
                break;
            case INVALID_EMAIL:
                Snackbar.make(ingresar, getString(R.string.INCORRECT_PARAMETERS), Snackbar.LENGTH_LONG).show();
                break;
            case INVALID_PASSWORD:
                Snackbar.make(ingresar, getString(R.string.INCORRECT_PARAMETERS), Snackbar.LENGTH_LONG).show();
                break;
            case OTHER:
                Snackbar.make(ingresar, "Ha ocurrido un error", Snackbar.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

}
