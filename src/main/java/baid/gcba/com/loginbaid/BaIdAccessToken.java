/*
 * Reads the user access token from SPManager using the SDK's application context.
 */
package baid.gcba.com.loginbaid;

public class BaIdAccessToken {

    public static String getAccessToken() {
        SPManager spManager = new SPManager(BAIdSdk.getApplicationContext());
        return spManager.loadUserAccessToken();
    }
}
