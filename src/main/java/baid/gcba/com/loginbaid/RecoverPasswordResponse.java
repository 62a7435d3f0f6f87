/*
 * Gson model of the password-reset reply: a success flag and errors of any shape.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RecoverPasswordResponse {

    @Expose
    public List<Object> errors = null;

    @Expose
    public boolean success;

    public RecoverPasswordResponse() {
    }
}
