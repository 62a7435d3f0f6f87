/*
 * Retrofit interface for the profile endpoints; each method takes the full Authorization header
 * value and returns its result as an RxJava Observable.
 */
package baid.gcba.com.loginbaid;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Observable;

interface ProfileWS {

    @PUT("profile")
    Observable<AResponse<NestedProfile>> create(@Header("Authorization") String header, @Body CreateProfileRequest profile);

    @GET("countries")
    Observable<AResponse<TypeDictionary>> countries(@Header("Authorization") String header);

    @GET("doc-types")
    Observable<AResponse<TypeDictionary>> documentTypes(@Header("Authorization") String header);

    /**
     * Update and profile declare Void, so callers learn only whether the call succeeded, never the
     * response body.
     */
    @POST("extended/profile")
    Observable<Void> update(@Header("Authorization") String header, @Body EditableProfileRequest profile);

    @GET("profile")
    Observable<Void> profile(@Header("Authorization") String header);
}
