/*
 * Shared string keys: an HTTP header name, SharedPreferences file and entry names, social-login
 * identifiers, and form field names.
 */
package baid.gcba.com.loginbaid;

public abstract class ConstantsMiBA {
    /**
     * Header name that BAIdInterceptor sets on every request.
     */
    public static final String AUTHORIZATION_KEY = "Authorization";
    public static final String ACCESS_TOKEN_KEY = "id_token";
    public static final String USER_ACCESS_TOKEN_KEY_SHARED_PREFERENCES = "user_access_token";
    public static final String PROFILE_KEY_SHARED_PREFERENCES = "profile";
    public static final String SHARED_PREFERENCES_USER = "buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER";
    public static final String FACEBOOK_SOCIAL_KEY = "facebook-o2auth-miba";
    public static final String GOOGLE_SOCIAL_KEY = "google-o2auth-miba";
    public static final String SOCIAL_KEY = "social";
    public static final String USER_STATUS_PROFILE_KEY_SHARED_PREFERENCES = "statusProfile";
    public static final String USER_GPS_ACTIVATED = "gps_activated";
    public static final String NATIVE_LOGIN = "native_login";
    public static final String EDIT_PROFILE = "edit_profile";
    public static final String PASSWORD_KEY = "password";
    /**
     * Form field name CreateAccountRequest uses to send the email.
     */
    public static final String EMAIL_KEY = "email";
}
