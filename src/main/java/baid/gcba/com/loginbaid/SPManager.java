/*
 * Reads and writes the signed-in user's state in Android SharedPreferences. It holds the access
 * token, the profile and editable profile as Gson JSON, the profile-complete flag, and the login
 * and GPS flags. The token is saved after login and read by ProfileWebServiceRepository, and
 * logoutApp clears the session entries.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Every value lives in one private preferences file, ConstantsMiBA.SHARED_PREFERENCES_USER; each
 * method reopens it. Changing the name orphans stored data.
 */
public class SPManager {

    private Context context;
    /**
     * Reassigned by every method, so it only holds the most recently opened preferences handle.
     */
    private SharedPreferences sharedPref;

    public SPManager(Context context) {
        this.context = context;
    }

    public void saveProfileFromResponse(Profile profile) {
        // A null profile is ignored, so any earlier stored profile stays in place.
        if (profile != null) {
            sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ConstantsMiBA.PROFILE_KEY_SHARED_PREFERENCES, new Gson().toJson(profile));
            // commit writes synchronously, unlike the apply used elsewhere, so the profile is on
            // disk when this method returns.
            editor.commit();
        }
    }

    /**
     * Stores the string as given; loadEditableProfile later parses it as EditableProfile JSON. A
     * null string is ignored.
     */
    public void saveEditableProfile(String profile) {
        if (profile != null) {
            sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ConstantsMiBA.EDIT_PROFILE, profile);
            editor.apply();
        }
    }

    public void saveUserAccessTokenFromLoginResponse(String token){
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ConstantsMiBA.USER_ACCESS_TOKEN_KEY_SHARED_PREFERENCES,token);
        editor.apply();
    }

    /**
     * Returns null when no token has been saved, or after logoutApp.
     */
    public String loadUserAccessToken(){
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER,Context.MODE_PRIVATE);
        return sharedPref.getString(ConstantsMiBA.USER_ACCESS_TOKEN_KEY_SHARED_PREFERENCES,null);
    }

    public Profile loadProfile() {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        String jsonProfile = sharedPref.getString(ConstantsMiBA.PROFILE_KEY_SHARED_PREFERENCES, null);
        // A missing entry and unparseable JSON both yield null, so callers cannot tell them apart.
        if (jsonProfile != null) {
            try {
                return new Gson().fromJson(jsonProfile, Profile.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }

    public void saveStatusProfileFromResponse(@NonNull Profile profile) {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only the isComplete result is stored, not the profile itself, and logoutApp does not
        // clear it.
        editor.putBoolean(ConstantsMiBA.USER_STATUS_PROFILE_KEY_SHARED_PREFERENCES, profile.isComplete());
        editor.apply();
    }

    public Boolean getGlobalGPSActivated() {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        // Defaults to true when never set; no method in this class writes this key.
        return sharedPref.getBoolean(ConstantsMiBA.USER_GPS_ACTIVATED, true);
    }

    public void setLoginIsNative(boolean is) {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ConstantsMiBA.NATIVE_LOGIN, is);
        editor.apply();
    }

    public boolean getLoginIsNative() {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        // Defaults to true until setLoginIsNative stores a value.
        return sharedPref.getBoolean(ConstantsMiBA.NATIVE_LOGIN, true);
    }

    public EditableProfile loadEditableProfile() {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        String jsonProfile = sharedPref.getString(ConstantsMiBA.EDIT_PROFILE, null);
        // Same null result on a missing or invalid entry as loadProfile.
        if (jsonProfile != null) {
            try {
                return new Gson().fromJson(jsonProfile, EditableProfile.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }

    /**
     * Removes only the profile, the token and the editable profile; the status, native-login and
     * GPS flags survive logout.
     */
    public void logoutApp() {
        sharedPref = context.getSharedPreferences(ConstantsMiBA.SHARED_PREFERENCES_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(ConstantsMiBA.PROFILE_KEY_SHARED_PREFERENCES);
        editor.remove(ConstantsMiBA.USER_ACCESS_TOKEN_KEY_SHARED_PREFERENCES);
        editor.remove(ConstantsMiBA.EDIT_PROFILE);
        editor.apply();
    }
}
