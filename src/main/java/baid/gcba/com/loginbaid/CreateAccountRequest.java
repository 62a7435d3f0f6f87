/*
 * POST request that registers an account. It sends the email and the Base64-encoded password as
 * form fields, with headers that carry the app token. A response with code HttpCode.OK is parsed
 * by Gson into a RegisterResponse, with a Date adapter registered. Any other code, and any JSON or
 * IO failure, ends as an HttpParseException.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateAccountRequest extends AmalgamaHttpRequest<RegisterResponse> {
    private String email;
    private String password;
    byte[] byteArray;
    public CreateAccountRequest(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    protected String getRequestUrl() {
        // Plain concatenation, so the base URL needs a trailing slash: "x/" gives "x/register",
        // while "x" would give "xregister".
        return BAIdSdk.getBaseUrl() + "register";
    }

    @Override
    protected RequestBody getRequestBody() throws UnsupportedEncodingException {
        // Keeps the UTF-8 bytes in a field, then replaces the password field with their encoding.
        byteArray = password.getBytes("UTF-8");
        // The two flags are separate bits, so adding them equals OR-ing them: '-' and '_' replace
        // '+' and '/', and no line breaks are inserted.
        password = Base64.encodeToString(byteArray, Base64.URL_SAFE + Base64.NO_WRAP);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add(ConstantsMiBA.EMAIL_KEY, email);
        formBuilder.add("hashed_password", password);
        // The repeat field gets the same encoded value, so both fields always match.
        formBuilder.add("hashed_password_repeat", password);
        return formBuilder.build();
    }

    @Override
    protected Headers getRequestHeaders() {
        return Utils.getRequestHeaderWithAppToken();
    }

    @Override
    protected RegisterResponse parseResponse(Response response) throws HttpParseException {
        try {
            if (response.code() == HttpCode.OK) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, Date.deserializer());
                Gson gson = gsonBuilder.create();
                // The body can be read only once, so it is read to a string before parsing.
                String json = response.body().string();
                return gson.fromJson(json, RegisterResponse.class);
            }
            throw new HttpParseException("AResponse code indicates error: " + response.code());
        } catch (JsonParseException | IOException e) {
            // JSON and IO failures are wrapped, so callers handle a single exception type.
            throw new HttpParseException(e);
        }
    }
    @Override
    protected String getHttpMethod() {
        return "POST";
    }
}
