/*
 * Android activity that collects a new user's name, surname, birth date, document type and number,
 * gender and nationality, checks them, and sends them through ProfileWebServiceRepository to
 * create a profile, returning the outcome to its caller via setResult. onStart creates the
 * CompositeSubscription, starts fetching the country and document-type lists, and loads the
 * temporary token and any stored names from SPManager; onStop unsubscribes every pending call. The
 * document-type spinner starts with a String adapter and only holds KeyValuePair items once the
 * server list arrives, and the form cannot be submitted before that. Birth dates come from a
 * managed DatePickerDialog whose last DatePicker is kept and reused.
 */
package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WelcomeLoginActivity extends Activity {

    /**
     * Compared case-insensitively with the create error's message to tell an already-registered
     * account apart from other failures.
     */
    public static final String CUENTA_YA_REGISTRADA = "Cuenta ya registrada.";
    /**
     * Loaded in onStart, where a missing value throws, and attached to the profile before it is
     * created.
     */
    private String temporaryToken;
    /**
     * Weak handle to the dialog built in onCreateDialog, so datePickerButtonClicked can move it to
     * the last picked date before showDialog shows the cached instance again.
     */
    private WeakReference<DatePickerDialog> lastDialog = null;
    private ConnectivityManager connectivityManager;
    /**
     * Created in onStart and unsubscribed and cleared in onStop; every network call is added here
     * so leaving the screen cancels it.
     */
    private CompositeSubscription subscriptions;
    /**
     * Null until the user first picks a date; day, month and year then fall back to 1/1/1980.
     */
    private DatePicker datePicker;
    private LinearLayout mainLayout,selectCountryLayout;
    private Button continueButton;
    private EditText nombre;
    private EditText apellido;
    private EditText documentNumber;
    private TextView apellidoErrorMessage;
    private TextView documentNumberError;
    private TextView documentTypeError;
    private TextView nameErrorMessage;
    private TextView birthdayError;
    private TextView genderError;
    private TextView birthday;
    private TextView title;
    private Spinner documentType;
    private Spinner genderType;
    private Spinner countrySpinner;
    private ImageView birthdayDivider;
    private ImageView documentTypeDivider;
    private ImageView genreDivider;
    private ImageView nationalityDivider;

    private ProfileWebServiceRepository _repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_login);
        init();
        listeners();
    }

    private void listeners() {

        continueButton.setOnClickListener(this::onContinueButtonClick);
        birthday.setOnClickListener(this::datePickerButtonClicked);
        documentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the shown item black once a real choice is made; the selected view can be
                // null before the spinner is laid out.
                if (documentType.getSelectedView() != null && !documentType.getSelectedItem().toString().equals(getResources().getString(R.string.document_type))) ((TextView)documentType.getSelectedView()).setTextColor(Color.BLACK);

                String selectedItem = documentType.getItemAtPosition(position).toString();

                // Compares both the long labels and the short codes, since the item text depends
                // on which adapter is currently set.
                if (selectedItem.equals("Pasaporte") || selectedItem.equals("Documento Extranjero") || selectedItem.equals("PAS") || selectedItem.equals("DE")) {
                    // A count of 1 means only the Argentina entry from init is present, for
                    // example after the onStart fetch failed, so the countries are requested
                    // again.
                    if(countrySpinner.getAdapter().getCount() == 1) {
                        getCountriesFromWS();
                    }
                    selectCountryLayout.setVisibility(View.VISIBLE);
                } else {
                    selectCountryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        genderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 of gender_type is the placeholder prompt, which keeps its own colour.
                if (genderType.getSelectedView() != null && !genderType.getSelectedItem().toString().equals(getResources().getStringArray(R.array.gender_type)[0])) ((TextView) genderType.getSelectedView()).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (countrySpinner.getSelectedView() != null) ((TextView)countrySpinner.getSelectedView()).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Resetea la UI
     */
    private void resetUIDesign() {

        //resetear nombre y apellido
        nameErrorMessage.setVisibility(View.INVISIBLE);
        // Errors are hidden with INVISIBLE rather than GONE, so each message keeps its space and
        // the form does not shift when they toggle.
        apellidoErrorMessage.setVisibility(View.INVISIBLE);
        nombre.setTextColor(getResources().getColor(R.color.black));
        apellido.setTextColor(getResources().getColor(R.color.black));
        nombre.getBackground().setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        apellido.getBackground().setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);

        //resetear document number
        documentNumber.setTextColor(getResources().getColor(R.color.black));
        documentNumberError.setVisibility(View.INVISIBLE);
        documentNumber.getBackground().setColorFilter(null);
        documentNumber.getBackground().setColorFilter(null);

        //resetear birth date
        birthday.setTextColor(getResources().getColor(R.color.black));
        birthdayError.setVisibility(View.INVISIBLE);
        birthdayDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);

        //resetear genre type
        if (genderType.getSelectedView() != null) {
            ((TextView)genderType.getSelectedView()).setTextColor(getResources().getColor(R.color.black));
            genreDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color));
        }
        genderError.setVisibility(View.INVISIBLE);

        //resetear documentType
        if (documentType.getSelectedView() != null) {
            ((TextView)documentType.getSelectedView()).setTextColor(getResources().getColor(R.color.black));
            documentTypeDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color));
        }
        documentTypeError.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds every view, tints the dividers, and installs the initial adapters; it must run before
     * listeners, which dereferences these fields.
     */
    private void init() {
        title = findViewById(R.id.welcome_login_title);
        title.setText(BAIdSdk.getAppName());

        nombre = findViewById(R.id.welcome_login_nombre_editText_id);
        apellido = findViewById(R.id.welcome_login_apellido_editText_id);
        documentNumber = findViewById(R.id.welcome_login_document_number_editText_id);
        apellidoErrorMessage = findViewById(R.id.welcome_login_apellido_error_message_id);
        documentNumberError = findViewById(R.id.welcome_login_number_error_message_id);
        documentTypeError = findViewById(R.id.welcome_login_document_type_error_message_id);
        nameErrorMessage = findViewById(R.id.welcome_login_name_error_message_id);
        birthdayError = findViewById(R.id.welcome_login_birthday_error_message_id);
        birthday = findViewById(R.id.welcome_login_birthday_editText_id);
        genderError = findViewById(R.id.welcome_login_genre_error_message_id);
        mainLayout = findViewById(R.id.main_layout);
        selectCountryLayout = findViewById(R.id.country_layout);
        continueButton = findViewById(R.id.welcome_login_continue_button);
        countrySpinner = findViewById(R.id.country_spinner);
        documentType = findViewById(R.id.welcome_login_type_of_document_spinner);
        genderType = findViewById(R.id.welcome_login_genre_spinner);
        birthdayDivider = findViewById(R.id.welcome_login_birthday_divider);
        documentTypeDivider = findViewById(R.id.document_type_divider);
        genreDivider = findViewById(R.id.genre_spinner_divider);
        nationalityDivider = findViewById(R.id.document_origin_divider);
        // Used only by verifyInternetConnection when picking an error message.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Si se taquea fuera de esta activity, cierra el teclado.
        onTapOutsideBehaviour(mainLayout);
        nombre.getBackground().setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        apellido.getBackground().setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        birthdayDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        documentTypeDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        genreDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        nationalityDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);
        documentNumber.getBackground().setColorFilter(getResources().getColor(R.color.welcome_login_divider_color), PorterDuff.Mode.SRC_ATOP);

        // Position 0 of this array is the placeholder that validation and selectedGender treat as
        // no choice.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this, R.layout.spinner_welcome_login_item, getResources().getStringArray(R.array.gender_type));
        genderType.setAdapter(genderAdapter);

        // Plain String adapter until getChoicesFromWS replaces it with KeyValuePair items; until
        // then the document-type check in refreshUIAccordingEmptyFields fails.
        ArrayAdapter<String> documentTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_welcome_login_item, getResources().getStringArray(R.array.documents_array));
        documentType.setAdapter(documentTypeAdapter);

        // Hidden until a passport or foreign document is chosen; selectedNationality reads the
        // country spinner only while this is visible.
        selectCountryLayout.setVisibility(View.GONE);

        // A single Argentina entry gives the spinner a default and is what the count-of-1 check in
        // the document-type listener looks for.
        List<KeyValuePair> argentina = new ArrayList<>(1);
        argentina.add(new KeyValuePair("ARG", "Argentina"));
        ArrayAdapter<KeyValuePair> countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_welcome_login_item, argentina);
        countrySpinner.setAdapter(countryAdapter);

    }

    /**
     * True when either Wi-Fi or mobile data is connected or connecting; a null manager counts as
     * no connection.
     */
    private boolean verifyInternetConnection() {
        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) || (mobileInfo != null && mobileInfo.isConnectedOrConnecting());
        } else return false;
    }

    /**
     * Only a non-EditText view gets the listener; returning false leaves the touch unconsumed so
     * normal handling continues after the keyboard is hidden.
     */
    private void onTapOutsideBehaviour(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(this);
                return false;
            });
        }
    }

    /**
     * Without a focused view or window token there is no keyboard to hide, so nothing is done.
     */
    private static void hideSoftKeyboard(Activity activity) {
        if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks fields in form order and stops at the first empty one, so at most one error is shown
     * per attempt. Returns true when something is missing. Until the server's document types
     * arrive, the document type counts as missing.
     */
    public boolean refreshUIAccordingEmptyFields() {
        // Each failing branch also cancels the loader from LoaderDialog, since
        // onContinueButtonClick showed one before calling this and returns right after.
        if (nombre.getText().toString().isEmpty()) {
            nombre.setTextColor(getResources().getColor(R.color.red));
            nameErrorMessage.setVisibility(View.VISIBLE);
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            nombre.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            return true;
        } else if (apellido.getText().toString().isEmpty()) {
            apellido.setTextColor(getResources().getColor(R.color.red));
            apellidoErrorMessage.setVisibility(View.VISIBLE);
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            apellido.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            return true;
        } else if (birthday.getText().toString().isEmpty()) {
            birthdayError.setVisibility(View.VISIBLE);
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            birthday.setTextColor(getResources().getColor(R.color.red));
            birthdayDivider.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            return true;
        } else if (!(documentType.getSelectedItem() instanceof KeyValuePair) || documentType.getSelectedItem().toString().equals(getResources().getString(R.string.document_type))) {
            documentTypeError.setVisibility(View.VISIBLE);
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            if(documentType.getSelectedView() != null) ((TextView)documentType.getSelectedView()).setTextColor(getResources().getColor(R.color.red));
            return true;
        } else if (documentNumber.getText().toString().isEmpty()) {
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            setDocumentNumberError();
            return true;
        } else if (genderType.getSelectedItem().toString().equals(getResources().getStringArray(R.array.gender_type)[0])) {
            genderError.setVisibility(View.VISIBLE);
            LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
            if(genderType.getSelectedView() != null) ((TextView)genderType.getSelectedView()).setTextColor(getResources().getColor(R.color.red));
            return true;
        }
        return false;
    }

    /**
     * Marks the document number red and shows its message; the empty-field check reuses it.
     */
    public void setDocumentNumberError() {
        documentNumber.setTextColor(getResources().getColor(R.color.red));
        documentNumberError.setVisibility(View.VISIBLE);
        documentNumber.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        documentNumber.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Crea un Date segun el DatePicker
     * @return Date o Null.
     */
    private Date selectedBirthdate() {
        // DatePicker months run from 0, so picking March gives getMonth() = 2 and the Date
        // receives 3; the arguments go in day, month, year order.
        try {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth() + 1;
            int year = datePicker.getYear();
            return new Date(day, month, year);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Order matters: the loader is shown, old error styling cleared, then fields are checked in
     * form order before any value is read.
     */
    public void onContinueButtonClick(View view) {
        LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).show();
        resetUIDesign();
        if (refreshUIAccordingEmptyFields()) return;
        // A null date shows the birthday error and stops the submit.
        final Date birthdate = selectedBirthdate();
        if (birthdate == null) {
            birthdayError.setVisibility(View.VISIBLE);
            return;
        }
        // Null only when the placeholder is selected, which the empty-field check has already
        // rejected.
        Profile.Gender gender = selectedGender();
        if(gender == null) return;
        Nationality nationality = selectedNationality();
        if(nationality == null) return;
        DocumentType docType = getSelectedDocumentType();

        final Profile profile = new Profile(nombre.getText().toString(), apellido.getText().toString(), docType, documentNumber.getText().toString(), nationality, gender, birthdate);
        // The token loaded in onStart goes with the create request.
        profile.setTemporaryToken(temporaryToken);
        // The request runs on an io thread and both callbacks run on the main thread, so they may
        // touch views; the subscription is kept so onStop can cancel it.
        Subscription subscription = repository().create(profile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::profileCreatedSuccessfully, error -> {
                    Log.e("WLOGIN", "Error creating profile", error);
                    LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
                    // An already-registered account gets a blocking popup whose only button ends
                    // the activity with an error.
                    if (CUENTA_YA_REGISTRADA.equalsIgnoreCase(error.getMessage())) {
                        showPopUpYaRegistrado(error.getMessage());
                    } else if (!verifyInternetConnection()) {
                        LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
                        Snackbar.make(mainLayout, getString(R.string.NO_HAY_CONEXION_A_INTERNET), Snackbar.LENGTH_LONG).show();
                    } else {
                        LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
                        Snackbar.make(mainLayout, error.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The dialog is neither cancelable nor closed by an outside touch, so its Continuar button is
     * the only way out.
     */
    private void showPopUpYaRegistrado(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).create();

        TextView tv = new TextView(this);
        tv.setText(message);
        tv.setPadding(20, 50, 20, 0);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);

        alert.setView(tv);
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliverError("Usuario ya registado");
            }
        });

        alert.show();

        // Dialog buttons exist only after show, so the colour is set afterwards.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
    }

    /**
     * Overwrites the returned gender with the spinner choice before the profile is stored.
     */
    public void profileCreatedSuccessfully(Profile profile) {
        profile.setGender(selectedGender());
        LoaderDialog.getInstance().getLoader(this, getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).cancel();
        // With no access token the loader is closed and the user stays on the form.
        if(profile.accessToken() == null) return;
        // Status, profile and access token are saved before the result is returned, so the caller
        // can read them on return.
        SPManager manager = new SPManager(this);
        manager.saveStatusProfileFromResponse(profile);
        manager.saveProfileFromResponse(profile);
        manager.saveUserAccessTokenFromLoginResponse(profile.accessToken());
        deliverResult(profile);
    }

    private void deliverResult(Profile profile) {
        Intent intent = new Intent();
        // The caller receives the profile's string form under the key "asd".
        intent.putExtra("asd", profile.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deliverError(String message) {
        Intent intent = new Intent();
        intent.putExtra("asd", message);
        // Result code 3001 lets the caller tell this outcome apart from RESULT_OK and
        // RESULT_CANCELED; the message goes under the same "asd" key.
        setResult(3001, intent);
        finish();
    }

    private Profile.Gender selectedGender() {
        String[] values = getResources().getStringArray(R.array.gender_type_values);
        // Shifts past the placeholder: spinner position 1 reads values[0], position 2 reads
        // values[1]; position 0 gives -1 and no gender.
        int index = genderType.getSelectedItemPosition() - 1;
        if(index == -1) return null;
        String value = values[index];
        if("M".equals(value)) {
            return Profile.Gender.MALE;
        }
        if("F".equals(value)) {
            return Profile.Gender.FEMALE;
        }
        // Any value other than M or F maps to OTHER.
        return Profile.Gender.OTHER;
    }

    private DocumentType getSelectedDocumentType() {
        // The cast holds because refreshUIAccordingEmptyFields stops the form while the spinner
        // still has the String adapter set in init, not the KeyValuePair one from getChoicesFromWS.
        KeyValuePair item = (KeyValuePair) documentType.getSelectedItem();
        return new DocumentType(item.key, item.value);
    }

    private Nationality selectedNationality() {
        // The spinner counts only while the country row is shown; otherwise, or when nothing is
        // selected, Argentina is used.
        if(selectCountryLayout.getVisibility() == View.VISIBLE) {
            KeyValuePair item = (KeyValuePair) countrySpinner.getSelectedItem();
            if(item != null) {
                return new Nationality(item.key, item.value);
            }
        }
        return new Nationality("ARG", "Argentina");
    }

    /**
     * Created once on first use and shared by every call here.
     */
    private ProfileWebServiceRepository repository() {
        if(_repository == null) {
            _repository = new ProfileWebServiceRepository();
        }
        return _repository;
    }

    private void getCountriesFromWS() {
        // retry(3) resubscribes up to three more times after a failure; after that the error is
        // only logged and the Argentina-only adapter stays.
        Subscription subscription = repository().countries()
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countries -> {
                    ArrayAdapter<KeyValuePair> countriesAdapter = new ArrayAdapter<>(this, R.layout.spinner_welcome_login_item, countries);
                    countrySpinner.setAdapter(countriesAdapter);
                    // indexOf relies on KeyValuePair equality to find Argentina and preselect it;
                    // if absent, the spinner keeps its default first item.
                    int argentinaIndex = countries.indexOf(new KeyValuePair("ARG", "Argentina"));
                    if(argentinaIndex != -1) {
                        countrySpinner.setSelection(argentinaIndex);
                    }
                }, error -> Log.w("WLOGIN", "Error getting countries", error));
        subscriptions.add(subscription);
    }

    /**
     * Runs on every onStart, so both lists are fetched again each time the screen becomes visible.
     */
    private void getChoicesFromWS() {
        getCountriesFromWS();

        {
            Subscription subscription = repository().documentTypes()
                    .retry(3)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(docTypes -> {
                        // Swapping in KeyValuePair items is what lets the document-type check pass
                        // and getSelectedDocumentType cast; on error the String adapter stays and
                        // submission stays blocked.
                        ArrayAdapter<KeyValuePair> docTypesAdapter = new ArrayAdapter<>(this, R.layout.spinner_welcome_login_item);
                        for(KeyValuePair docType : docTypes) {
                            docTypesAdapter.add(docType);
                        }
                        documentType.setAdapter(docTypesAdapter);
                    }, error -> Log.w("WLOGIN", "Error getting document types", error));
            subscriptions.add(subscription);
        }
    }

    /**
     * The lists start loading before the token check, so a missing token throws only after those
     * calls have started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        subscriptions = new CompositeSubscription();
        getChoicesFromWS();

        SPManager manager = new SPManager(this);
        Profile profile = manager.loadProfile();
        if(profile.temporaryToken() == null) {
            throw new IllegalStateException("Temporary token can not be null, it is needed for profile creation");
        }
        temporaryToken = profile.temporaryToken();
        // Stored names are prefilled only when non-empty, so existing input is not cleared with
        // blanks.
        if(!Utils.isEmpty(profile.firstName)) nombre.setText(profile.firstName);
        if(!Utils.isEmpty(profile.lastName)) apellido.setText(profile.lastName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop can follow an onStart that threw before finishing, so the field is checked before
        // use and then cleared.
        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
    }

    /**
     * These helpers seed and refresh the date dialog; they return the last picked date, or
     * 1/1/1980 when none has been picked.
     */
    private int day() {
        return (datePicker != null ? datePicker.getDayOfMonth() : 1);
    }

    private int month() {
        return (datePicker != null ? datePicker.getMonth() + 1 : 1);
    }

    private int year() {
        return (datePicker != null ? datePicker.getYear() : 1980);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // month() is 1-based, so 1 is subtracted back to DatePicker's 0-based month; showDialog
        // caches this dialog, so it is built once per activity instance.
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
                (view, year, monthOfYear, dayOfMonth) -> setDateFromDatePicker(view, year, monthOfYear, dayOfMonth),
                year(), month() - 1, day());
        lastDialog = new WeakReference<>(dialog);
        return dialog;
    }

    private void setDateFromDatePicker(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Uses the picker's own values rather than the callback arguments, with no zero padding: 5
        // March 1990 shows as 5/3/1990.
        String s = view.getDayOfMonth() + "/" + (view.getMonth() + 1) + "/" + view.getYear();
        birthday.setText(s);
        birthday.setTextColor(getResources().getColor(R.color.black));
        // Keeping the picker lets selectedBirthdate and day/month/year reuse the last chosen date.
        this.datePicker = view;
    }

    /**
     * On the first tap no dialog exists yet and onCreateDialog seeds it; later taps move the
     * cached dialog to the last picked date before showing it.
     */
    public void datePickerButtonClicked(View view) {
        WeakReference<DatePickerDialog> last = lastDialog;
        if (last != null) {
            DatePickerDialog dialog = last.get();
            if (dialog != null) {
                dialog.updateDate(year(), month() - 1, day());
            }
        }
        showDialog(1);
    }
}
