/*
 * Posts a password-reset request for an email and maps the server's reply to either a completion
 * or an error carrying the first usable message.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.Gson;

import rx.Observable;
import rx.functions.Func1;

public class RecoverPassword {

    private RecoverPasswordWS ws;

    public RecoverPassword() {
        ws = new RetrofitBuilder(BAIdSdk.getBaseUrl(), true).createService(RecoverPasswordWS.class);
    }

    public Observable<Void> recoverPassword(String mail) {
        return ws.recoverPassword(mail).flatMap(new Func1<RecoverPasswordResponse, Observable<? extends Void>>() {

            @Override
            public Observable<? extends Void> call(RecoverPasswordResponse response) {
                if (response.success) {
                    // Emits one null item and then completes, which the caller treats as success.
                    return Observable.just(null);
                }
                else {
                    if (response.errors != null && response.errors.size() > 0 && response.errors.get(0) != null) {
                        Object error = response.errors.get(0);
                        // A plain-string first error becomes the message directly.
                        if (error instanceof String) {
                            return Observable.error(new Throwable("" + error));
                        } else {
                            // Any other error object is re-serialized and read as MailError, and
                            // the first entry of its emailError list becomes the message; any
                            // other shape falls through to the generic error.
                            String errorString = new Gson().toJson(error);
                            MailError mailError = new Gson().fromJson(errorString, MailError.class);
                            if (mailError.emailError != null && mailError.emailError.size() > 0 && mailError.emailError.get(0) != null) {
                                return Observable.error(new Throwable(mailError.emailError.get(0)));
                            }
                        }
                    }
                    return Observable.error(new Throwable("Ha ocurrido un error"));
                }
            }
        });
    }
}
