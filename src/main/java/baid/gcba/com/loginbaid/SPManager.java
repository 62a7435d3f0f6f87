package baid.gcba.com.loginbaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Every value lives in one private preferences file named by that literal string; each method
 * reopens it. Changing the name orphans stored data.
 */
public class SPManager {

    private Context context;
    private SharedPreferences sharedPref;

    public SPManager(Context context) {
        this.context = context;
    }

    public void saveProfileFromResponse(Profile profile) {
        if (profile != null) {
            // Only this save uses commit(), which writes synchronously; the others use apply(),
            // which writes asynchronously.
            sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Stored as Gson JSON; loadProfile parses it back.
            editor.putString("profile", new Gson().toJson(profile));
            editor.commit();
        }
    }

    public void saveEditableProfile(String profile) {
        if (profile != null) {
            // Stored as the given string without conversion; loadEditableProfile expects
            // EditableProfile JSON.
            sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("edit_profile", profile);
            editor.apply();
        }
    }

    public void saveUserAccessTokenFromLoginResponse(String token){
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("user_access_token",token);
        editor.apply();
    }

    public String loadUserAccessToken(){
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER",Context.MODE_PRIVATE);
        // Returns null when no token was saved, or after logoutApp.
        return sharedPref.getString("user_access_token",null);
    }

    public Profile loadProfile() {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        String jsonProfile = sharedPref.getString("profile", null);
        // A missing or unparsable value returns null instead of throwing.
        if (jsonProfile != null) {
            try {
                return new Gson().fromJson(jsonProfile, Profile.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }

    /**
     * profile must not be null; isComplete() is called on it unguarded.
     */
    public void saveStatusProfileFromResponse(@NonNull Profile profile) {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("statusProfile", profile.isComplete());
        editor.apply();
    }

    public Boolean getGlobalGPSActivated() {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        // Defaults to true when never set. getLoginIsNative has the same default.
        return sharedPref.getBoolean("gps_activated", true);
    }

    public void setLoginIsNative(boolean is) {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("native_login", is);
        editor.apply();
    }

    public boolean getLoginIsNative() {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("native_login", true);
    }

    public EditableProfile loadEditableProfile() {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        String jsonProfile = sharedPref.getString("edit_profile", null);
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
     * Removes the profile, token and editable profile. statusProfile, native_login and
     * gps_activated are kept.
     */
    public void logoutApp() {
        sharedPref = context.getSharedPreferences("buenosaires.gob.ar.miba.miba.utils.ConstantsMiBA.SHARED_PREFERENCES_USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("profile");
        editor.remove("user_access_token");
        editor.remove("edit_profile");
        editor.apply();
    }
}
