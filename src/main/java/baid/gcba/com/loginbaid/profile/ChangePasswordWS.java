/*
 * Retrofit declaration of the change call: a form-encoded PUT to the relative path password-change
 * carrying the three form fields, answered as an Observable of the parsed reply.
 */
package baid.gcba.com.loginbaid.profile;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;

import rx.Observable;

interface ChangePasswordWS {
    @PUT("password-change")
    @FormUrlEncoded
    Observable<ChangePasswordResponse> changePassword(@Field("current_password") String current_password,
                                                      @Field("password") String password,
                                                      @Field("password_repeat") String password_repeat);
}
