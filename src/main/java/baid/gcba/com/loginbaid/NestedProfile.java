package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;

/**
 * Wrapper for a response holding the profile under the "profile" key.
 */
class NestedProfile {
    /**
     * Package-private. Gson fills this field from the "profile" key, and it stays null when that
     * key is missing.
     */
    @Expose
    Profile profile;
}
