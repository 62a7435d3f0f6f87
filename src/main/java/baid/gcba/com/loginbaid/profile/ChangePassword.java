/*
 * Builds a Retrofit service against the SDK base URL and exposes the password change call, so the
 * request runs on the IO scheduler and its result is delivered on the Android main thread.
 */
package baid.gcba.com.loginbaid.profile;

import baid.gcba.com.loginbaid.BAIdSdk;
import baid.gcba.com.loginbaid.RetrofitBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePassword {
    private ChangePasswordWS ws;
    public ChangePassword() {
        String baseUrl = BAIdSdk.getBaseUrl();
        RetrofitBuilder retrofit = new RetrofitBuilder(baseUrl, false);
        ws = retrofit.createService(ChangePasswordWS.class);
    }


    /**
     * Nothing is sent until the returned Observable is subscribed, and each new subscription sends
     * the request again.
     */
    public Observable<ChangePasswordResponse> changePassword(String current_password, String password, String password_repeat) {
        return ws
                .changePassword(current_password, password, password_repeat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
