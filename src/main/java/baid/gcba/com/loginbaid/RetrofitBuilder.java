/*
 * Builds a Retrofit instance with Gson conversion, RxJava call adapting and a WSInterceptor
 * network interceptor, then hands out service proxies through createService.
 */
package baid.gcba.com.loginbaid;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitBuilder {
    private Retrofit retrofit;
    /**
     * Passed to WSInterceptor; the version-based constructor never sets it, so there it stays
     * false.
     */
    private boolean appToken;

    public RetrofitBuilder(String baseUrl, boolean appToken) {
        this.appToken = appToken;
        createRetrofit(baseUrl);
    }

    public RetrofitBuilder(String baseUrl, String version) {
        if (baseUrl == null || version == null)
            throw new RuntimeException("Web Service base url nor api version can't be null");
        // Joins the parts with slashes, so base "base" and version "v1" give "base/v1/"; the other
        // constructor uses its URL unchanged.
        createRetrofit(baseUrl + "/" + version + "/");
    }

    private void createRetrofit(String baseUrl) {
        // This is the only null check on the path from the app-token constructor.
        if (baseUrl == null)
            throw new RuntimeException("Web Service base url nor api version can't be null");
        OkHttpClient client = MiBAHttpClient.createHttpClientBuilder()
                .addNetworkInterceptor(new WSInterceptor(appToken))
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
