/*
 * Retrofit interface that posts the email as a form field to the password-reset endpoint.
 */
package baid.gcba.com.loginbaid;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

interface RecoverPasswordWS {

    @FormUrlEncoded
    @POST("password-reset")
    Observable<RecoverPasswordResponse> recoverPassword(@Field("email") String mail);
}
