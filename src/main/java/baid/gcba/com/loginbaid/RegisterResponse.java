/*
 * Gson model of a registration reply: a success flag and untyped errors.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;

import java.util.List;

class RegisterResponse {

    @Expose
    public List <Object> errors = null;
    @Expose
    public boolean success;

}
