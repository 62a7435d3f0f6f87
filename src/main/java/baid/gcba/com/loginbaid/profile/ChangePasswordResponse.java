/*
 * Gson-mapped reply to a password change: a success flag and error messages.
 */
package baid.gcba.com.loginbaid.profile;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ChangePasswordResponse {
    @Expose
    public Boolean success;

    @Expose
    public List<String> errors;
}
