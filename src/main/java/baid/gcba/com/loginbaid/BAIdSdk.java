/*
 * Process-wide static holder for the SDK's application context, app name and server environment.
 * initialize fixes the context and name once. setEnvironment can replace the environment at any
 * time, and the token, URL and certificate getters read whichever Environment was set last.
 * getProfile combines the stored profile with the stored editable fields through SPManager, using
 * the context saved by initialize.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;

public class BAIdSdk {

    public static String appName;
    private static Boolean sdkInitialized = false;
    private static Context applicationContext;
    private static Environment environment;

    /**
     * Only the first call has effect; later calls leave the original name and context untouched,
     * even if they pass different values.
     */
    public static void initialize(final Context applicationContext, final String appName) {
        if (!sdkInitialized) {
            BAIdSdk.appName = appName;
            BAIdSdk.applicationContext = applicationContext;
            sdkInitialized = true;
        }
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAppToken() {
        // Like getBaseUrl and isAcceptsInvalidCertificates, this reads the environment, so
        // setEnvironment must already have run.
        return environment.getAppToken();
    }

    public static String getBaseUrl() {
        return environment.getBaseUrl();
    }

    public static boolean isAcceptsInvalidCertificates() {
        return environment.isAcceptsInvalidCertificates();
    }

    public static Profile getProfile() {
        SPManager spManager = new SPManager(getApplicationContext());
        Profile profile = spManager.loadProfile();
        EditableProfile editableProfile = spManager.loadEditableProfile();

        // Every editable field overwrites the stored one, even when that field is null, so a saved
        // edit replaces the loaded values wholesale.
        if (editableProfile != null) {
            profile.setPhoneArea(editableProfile.phoneArea);
            profile.setPhoneCode(editableProfile.phoneCode);
            profile.setPhone(editableProfile.phone);
            profile.setCellphoneArea(editableProfile.cellphoneArea);
            profile.setCellphoneCode(editableProfile.cellphoneCode);
            profile.setCellphone(editableProfile.cellphone);
            profile.setLocality(editableProfile.locality);
            profile.setRegion(editableProfile.region);
            profile.setStreetAddress(editableProfile.streetAddress);
            profile.setFloor(editableProfile.floor);
            profile.setDepartment(editableProfile.department);
            profile.setOtherEmail(editableProfile.otherEmail);
            profile.setUrlAvatar(editableProfile.urlAvatar);
            profile.setCommune(editableProfile.commune);
            // Identifier is the one exception: a null identifier in the edits keeps the stored
            // one.
            if (editableProfile.identifier != null) {
                profile.setIdentifier(editableProfile.identifier);
            }
        }

        return profile;
    }

    public static boolean isInitialized() {
        return sdkInitialized;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setEnvironment(final String baseUrl, final String appToken, boolean acceptsInvalidCertificates, String environmentName) {
        // A new Environment replaces the old one on each call.
        environment = new Environment(baseUrl, appToken, acceptsInvalidCertificates, environmentName);
    }

    public static Environment getEnvironment() {
        return environment;
    }
}
