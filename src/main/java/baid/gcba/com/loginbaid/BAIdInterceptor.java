/*
 * OkHttp interceptor that adds an Authorization header to every outgoing request. The header value
 * is the app token from BAIdSdk, prefixed with "Token ", unless setToken has swapped in a user
 * token. The constructor reads BAIdSdk's environment, so setEnvironment must be called before an
 * interceptor is created.
 */
package baid.gcba.com.loginbaid;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BAIdInterceptor implements Interceptor {
    /**
     * Always holds the full header value, such as "Token abc" for token "abc"; it is never the
     * bare token.
     */
    public String token;

    public BAIdInterceptor() {
        reloadToken();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // addHeader appends rather than replaces, so a request that already carries an
        // Authorization header is sent with both.
        builder.addHeader(ConstantsMiBA.AUTHORIZATION_KEY, token);
        Request request = builder.build();
        return chain.proceed(request);
    }

    public void reloadToken() {
        token = "Token " + BAIdSdk.getAppToken();
    }

    public boolean hasUserToken() {
        // Rebuilds the app-token header and compares it with the current one, so this is true only
        // when setToken stored a value different from the app token.
        return !("Token " + BAIdSdk.getAppToken()).equals(this.token);
    }

    public void setToken(@Nullable String userToken) {

        // A null user token is ignored and the previous header value stays in place.
        if (userToken != null) {
            token = "Token " + userToken;
        }
    }
}
