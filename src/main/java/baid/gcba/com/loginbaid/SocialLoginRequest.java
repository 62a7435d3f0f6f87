/*
 * Builds a POST login request that sends a social provider name and its access token as form
 * fields, with the app-token Authorization header, and turns the reply into a LoginResponse with
 * Gson. The overridden hooks supply URL, body, headers, method and parsing to AmalgamaHttpRequest.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;

import baid.gcba.com.loginbaid.login.LoginResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings(value = {"unused"})
public class SocialLoginRequest extends AmalgamaHttpRequest<LoginResponse>{

    private String socialLogin;
    private String accessToken;

    public SocialLoginRequest(Context context, String accessToken, String socialLogin) {
        super(context);
        this.accessToken = accessToken;
        this.socialLogin = socialLogin;
    }

    @Override
    protected String getRequestUrl() {

        return BAIdSdk.getBaseUrl() + "login";
    }

    @Override
    protected RequestBody getRequestBody() {
        FormBody.Builder formBuilder = new FormBody.Builder();


        // Both fields come straight from the constructor arguments and are sent as they are.
        formBuilder.add(ConstantsMiBA.SOCIAL_KEY, socialLogin);
        formBuilder.add(ConstantsMiBA.ACCESS_TOKEN_KEY, accessToken);

        return formBuilder.build();
    }

    @Override
    protected Headers getRequestHeaders() {
        return Utils.getRequestHeaderWithAppToken();
    }

    @Override
    protected LoginResponse parseResponse(Response response) throws HttpParseException {
        try {
            // Any status other than HttpCode.OK fails before the body is read, so an error body is
            // never parsed into a LoginResponse.
            if (response.code() != HttpCode.OK) {
                throw new HttpParseException("Response code indicates error: " + response.code());
            }
            // A new Gson with the package's Date deserializer is built on each call, and the body
            // is read once as a string.
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, Date.deserializer())
                    .create().fromJson(response.body().string(), LoginResponse.class);
        } catch (JsonParseException | IOException e) {
            // Malformed JSON and read failures both surface as HttpParseException, so callers
            // handle one exception type.
            throw new HttpParseException(e);
        }
    }

    @Override
    protected String getHttpMethod() {
        return "POST";}
}
