/*
 * Bundles the settings for one backend: its base URL, the app token, whether invalid certificates
 * are accepted, and a server client id. All four come from the constructor and each can be
 * replaced by a setter, so every holder of the same instance sees later changes.
 */
package baid.gcba.com.loginbaid;

/**
 * Defines the environment where the application is running.
 */
public class Environment {
    private String baseUrl;

    private String appToken;

    private boolean acceptsInvalidCertificates;

    private String serverClientId;

    /**
     * Stores the four values unchecked; any string may be null.
     */
    public Environment(String baseUrl, String appToken, boolean acceptsInvalidCertificates, String serverClientId) {
        this.baseUrl = baseUrl;
        this.appToken = appToken;
        this.acceptsInvalidCertificates = acceptsInvalidCertificates;
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
    }


    /**
     * Base URL of the application.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Replaces the URL in place; nothing here validates it or adjusts a trailing slash.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Token identifying the app.
     */
    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    /**
     * Flag to tell you if this application supports wrong certificates.
     */
    public boolean isAcceptsInvalidCertificates() {
        return acceptsInvalidCertificates;
    }

    public void setAcceptsInvalidCertificates(boolean acceptsInvalidCertificates) {
        this.acceptsInvalidCertificates = acceptsInvalidCertificates;
    }
}
