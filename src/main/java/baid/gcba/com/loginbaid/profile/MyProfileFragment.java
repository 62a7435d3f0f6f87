package baid.gcba.com.loginbaid.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import baid.gcba.com.loginbaid.EditableProfile;
import baid.gcba.com.loginbaid.EditableProfileRequest;
import baid.gcba.com.loginbaid.KeyValuePair;
import baid.gcba.com.loginbaid.LoaderDialog;
import baid.gcba.com.loginbaid.Nationality;
import baid.gcba.com.loginbaid.Profile;
import baid.gcba.com.loginbaid.ProfileWebServiceRepository;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.utils.NothingSelectedSpinnerAdapter;
import baid.gcba.com.loginbaid.utils.ValidationUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gcba.callejero.CallejeroManager;
import com.gcba.callejero.CallejeroOptions;
import com.gcba.callejero.SelectionCallback;
import com.gcba.callejero.model.StandardizedAddress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fields are bound in init, spinners get placeholder data in setSpinners, and real data arrives in
 * onStart and in the asynchronous country fetch. The host activity must implement
 * OnOpenChangePassword, because onAttach casts it to that interface.
 */
public class MyProfileFragment extends Fragment {
    /**
     * Created on first use by repository() and reused for the country fetch and the profile
     * update.
     */
    private ProfileWebServiceRepository _repository;
    /**
     * Holds only the country fetch. It is recreated in onStart and unsubscribed and nulled in
     * onStop, so a late answer is dropped once the fragment stops.
     */
    private CompositeSubscription subscriptions;
    /**
     * Kept apart from the start/stop subscriptions so that a save in progress survives onStop and
     * is cancelled only in onDestroy.
     */
    private Subscription updateSubscription;

    private SimpleDraweeView profilePicture;
    private EditText phoneCode;
    private EditText phoneArea;
    private EditText phoneNumber;
    private EditText cellphoneArea;
    private EditText cellphoneCode;
    private EditText cellphoneNumber;
    private EditText otherMail;
    private EditText zipCode;
    private Spinner regionSpinner;
    private Spinner localitySpinner;
    /**
     * Both lists come from asset files in onStart. Localities are linked to regions through
     * id_region.
     */
    private List<Region> regions;
    private List<Localities> localities;
    /**
     * Read-only identity data; editableProfile holds the fields the user can change and is
     * rewritten after a successful save.
     */
    private Profile profile;
    private EditableProfile editableProfile;
    private Spinner genderSpinner;
    private Spinner countrySpinner;
    private TextView userNameProfile;
    private EditText userName;
    private EditText userMail;
    private EditText documentNumber;
    private EditText address;
    private EditText floor;
    private EditText department;
    private OnOpenChangePassword onOpenChangePasswordListener;
    private ImageView regionDivider;
    private ImageView localityDivider;
    private ImageView emailDivider;
    private ImageView documentTypeDivider;
    private ImageView documentOriginDivider;
    private ImageView genderTypeDivider;
    private ImageView nationalityDivider;
    private ImageView userNameDivider;
    private ImageView addressDivider;
    private ImageView documentNumberDivider;
    private Button changeProfileInformation;
    private LinearLayout mainLayout;
    private Spinner documentOriginSpinner;
    private LinearLayout documentOriginLayout;
    private Button changePasswordButton;
    private SPManager sp;
    private TextView documentType;
    private Boolean isBuenosAires = false;
    /**
     * The isLoading flags are true while the code itself sets a spinner's adapter or selection.
     * The first onItemSelected callback that follows is treated as programmatic: it clears the
     * flag instead of marking the value as chosen.
     */
    private boolean isLoadingRegions = true;
    private boolean isLoadingLocalities = true;
    private boolean isLoadingNationality = true;
    private TextView birthDay;
    private String identifier;
    /**
     * Positions found in loadUserProfileInformation, getChoicesFromWS and
     * loadLocalitiesWithCurrentLocality by counting list entries before the saved name. Wrapped
     * spinners are selected at index + 1 because they keep position 0 for a placeholder row.
     */
    private int indexOfRegion = -1;
    private int indexOfLocality = -1;
    private int indexOfNationality = -1;
    private TextView callejeroView;
    /**
     * These flags gate what selectedRegion, selectedLocality and selectedCountryId return. A
     * spinner whose flag is false is sent as null even if it shows an item.
     */
    private boolean hasSelectedRegions = false;
    private boolean hasSelectedLocalities = false;
    private boolean hasSelectedNationality = false;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // init must run first, because setSpinners and setListeners use the views it binds.
        init(view);
        setSpinners();
        setListeners();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the street search started by startSearch, which uses request code
        // 1000, can deliver the chosen address to its SelectionCallback.
        CallejeroManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only non-EditText views get the listener, so touching an input still opens the keyboard
     * while touching the panel closes it.
     */
    private void onTapOutsideBehaviour(View view) {
        //Set up touch listener for Panel <MainLayout/> to hide Keyboard
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so scrolling and clicks inside the
                // layout still work.
                return false;
            });
        }
    }

    /**
     * Both the focused view and its window token must exist; otherwise there is no keyboard window
     * to close, and the method does nothing.
     */
    private static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    private void setListeners() {
        onTapOutsideBehaviour(mainLayout);

        changeProfileInformation.setOnClickListener(view -> onDataChange());

        // Only accounts marked as native logins get a change-password button. Other accounts have
        // it removed from the layout.
        boolean hasPassword = new SPManager(getContext()).getLoginIsNative();
        if (hasPassword) {
            changePasswordButton.setVisibility(View.VISIBLE);
            changePasswordButton.setOnClickListener(view -> onChangePasswordPressed());
        } else {
            changePasswordButton.setVisibility(View.GONE);
        }

        callejeroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
    }

    private void startSearch() {
        CallejeroOptions options = new CallejeroOptions();
        options.setShowPin(false);
        options.setShowOnlyFromCaba(true);
        options.setShowLabel(true);
        // The search is limited to the city and shows a label. The chosen text is written into
        // callejeroView, which onDataChange reads as the street address when region id 3 is
        // selected.
        CallejeroManager.getInstance().startSearch(getActivity(), options, 1000, new SelectionCallback() {
            @Override
            public void onAddressSelection(StandardizedAddress address) {
                // Formats by address type: an intersection becomes "Street y Corner", a street
                // with number becomes "Street 123", and any other type uses the address name.
                if ("calle_y_calle".equalsIgnoreCase(address.getType())) {
                    callejeroView.setText(address.getStreetName() + " y " + address.getStreetCornerName());
                } else if ("calle_altura".equalsIgnoreCase(address.getType())) {
                    callejeroView.setText(address.getStreetName() + " " + address.getNumber());
                } else {
                    callejeroView.setText(address.getName());
                }
            }

            @Override
            public void onSelectionLabel(String label) {
                callejeroView.setText(label);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onSelectedPin() {}
        });
    }


    /**
     * Copies the stored data into the widgets. It must run after loadRegions, because the region
     * matching below uses the regions list and the region spinner's adapter. Blank editable fields
     * are skipped, so the widgets keep whatever they already show.
     */
    private void loadUserProfileInformation() {

        if (profile != null) {
            documentType.setText(profile.documentType.getId());


            // A missing name part becomes an empty string, so two null parts produce a single
            // space rather than "null null".
            String fullName = (profile.firstName != null ? profile.firstName : "") + " " + (profile.lastName != null ? profile.lastName : "");
            userName.setText(fullName);
            userNameProfile.setText(fullName);

            if (profile.birthday != null) {
                birthDay.setText(profile.birthday.asSpanishDate());
            }

            if (profile.email != null) {
                userMail.setText(profile.email);
                emailDivider.setVisibility(View.VISIBLE);
            } else {
                userMail.setVisibility(View.GONE);
                emailDivider.setVisibility(View.GONE);
            }

            // The gender spinner has no placeholder wrapper. FEMALE maps to position 1, MALE to 2
            // and any other value to 3, and a null gender leaves the spinner at its default
            // position.
            if (profile.gender != null) {
                if (profile.gender.equals(Profile.Gender.FEMALE)) {
                    genderSpinner.setSelection(1);
                } else if (profile.gender.equals(Profile.Gender.MALE)) {
                    genderSpinner.setSelection(2);
                } else {
                    genderSpinner.setSelection(3);
                }
            }
            if (profile.documentNumber != null) {
                documentNumber.setText(profile.documentNumber);
            }
        }

        if (editableProfile != null) {

            if (hasData(editableProfile.cellphoneArea)) {
                cellphoneArea.setText(editableProfile.cellphoneArea);
            }
            if (hasData(editableProfile.cellphoneCode)) {
                cellphoneCode.setText(editableProfile.cellphoneCode);
            }
            if (hasData(editableProfile.cellphone)) {
                cellphoneNumber.setText(editableProfile.cellphone);
            }
            if (hasData(editableProfile.phoneArea)) {
                phoneArea.setText(editableProfile.phoneArea);
            }
            if (hasData(editableProfile.phoneCode)) {
                phoneCode.setText(editableProfile.phoneCode);
            }
            if (hasData(editableProfile.phone)) {
                phoneNumber.setText(editableProfile.phone);
            }
            if (hasData(editableProfile.postalCode)) {
                zipCode.setText(editableProfile.postalCode);
            }
            if (hasData(editableProfile.streetAddress)) {
                address.setText(editableProfile.streetAddress);
                // The saved street goes into both the typed field and the street-search field,
                // because loadLocalities later shows only one of them depending on the region.
                callejeroView.setText(editableProfile.streetAddress);
            }
            if (hasData(editableProfile.floor)) {
                floor.setText(editableProfile.floor);
            }
            if (hasData(editableProfile.department)) {
                department.setText(editableProfile.department);
            }
            if (hasData(editableProfile.otherEmail)) {
                otherMail.setText(editableProfile.otherEmail);
            }
            if (editableProfile.region != null) {
                // Counts the regions before the first name match. If no region matches, the index
                // ends equal to regions.size(); for example, 24 regions give 24, so index + 1 is
                // 25.
                indexOfRegion = 0;
                for (Region r : regions) {
                    if (!r.name.equals(editableProfile.region)) {
                        indexOfRegion++;
                    } else {
                        break;
                    }
                }
                // Marks the coming selection as programmatic but already chosen, so the saved
                // region is sent even if the user never touches the spinner.
                isLoadingRegions = true;
                hasSelectedRegions = true;
                // With one placeholder row the count is size + 1, so an unmatched name (index + 1
                // == count) leaves the spinner unchanged.
                if (indexOfRegion + 1 < regionSpinner.getAdapter().getCount()) {
                    regionSpinner.setSelection(indexOfRegion + 1);
                }
                // A saved locality counts as chosen. isLoadingLocalities is set next so that
                // loadLocalities takes the branch that selects this locality by name.
                if(editableProfile.locality != null){
                    hasSelectedLocalities = true;
                }
                isLoadingLocalities = true;
                // Left on the placeholder when the saved name is not in the list.
                if (regionSpinner.getSelectedItem() != null) {
                    loadLocalities((Region) regionSpinner.getSelectedItem(), editableProfile.locality);
                }
            }

            // Shows the stored avatar address in the drawee view. Nothing is shown when no address
            // is stored.
            if (editableProfile.urlAvatar != null) {
                Uri uri = Uri.parse(editableProfile.urlAvatar);
                profilePicture.setImageURI(uri);
            }
        }

    }

    /**
     * Applies one tint colour to every divider image and to the document-number field's background
     * with SRC_ATOP. It needs all those views to be bound already.
     */
    private void setDividersColor() {
        emailDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        documentOriginDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        genderTypeDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        nationalityDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        regionDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        localityDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        userNameDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);
        addressDivider.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);

        Drawable background = documentNumber.getBackground();
        background.setColorFilter(getResources().getColor(R.color.welcome_login_divider_color),
                PorterDuff.Mode.SRC_ATOP);

        // setBackground exists only from Jelly Bean, so this branch keeps the deprecated call for
        // older devices. Jelly Bean itself also takes the older path because the test is a strict
        // greater-than.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            documentNumber.setBackground(background);
        } else {
            documentNumber.setBackgroundDrawable(background);
        }


    }

    /**
     * A string of only spaces counts as no data, as does null.
     */
    private boolean hasData(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Binds every widget from the inflated layout and installs the selection listeners for the
     * country, document-origin and gender spinners. Region and locality listeners are installed
     * later, by loadRegions and loadLocalities.
     */
    private void init(View view) {
        countrySpinner = view.findViewById(R.id.country_spinner);
        documentType = view.findViewById(R.id.my_profile_document_type);
        genderSpinner = view.findViewById(R.id.my_profile_gender_spinner);
        documentOriginSpinner = view.findViewById(R.id.document_origin_spinner);
        regionSpinner = view.findViewById(R.id.region_spinner);
        localitySpinner = view.findViewById(R.id.locality_spinner);
        userName = view.findViewById(R.id.my_user_name);
        userMail = view.findViewById(R.id.my_email);
        documentNumber = view.findViewById(R.id.my_profile_document_number_edit_text);
        birthDay = view.findViewById(R.id.my_profile_birth_day);
        address = view.findViewById(R.id.my_adress);
        callejeroView = view.findViewById(R.id.callejero);
        floor = view.findViewById(R.id.my_adress_flat);
        department = view.findViewById(R.id.my_adress_section);
        zipCode = view.findViewById(R.id.zip_code);
        userNameProfile = view.findViewById(R.id.user_name_profile);
        emailDivider = view.findViewById(R.id.email_divider);
        documentTypeDivider = view.findViewById(R.id.document_type_divider);
        documentOriginDivider = view.findViewById(R.id.document_origin_divider);
        genderTypeDivider = view.findViewById(R.id.gender_spinner_birthday_divider);
        nationalityDivider = view.findViewById(R.id.nationality_divider);
        regionDivider = view.findViewById(R.id.region_divider);
        localityDivider = view.findViewById(R.id.locality_divider);
        userNameDivider = view.findViewById(R.id.user_name_divider);
        addressDivider = view.findViewById(R.id.adress_divider);

        // Runs here because every view it tints has been bound by this point.
        setDividersColor();
        profilePicture = view.findViewById(R.id.profile_picture);
        phoneCode = view.findViewById(R.id.phone_code);
        phoneArea = view.findViewById(R.id.phone_area);
        phoneNumber = view.findViewById(R.id.phone_number);
        cellphoneArea = view.findViewById(R.id.cellphone_area);
        cellphoneCode = view.findViewById(R.id.cellphone_code);
        cellphoneNumber = view.findViewById(R.id.cellphone_number);
        otherMail = view.findViewById(R.id.alternative_mail);
        mainLayout = view.findViewById(R.id.main_layout);
        documentOriginLayout = view.findViewById(R.id.country_layout);
        // Stays hidden until the country list arrives and the profile has a document nationality.
        documentOriginLayout.setVisibility(View.GONE);
        changeProfileInformation = view.findViewById(R.id.send_button_profile);
        changePasswordButton = view.findViewById(R.id.textView);
        // Gender, document type and document origin are shown but cannot be edited on this screen.
        genderSpinner.setEnabled(false);
        documentType.setEnabled(false);
        documentOriginSpinner.setEnabled(false);

        // Drives the region/locality section from the nationality choice and records whether that
        // choice came from the user.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                KeyValuePair keyValuePair = (KeyValuePair) adapterView.getItemAtPosition(i);
                // Regions show only when the item's key is "ARG" or its value is "Argentina". A
                // null item, which the placeholder row gives, hides them.
                if (keyValuePair == null || !"ARG".equals(keyValuePair.key) && !"Argentina".equals(keyValuePair.value)) {
                    hideRegions();
                } else {
                    showRegions();
                }

                if(countrySpinner.getSelectedView() != null){
                    // Black when the selection is the saved nationality or a later user change.
                    // Grey when the initial programmatic selection has no saved value behind it,
                    // such as the placeholder.
                    if(isLoadingNationality && editableProfile != null && editableProfile.nationality != null || !isLoadingNationality){
                        ((TextView) countrySpinner.getSelectedView()).setTextColor(Color.BLACK);
                    }else{
                        ((TextView) countrySpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.grey_button_disabled));
                    }
                    // The first callback after an adapter or selection change only clears the
                    // loading flag. Every callback after that is treated as a user choice.
                    if(!isLoadingNationality){
                        hasSelectedNationality = true;
                    }
                    isLoadingNationality = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                hideRegions();
            }
        });
        documentOriginSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only recolours the text, because this spinner is disabled and its value is set
                // in getChoicesFromWS.
                if(documentOriginSpinner.getSelectedView() != null){
                    ((TextView) documentOriginSpinner.getSelectedView()).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(genderSpinner.getSelectedView() != null){
                    ((TextView) genderSpinner.getSelectedView()).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    private void onChangePasswordPressed() {
        if (onOpenChangePasswordListener != null) {
            onOpenChangePasswordListener.onChangePassword();
        }
    }

    /**
     * Installs one-entry placeholder lists so each spinner has content before real data arrives.
     * onStart replaces the region and locality adapters, and the country fetch replaces the
     * country adapter.
     */
    private void setSpinners() {

        List<KeyValuePair> arrayCountry = new ArrayList<>(1);
        arrayCountry.add(new KeyValuePair("ARG", "Argentina"));

        ArrayAdapter<KeyValuePair> countryAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, arrayCountry);

        // Set before setAdapter so the callback that the new adapter triggers is not counted as a
        // user choice.
        isLoadingNationality = true;
        countrySpinner.setAdapter(new NothingSelectedSpinnerAdapter(countryAdapter, R.layout.country_spinner_nothing_selected, getActivity()));

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, getResources().getStringArray(R.array.gender_type));
        genderSpinner.setAdapter(genderAdapter);

        List<Region> regionPreloadedList = new ArrayList<>(1);
        regionPreloadedList.add(new Region(1, "Buenos Aires"));
        ArrayAdapter<Region> regionAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, regionPreloadedList);
        regionSpinner.setAdapter(new NothingSelectedSpinnerAdapter(regionAdapter, R.layout.region_spinner_nothing_selected, getActivity()));

        List<Localities> localityPreloadedList = new ArrayList<>(1);
        localityPreloadedList.add(new Localities(1, 1, "25 de Mayo"));
        ArrayAdapter<Localities> localityAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, localityPreloadedList);
        localitySpinner.setAdapter(new NothingSelectedSpinnerAdapter(localityAdapter, R.layout.locality_spinner_nothing_selected, getActivity()));

    }

    /**
     * Lazily creates one repository and reuses it for every request made by this fragment.
     */
    private ProfileWebServiceRepository repository() {
        if (_repository == null) {
            _repository = new ProfileWebServiceRepository();
        }
        return _repository;
    }

    /**
     * Fetches countries asynchronously and, on the main thread, rebuilds the country and
     * document-origin spinners and then selects the saved values. Any error is only logged, so the
     * spinners keep the preloaded Argentina entry.
     */
    private void getChoicesFromWS() {
        // retry(3) resubscribes up to three times after a failure, so there are at most four
        // attempts. The work runs on the io scheduler and results arrive on the main thread
        // because they touch views.
        subscriptions.add(
                repository().countries()
                        .retry(3)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                countries -> {
                                    ArrayAdapter<KeyValuePair> countryAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, countries);
                                    countrySpinner.setAdapter(new NothingSelectedSpinnerAdapter(countryAdapter, R.layout.country_spinner_nothing_selected, getActivity()));
                                    // The document-origin spinner uses the plain adapter with no
                                    // placeholder, so its index below needs no + 1, unlike the
                                    // country spinner's index.
                                    documentOriginSpinner.setAdapter(countryAdapter);
                                    // When the fetched list contains the Argentina pair, the
                                    // callback caused by the new adapter is treated as
                                    // programmatic.
                                    if (countries.indexOf(new KeyValuePair("ARG", "Argentina")) != -1) {
                                        isLoadingNationality = true;
                                    }

                                    if (profile != null && profile.documentNationality != null) {
                                        String name = profile.documentNationality.getName();
                                        int index = 0;
                                        // Counts entries before the first value equal to the
                                        // document nationality name. If nothing matches, the index
                                        // equals the list size and fails the bounds check.
                                        for (KeyValuePair k : countries) {
                                            if (!k.value.equals(name)) {
                                                index++;
                                            } else {
                                                break;
                                            }
                                        }
                                        if (index < documentOriginSpinner.getAdapter().getCount()) {
                                            documentOriginSpinner.setSelection(index);
                                        }
                                        // The document origin is shown whenever the profile has a
                                        // document nationality, even if no entry in the list
                                        // matched it.
                                        documentOriginLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (editableProfile != null && editableProfile.nationality != null) {
                                        String name = editableProfile.nationality.getName();
                                        // A saved nationality found in the list counts as
                                        // chosen, so selectedCountryId returns it even if the user
                                        // never touches the spinner.
                                        indexOfNationality = 0;
                                        for (KeyValuePair k : countries) {
                                            if (!k.value.equals(name)) {
                                                indexOfNationality++;
                                            } else {
                                                break;
                                            }
                                        }
                                        isLoadingNationality = true;
                                        // The + 1 skips the placeholder row. For example, a saved
                                        // country third in the list gives index 2 and selects
                                        // position 3.
                                        if (indexOfNationality + 1 < countrySpinner.getAdapter().getCount()) {
                                            hasSelectedNationality = true;
                                            countrySpinner.setSelection(indexOfNationality + 1);
                                        }
                                    }
                                }
                                ,
                                e -> Log.w("WLOGIN", "Error getting countries", e)));
    }

    /**
     * Checks the six phone fields in a fixed order, landline code, area and number, then mobile
     * code, area and number. It stops at the first field that fails, showing its message and
     * tinting that field red. Blank fields pass.
     */
    public boolean validateFields() {
        // validate phone code
        String enteredPhoneCode = getEnteredText(phoneCode);
        // getEnteredText returns null for blank input, so an empty field is never checked with
        // isNumber.
        if (enteredPhoneCode != null && !enteredPhoneCode.isEmpty()) {
            // valid phone code has only digits
            if (!ValidationUtils.isNumber(enteredPhoneCode)) {
                showFieldError(R.string.phone_code_error);
                phoneCode.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }
        }

        // validate phone area
        String enteredPhoneArea = getEnteredText(phoneArea);
        if (enteredPhoneArea != null && !enteredPhoneArea.isEmpty()) {
            // valid phone area has only digits
            if (!ValidationUtils.isNumber(enteredPhoneArea)) {
                showFieldError(R.string.phone_area_error);
                phoneArea.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }
        }

        // validate phone number
        String enteredPhoneNumber = getEnteredText(phoneNumber);
        if (enteredPhoneNumber != null && !enteredPhoneNumber.isEmpty()) {
            // valid phone number has only digits
            if (!ValidationUtils.isNumber(enteredPhoneNumber)) {
                showFieldError(R.string.phone_number_error);
                phoneNumber.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }
        }

        // validate mobile phone code
        String enteredCellphoneCode = getEnteredText(cellphoneCode);
        if (enteredCellphoneCode != null && !enteredCellphoneCode.isEmpty()) {
            // valid phone code has only digits
            if (!ValidationUtils.isNumber(enteredCellphoneCode)) {
                showFieldError(R.string.phone_code_error);
                cellphoneCode.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }
        }
        // validate mobile phone area
        String enteredCellphoneArea = getEnteredText(cellphoneArea);
        if (enteredCellphoneArea != null && !enteredCellphoneArea.isEmpty()) {
            // valid phone area has only digits
            if (!ValidationUtils.isNumber(enteredCellphoneArea)) {
                showFieldError(R.string.phone_area_error);
                cellphoneArea.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }

        }

        // validate mobile phone number
        String enteredCellphoneNumber = getEnteredText(cellphoneNumber);
        if (enteredCellphoneNumber != null && !enteredCellphoneNumber.isEmpty() ) {
            // valid phone number has only digits
            if (!ValidationUtils.isNumber(enteredCellphoneNumber)) {
                showFieldError(R.string.phone_number_error);
                cellphoneNumber.getBackground().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.red), PorterDuff.Mode.SRC_ATOP
                );
                return false;
            }
        }

        // Reached only when every non-blank phone field passed isNumber.
        return true;
    }

    /**
     * Anchored to the save button, which is always present in the layout, and shown for the long
     * duration.
     */
    private void showFieldError(int messageId) {
        Snackbar.make(changeProfileInformation, messageId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Save handler. It validates, shows the shared loader, builds the request from the widgets,
     * and sends it through updateSubscription. The loader is closed in both the success and the
     * error callback.
     */
    public void onDataChange() {
        if (!validateFields()) return;

        // Shown before the request starts and cancelled by hideProgress in both outcomes.
        LoaderDialog.getInstance().getLoader(getActivity(), getResources().getString(R.string.LOADING_MESSAGE_FOR_BUTTONS)).show();
        String streetAddress;
        // This local name shadows the field of the same name, so the EditText is reached through
        // this.address.
        String address = getEnteredText(this.address);
        Integer region = selectedRegion();
        // Region id 3 uses the street chosen in the street search; every other region uses the
        // typed address. loadLocalities shows only the matching field.
        if (region != null && region == 3) {
            streetAddress = callejeroView.getText().toString();
        } else {
            streetAddress = address;
        }

        // Each value is null when its field is blank or its spinner has no confirmed choice. The
        // avatar address is passed through unchanged, and the last argument is always null.
        EditableProfileRequest updateRequest = new EditableProfileRequest(
                selectedCountryId(),
                getEnteredText(phoneArea),
                getEnteredText(phoneCode),
                getEnteredText(phoneNumber),
                getEnteredText(cellphoneArea),
                getEnteredText(cellphoneCode),
                getEnteredText(cellphoneNumber),
                selectedLocality(),
                selectedRegion(),
                getEnteredText(zipCode),
                streetAddress,
                getEnteredText(floor),
                getEnteredText(department),
                getEnteredText(otherMail),
                editableProfile != null ? editableProfile.urlAvatar : null,
                null);
        // Retried up to three times. The result is handled on the main thread because it reads the
        // spinners and shows a Snackbar.
        updateSubscription = repository().update(updateRequest)
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {

                            // Stores display names rather than ids. The toString of the selected
                            // item is kept only when the matching selectedX() call confirms a
                            // choice.
                            String locality = selectedLocality() != null ? localitySpinner.getSelectedItem().toString() : null;
                            String region_name = selectedRegion() != null ? regionSpinner.getSelectedItem().toString() : null;

                            Nationality nationality =
                                    selectedCountryId() != null ? new Nationality(((KeyValuePair) countrySpinner.getSelectedItem()).key, ((KeyValuePair) countrySpinner.getSelectedItem()).value) : null;

                            String enteredAddress = getEnteredText(this.address);
                            String newStreetAddress;
                            // The saved copy picks its street source by region name rather than by
                            // id, and any other name keeps the typed address.
                            if (region_name != null && region_name.equals("Ciudad de Buenos Aires")) {
                                newStreetAddress = callejeroView.getText().toString();
                            } else {
                                newStreetAddress = enteredAddress;
                            }
                            EditableProfile new_profile = new EditableProfile(
                                    nationality,
                                    getEnteredText(phoneArea),
                                    getEnteredText(phoneCode),
                                    getEnteredText(phoneNumber),
                                    getEnteredText(cellphoneArea),
                                    getEnteredText(cellphoneCode),
                                    getEnteredText(cellphoneNumber),
                                    locality,
                                    region_name,
                                    getEnteredText(zipCode),
                                    newStreetAddress,
                                    getEnteredText(floor),
                                    getEnteredText(department),
                                    getEnteredText(otherMail),
                                    editableProfile != null ? editableProfile.urlAvatar : null,
                                    null,
                                    identifier
                            );

                            // The updated copy is persisted as its string form; the next onStart
                            // reads it back through loadEditableProfile.
                            new SPManager(getContext()).saveEditableProfile(new_profile.toString());

                            // The activity finishes only after the success message is dismissed,
                            // so the user sees the message before the screen closes.
                            Snackbar.make(changeProfileInformation, "Datos cambiados con éxito", Snackbar.LENGTH_SHORT)
                                    .setCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            super.onDismissed(snackbar, event);
                                            hideProgress();
                                            finish();
                                        }
                                    }).show();
                        },
                        err -> {
                            // On failure the loader closes and the screen stays open with the
                            // entered values, so the user can retry.
                            hideProgress();

                            Snackbar.make(changeProfileInformation, "Error al cambiar datos de perfil", Snackbar.LENGTH_LONG).show();
                        });

    }


    /**
     * Asks the shared loader for its dialog with no message and cancels it.
     */
    final void hideProgress() {
        LoaderDialog.getInstance().getLoader(getActivity(), null).cancel();
    }

    /**
     * Reports RESULT_OK to the caller and closes the host activity. getActivity() must still be
     * attached when this runs.
     */
    final void finish() {
        Activity hostActivity = getActivity();
        hostActivity.setResult(Activity.RESULT_OK);
        hostActivity.finish();
    }

    /**
     * Returns the country key only after a confirmed choice, either a saved nationality that
     * matched or a user selection. Otherwise it returns null.
     */
    private String selectedCountryId() {
        KeyValuePair selectedItem = (KeyValuePair) countrySpinner.getSelectedItem();
        return selectedItem != null && hasSelectedNationality ? selectedItem.key : null;
    }

    /**
     * Returns a locality id only if one is selected and confirmed, and either no nationality has
     * been chosen or the chosen one has key "ARG".
     */
    private Integer selectedLocality() {

        Localities selectedLocality = (Localities) localitySpinner.getSelectedItem();
        KeyValuePair keyValuePair = (KeyValuePair) countrySpinner.getSelectedItem();

        // For example, if the user switches nationality to a country other than ARG, this returns
        // null even though the spinner still holds a locality.
        return selectedLocality != null && hasSelectedLocalities && (!hasSelectedNationality || keyValuePair.key.equals("ARG")) ? selectedLocality.id : null;
    }

    /**
     * The same rule as selectedLocality, applied to the region spinner.
     */
    private Integer selectedRegion() {

        Region selectedRegion = (Region) regionSpinner.getSelectedItem();
        KeyValuePair keyValuePair = (KeyValuePair) countrySpinner.getSelectedItem();

        return selectedRegion != null && hasSelectedRegions  && (!hasSelectedNationality || keyValuePair.key.equals("ARG")) ? selectedRegion.id : null;
    }

    /**
     * Returns the text as entered, including surrounding spaces, or null when it is empty or only
     * whitespace.
     */
    private String getEnteredText(EditText editText) {
        String entered = editText.getText().toString();
        return entered.trim().length() > 0 ? entered : null;
    }

    /**
     * Reads an asset file as UTF-8 JSON and uses Gson to turn it into a list of Region. It returns
     * null if opening or reading throws an IOException.
     */
    private List<Region> parseRegions(String fileName) {
        String json = null;
        try {

            InputStream is = getContext().getAssets().open(fileName);

            // The buffer is sized by available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            // The error is only printed. json stays null, so the method returns null below.
            ex.printStackTrace();
        }

        if (json != null) {
            Type listType = new TypeToken<List<Region>>() {
            }.getType();
            return new Gson().fromJson(json, listType);
        } else {
            return null;
        }
    }

    /**
     * Same procedure as parseRegions, producing a list of Localities.
     */
    private List<Localities> parseLocalities(String fileName) {
        String json = null;
        try {

            InputStream is = getContext().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (json != null) {
            Type listType = new TypeToken<List<Localities>>() {
            }.getType();
            return new Gson().fromJson(json, listType);
        } else {
            return null;
        }
    }


    /**
     * Installs the full region list behind a placeholder row and the listener that cascades a
     * region choice into the locality list. It needs regions and localities to be parsed first.
     */
    private void loadRegions() {

        isLoadingRegions = true;
        isLoadingLocalities = true;
        // The adapter gets its own copy, so changes to the adapter never touch the parsed regions
        // field.
        List<Region> regionsList = new ArrayList<>(regions);
        ArrayAdapter<Region> regionAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, regionsList);
        regionSpinner.setAdapter(new NothingSelectedSpinnerAdapter(regionAdapter, R.layout.region_spinner_nothing_selected, getActivity()));


        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (regionSpinner.getSelectedItem() != null) {
                    TextView textView = (TextView) regionSpinner.getSelectedView();
                    if(textView != null){
                        // The text is grey only during the initial programmatic selection when
                        // there is no saved profile to show.
                        if (isLoadingRegions && editableProfile == null) {
                            textView.setTextColor(getResources().getColor(R.color.grey_button_disabled));
                        } else {
                            textView.setTextColor(Color.BLACK);
                        }
                    }
                    // Set on every callback with a real item, so a programmatic selection of a
                    // region also counts as chosen.
                    hasSelectedRegions = true;
                    if(editableProfile != null && editableProfile.locality != null){
                        Region region = (Region) regionSpinner.getSelectedItem();
                        // drop the saved locality when it belongs to another region
                        for(Localities s : localities){
                            // Only the first locality with the saved name is checked. If its
                            // region differs from the selected region, the saved locality and its
                            // chosen flag are cleared.
                            if(s.name.equals(editableProfile.locality)){
                                if(region.id != s.id_region){
                                    editableProfile.locality = null;
                                    hasSelectedLocalities = false;
                                }
                                break;
                            }
                        }
                    }
                    // Marks the coming locality rebuild as programmatic, so its first callback
                    // does not count as a user choice.
                    isLoadingLocalities = true;
                    if (editableProfile != null && editableProfile.locality != null) {
                        loadLocalities((Region) regionSpinner.getSelectedItem(), editableProfile.locality);
                    } else {
                        loadLocalities((Region) regionSpinner.getSelectedItem(), null);
                    }
                    // Cleared only after the first handled callback, so later region changes show
                    // black text.
                    isLoadingRegions = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Switches between the street search (region id 3) and the typed address, then installs the
     * locality listener and rebuilds the locality list for the region. When a saved locality is
     * given during a load, that locality is selected.
     */
    private void loadLocalities(final Region region, String currentLocality) {
        // Each branch clears the hidden field's text, so switching regions discards the street
        // typed or searched for the other mode.
        if (region.id == 3) {
            callejeroView.setVisibility(View.VISIBLE);
            address.setText("");
            address.setVisibility(View.GONE);
            addressDivider.setVisibility(View.VISIBLE);
        } else {
            callejeroView.setVisibility(View.GONE);
            callejeroView.setText("");
            address.setVisibility(View.VISIBLE);
            addressDivider.setVisibility(View.GONE);
        }
        localitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (localitySpinner.getSelectedView() != null) {
                    // Black for a saved locality during a load or for any later change. Grey for
                    // the initial placeholder.
                    if (isLoadingLocalities && editableProfile != null && editableProfile.locality != null || !isLoadingLocalities) {
                        ((TextView) localitySpinner.getSelectedView()).setTextColor(Color.BLACK);
                    } else {
                        ((TextView) localitySpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.grey_button_disabled));
                    }

                    // As with nationality, only callbacks after the first one count as a user
                    // choice.
                    if(!isLoadingLocalities){
                        hasSelectedLocalities = true;
                    }
                    isLoadingLocalities = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Without a saved locality to restore, the list is rebuilt behind a placeholder row. This
        // happens after loading or when currentLocality is null.
        if (!isLoadingLocalities || currentLocality == null) {
            List<Localities> localitiesList = new ArrayList<>();
            boolean hasFound = false;
            // Collects entries only until the first run of the region's localities ends, so the
            // JSON must list each region's localities together. For example, region ids [1,1,2,1]
            // give only the first two entries for region 1.
            for (Localities l : localities) {
                if (l.id_region == region.id) {
                    localitiesList.add(l);
                    hasFound = true;
                } else {
                    if (hasFound) break;
                }
            }
            ArrayAdapter<Localities> localityAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, localitiesList);
            localitySpinner.setAdapter(new NothingSelectedSpinnerAdapter(localityAdapter, R.layout.locality_spinner_nothing_selected, getActivity()));
        } else {
            // Restores a saved locality. The adapter here has no placeholder, so the index is used
            // without an offset.
            int index = loadLocalitiesWithCurrentLocality(region, currentLocality);
            if (index < localitySpinner.getAdapter().getCount()) {
                localitySpinner.setSelection(index);
            }
        }
    }

    /**
     * Fills the locality spinner with the region's localities on a plain adapter and returns the
     * position of currentLocality. If the name is absent, the returned value equals the list size,
     * which the caller's bounds check rejects.
     */
    private int loadLocalitiesWithCurrentLocality(final Region region, String currentLocality) {
        List<Localities> localitiesList = new ArrayList<>();
        indexOfLocality = 0;
        boolean hasFound = false;
        boolean chanceToFound = false;
        for (Localities l : localities) {
            if (l.id_region == region.id) {
                localitiesList.add(l);

                if (l.name.equals(currentLocality)) {
                    chanceToFound = true;
                }

                // Counting stops at the first name match. For example, a saved locality third
                // among five gives 2; a missing one gives 5.
                if (!chanceToFound) {
                    indexOfLocality++;
                }
                hasFound = true;
            } else {
                if (hasFound) break;
            }
        }

        ArrayAdapter<Localities> localityAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_welcome_login_item, localitiesList);
        // There is no placeholder wrapper here, so the returned index maps directly to a spinner
        // position.
        localitySpinner.setAdapter(localityAdapter);

        return indexOfLocality;
    }

    /**
     * Reloads everything on each start so that the screen reflects the latest stored profile.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A new container is needed because onStop unsubscribes and nulls the previous one.
        subscriptions = new CompositeSubscription();
        sp = new SPManager(getContext());
        profile = sp.loadProfile();
        editableProfile = sp.loadEditableProfile();
        localities = parseLocalities("localities.json");
        regions = parseRegions("regions.json");

        // The order is fixed: the region adapter and lists must exist before
        // loadUserProfileInformation selects saved values, and the country fetch relies on profile
        // and editableProfile being loaded.
        loadRegions();
        loadUserProfileInformation();
        getChoicesFromWS();
    }

    /**
     * Cancels the country fetch so that its callback never touches views after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An update still running when the screen goes is dropped, so its answer never reaches
        // a detached fragment.
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // OnOpenChangePassword.
        onOpenChangePasswordListener = (OnOpenChangePassword) context;
    }

    /**
     * Implemented by the host activity, which is called when the user taps the change-password
     * button.
     */
    public interface OnOpenChangePassword {
        void onChangePassword();
    }

    /**
     * Shows the region and locality spinners and two dividers. getView() must be non-null, which
     * holds while spinner callbacks run.
     */
    public void showRegions() {
        regionSpinner.setVisibility(View.VISIBLE);
        localitySpinner.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.nationality_divider).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.region_divider).setVisibility(View.VISIBLE);

    }

    /**
     * Hides the same views that showRegions shows. The spinners keep their values, but
     * selectedRegion and selectedLocality return null once a non-ARG nationality is chosen.
     */
    public void hideRegions() {

        regionSpinner.setVisibility(View.GONE);
        localitySpinner.setVisibility(View.GONE);
        getView().findViewById(R.id.nationality_divider).setVisibility(View.GONE);
        getView().findViewById(R.id.region_divider).setVisibility(View.GONE);

    }


}
