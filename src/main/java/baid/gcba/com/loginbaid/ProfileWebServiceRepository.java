/*
 * Wraps the profile endpoints in RxJava Observables, turning the server's success flag and error
 * list into plain results or errors. The constructor builds one Retrofit service with a Gson that
 * reads Date fields through Date.deserializer(). It also reads the user access token once from
 * stored preferences. Create, countries and document types authenticate with the app token; update
 * and profile use that stored user token, so a token saved after construction is not seen by this
 * instance.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

public class ProfileWebServiceRepository {

    private ProfileWS ws;
    /**
     * Read only in the constructor; if no token is stored, the header built from it becomes "Token
     * null".
     */
    private String userAccessToken;

    public ProfileWebServiceRepository() {
        this(BAIdSdk.getBaseUrl());
    }

    public ProfileWebServiceRepository(String baseUrl) {

        // No interceptor is added to this client, so every call passes its Authorization header
        // explicitly.
        OkHttpClient httpClient = MiBAHttpClient.createHttpClient();
        userAccessToken = new SPManager(BAIdSdk.getApplicationContext()).loadUserAccessToken();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, Date.deserializer())
                .create();
        GsonConverterFactory factory = GsonConverterFactory.create(gson);
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        Retrofit build = builder.build();

        ws = build.create(ProfileWS.class);
    }

    public Observable<Profile> create(Profile profile) {
        CreateProfileRequest profileRequest = new CreateProfileRequest(profile);
        return ws.create("Token " + BAIdSdk.getAppToken(), profileRequest)
                .flatMap(new Func1<AResponse<NestedProfile>, Observable<? extends Profile>>() {
                    @Override
                    public Observable<? extends Profile> call(AResponse<NestedProfile> response) {
                        // On success the profile is unwrapped from the nested data; on failure
                        // only the first error is used for the message.
                        if (response.success) {
                            return Observable.just(response.data.profile);
                        } else {
                            if (response.errors != null && response.errors.size() > 0 && response.errors.get(0) != null) {
                                Gson g = new Gson();
                                String message;
                                // If Gson cannot read the first error as a String, a fixed
                                // invalid-data message replaces it, so no parse exception escapes.
                                try {
                                    message = g.fromJson(response.errors.get(0), String.class);
                                } catch (Exception e) {
                                    message = "Datos invalidos";
                                }
                                return Observable.error(new Throwable(message));
                            } else {
                                // A missing or empty error list, or a null first error, falls back
                                // to a generic retry message.
                                return Observable.error(new Throwable("Ha ocurrido un error, intenta nuevamente más tarde."));
                            }
                        }
                    }
                });
    }

    public Observable<List<KeyValuePair>> countries() {
        return ws.countries("Token " + BAIdSdk.getAppToken()).flatMap(new Func1<AResponse<TypeDictionary>, Observable<? extends List<KeyValuePair>>>() {
            @Override
            public Observable<? extends List<KeyValuePair>> call(AResponse<TypeDictionary> typeDictionaryAResponse) {
                // A false success flag becomes an error with a fixed message; the server's error
                // list is not read here.
                if (typeDictionaryAResponse.success) {
                    return Observable.just(typeDictionaryAResponse.data.types);
                }
                return Observable.error(new Throwable("Countries failed"));
            }
        });
    }

    public Observable<List<KeyValuePair>> documentTypes() {
        return ws.documentTypes("Token " + BAIdSdk.getAppToken()).flatMap(new Func1<AResponse<TypeDictionary>, Observable<? extends List<KeyValuePair>>>() {
            @Override
            public Observable<? extends List<KeyValuePair>> call(AResponse<TypeDictionary> typeDictionaryAResponse) {
                // Same unwrapping as countries, with its own fixed failure message.
                if (typeDictionaryAResponse.success) {
                    return Observable.just(typeDictionaryAResponse.data.types);
                }
                return Observable.error(new Throwable("Doc types failed"));
            }
        });
    }

    /**
     * Passes the request as given and returns the raw result, with no success check.
     */
    public Observable<Void> update(EditableProfileRequest profile) {
        return ws.update("Token " + userAccessToken, profile);
    }

    public Observable<Void> profile() {
        return ws.profile("Token " + userAccessToken);
    }
}
