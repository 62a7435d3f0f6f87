/*
 * Holds the JSON reply of the login endpoint as parsed by Gson: a success flag, an errors list
 * whose items may be strings or objects, and a data object that carries the profile. error()
 * reduces that list to a single Error value for the login screen.
 */
package baid.gcba.com.loginbaid.login;

import android.support.annotation.Nullable;

import baid.gcba.com.loginbaid.ExtendedProfile;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.List;

public class LoginResponse {

    /**
     * Listado de error types
     */
    public enum Error {
        INVALID_EMAIL, INVALID_PASSWORD, EMAIL_NOT_VERIFIED, OTHER, NONE;
    }

    private class Data {
        @Expose @Nullable public ExtendedProfile profile;
    }

    @Expose private boolean success;
    @Expose private List<JsonElement> errors;
    @Expose private Data data;

    /**
     * Obtiene el profile
     * @return
     */
    @Nullable
    public ExtendedProfile profile() {
        // Reads the profile nested under data; a failure reply has no data.
        return data != null ? data.profile : null;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns NONE whenever success is true or errors is null or empty. Otherwise the first
     * element that matches wins: ["x", {"email":…}] gives INVALID_EMAIL because "x" matches
     * nothing and is skipped.
     */
    public Error error() {
        if(!success && errors != null && errors.size() != 0) {
            for (JsonElement error : errors) {
                if (error.isJsonObject() && error.getAsJsonObject().has("email")) {
                    return Error.INVALID_EMAIL;
                } else if (error.isJsonPrimitive() && error.getAsJsonPrimitive().isString()) {
                    String stringError = error.getAsString();
                    if ("Bad authentication".equals(stringError))
                        return Error.INVALID_PASSWORD;
                    else if ("Email not verified".equals(stringError)) {
                        return Error.EMAIL_NOT_VERIFIED;
                    }
                }
            }
            // Reached when no element matched, such as a list holding one unknown string.
            return Error.OTHER;
        } else {
            return Error.NONE;
        }
    }
}
