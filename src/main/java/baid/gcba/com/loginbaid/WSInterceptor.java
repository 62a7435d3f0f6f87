/*
 * OkHttp interceptor that adds an Authorization header to each outgoing request, using the value
 * held in token. The token starts as the app token or the user token stored through SPManager, and
 * can be refreshed with reloadToken or replaced with setToken.
 */
package baid.gcba.com.loginbaid;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WSInterceptor implements Interceptor {

    public String token;

    @Override
    public Response intercept(Chain chain) throws IOException {

        // token is read on every request, so a later reloadToken or setToken applies to the calls
        // that follow.
        Request newRequest  = chain.request().newBuilder()
                .addHeader(ConstantsMiBA.AUTHORIZATION_KEY,token)
                .build();

        return chain.proceed(newRequest);
    }

    public WSInterceptor(boolean appToken){

        if(appToken) {
            token = "Token " +  BAIdSdk.getAppToken();
        } else {

            reloadToken();
        }
    }

    public void reloadToken() {


        SPManager spManager = new SPManager(BAIdSdk.getApplicationContext());

            String userToken = spManager.loadUserAccessToken();
            // Without a saved user token it falls back to the app token, so this path always
            // leaves a value set.
            if (userToken == null) {
                    token = "Token " + BAIdSdk.getAppToken();
            } else {
                    token = "Token " + userToken;
            }

    }

    public boolean hasUserToken() {
        // True whenever token differs from the current app-token string, for example after
        // setToken or when a user token was loaded.
        return !(("Token " + BAIdSdk.getAppToken()).equals(token));
    }

    public void setToken(@Nullable String token) {

        // A null argument keeps the current token instead of clearing it.
        if (token != null) {
            this.token = "Token " + token;
        }
    }
}
