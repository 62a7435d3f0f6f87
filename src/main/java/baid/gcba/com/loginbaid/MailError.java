package baid.gcba.com.loginbaid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error response listing the messages for the "email" field.
 */
public class MailError {
    /**
     * Gson leaves this list null when the response has no "email" key.
     */
    @Expose
    @SerializedName("email")
    public List<String> emailError;
}
