/*
 * Gson response envelope: a success flag, a payload of type T, and the errors as raw JSON
 * elements.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Generic HTTP response structure
 */
public class AResponse<T> {

    @Expose
    public boolean success;

    @Expose
    public T data;

    @Expose
    public List<JsonElement> errors;
}
