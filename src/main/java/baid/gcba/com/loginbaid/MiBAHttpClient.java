package baid.gcba.com.loginbaid;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients the SDK talks to the server with.
 */
public class MiBAHttpClient {

    private MiBAHttpClient() {
    }

    public static OkHttpClient createHttpClient() {
        return createHttpClientBuilder().build();
    }

    /**
     * A plain builder, or, when the environment says it accepts invalid certificates (a test
     * server with a self-signed certificate, say), one whose client trusts any certificate and any
     * host name. setEnvironment must have run first.
     */
    public static OkHttpClient.Builder createHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (!BAIdSdk.isAcceptsInvalidCertificates()) {
            return builder;
        }
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not set up TLS that accepts any certificate", e);
        }
        return builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
