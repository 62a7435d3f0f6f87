/*
 * Static helpers: an Authorization header built from the app token, and a blank-string test.
 */
package baid.gcba.com.loginbaid;

import okhttp3.Headers;

public class Utils {
    public static Headers getRequestHeaderWithAppToken() {
        final Headers.Builder headersBuilder = new Headers.Builder();

        // The value is "Token " followed by the app token.
        headersBuilder.add(ConstantsMiBA.AUTHORIZATION_KEY, "Token " + BAIdSdk.getAppToken());

        return headersBuilder.build();
    }

    public static boolean isEmpty(String s) {
        // Null, empty and whitespace-only strings such as "  " all count as empty.
        return s == null || s.trim().isEmpty();
    }
}
