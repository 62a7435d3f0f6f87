/*
 * Sends the email and password from the native login screen to the login endpoint as a POST form
 * and turns the reply into a LoginResponse. It overrides the AmalgamaHttpRequest hooks that supply
 * the URL, method, headers and form body, along with parseResponse.
 */
package baid.gcba.com.loginbaid.login;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import baid.gcba.com.loginbaid.AmalgamaHttpRequest;
import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.ConstantsMiBA;
import baid.gcba.com.loginbaid.Date;
import baid.gcba.com.loginbaid.ExtendedProfile;
import baid.gcba.com.loginbaid.HttpCode;
import baid.gcba.com.loginbaid.HttpParseException;
import baid.gcba.com.loginbaid.Utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NativeLoginRequest extends AmalgamaHttpRequest<LoginResponse> {

    private String email;
    private String password;
    /**
     * Holds the UTF-8 bytes of the password from the last getRequestBody call.
     */
    byte[] byteArray;

    /**
     * NativeLoginRequest
     * @param context
     * @param email
     * @param password
     */
    public NativeLoginRequest(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    protected String getRequestUrl() {
        return BAIdSdk.getBaseUrl() + "login";
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected RequestBody getRequestBody() throws UnsupportedEncodingException {
        byteArray = password.getBytes("UTF-8");
        // Replaces the password field with its Base64 text, using the URL-safe alphabet and no
        // line breaks; for example "abc" becomes "YWJj".
        password = Base64.encodeToString(byteArray, Base64.URL_SAFE | Base64.NO_WRAP);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(ConstantsMiBA.EMAIL_KEY, this.email);
        builder.add("hashed_password", this.password);
        return builder.build();
    }

    @Override
    protected Headers getRequestHeaders() {
        return Utils.getRequestHeaderWithAppToken();
    }

    @Override
    protected LoginResponse parseResponse(Response response) throws HttpParseException {
        try {
            // Only HttpCode.OK is parsed; any other status becomes an HttpParseException that
            // carries the code.
            if(response.code() == HttpCode.OK) {
                // Registers the Date deserializer so that date fields in the reply are parsed with
                // it.
                LoginResponse loginResponse = new GsonBuilder().registerTypeAdapter(Date.class, Date.deserializer()).create()
                        .fromJson(response.body().string(), LoginResponse.class);
                ExtendedProfile profile = loginResponse.profile();
                if(profile != null) {
                    // Logs only which kind of token arrived, never its value.
                    if (profile.temporaryToken() != null)
                        Log.d("LOGIN", "Temporary access token received");
                    else
                        Log.d("LOGIN", "Access token received");
                }
                return loginResponse;
            } else {
                throw new HttpParseException("Response code indicates error: " + response.code());
            }
        } catch (JsonParseException | IOException e) {
            // Malformed JSON and errors reading the body are both rethrown as HttpParseException.
            throw new HttpParseException(e);
        }
    }
}
