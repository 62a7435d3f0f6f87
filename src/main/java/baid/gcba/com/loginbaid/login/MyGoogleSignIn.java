package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import baid.gcba.com.loginbaid.BAIdSdk;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import rx.Observable;
import rx.Subscriber;

public class MyGoogleSignIn {
    private static final String TAG = "MyGoogleSignIn";

    /**
     * The activity's onActivityResult must match this code and pass the Intent to
     * setResultFromActivityResult.
     */
    public static final int RC_SIGN_IN = 1004;

    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions gso;
    /**
     * Volatile so double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile MyGoogleSignIn instance;
    private Activity loginActivity;

    MyGoogleSignIn() {
    }

    /**
     * Must be called before getAccount or signIn, because the options and client are built here
     * from this activity. Without it logout has no client and signs nothing out.
     */
    public void setLoginActivity(Activity loginActivity) {
        this.loginActivity = loginActivity;
        getGoogleSignInOptions();
        getGoogleSignInClient();
    }

    public static MyGoogleSignIn getInstance() {
        if (instance == null) {
            synchronized (MyGoogleSignIn.class) {
                if (instance == null) {
                    instance = new MyGoogleSignIn();
                }
            }
        }
        return instance;
    }

    private void getGoogleSignInOptions() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(BAIdSdk.getEnvironment().getServerClientId())
                .requestEmail()
                .build();

    }

    private void getGoogleSignInClient() {
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(loginActivity, gso);

    }

    /**
     * The account is read when this method is called, not on subscription. It is emitted as null
     * when nobody is signed in.
     */
    public Observable<GoogleSignInAccount> getAccount() {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(loginActivity);
        return Observable.create(new Observable.OnSubscribe<GoogleSignInAccount>() {
            public void call(Subscriber<? super GoogleSignInAccount> subscriber) {
                subscriber.onNext(account);
                subscriber.onCompleted();
            }
        });

    }

    public void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        loginActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void logout() {
        if (mGoogleSignInClient != null) mGoogleSignInClient.signOut();
    }

    public void setResultFromActivityResult(Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }

    /**
     * On success the token is handed to loginActivity. That path requires loginActivity to be a
     * LoginHomeActivity.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d(TAG, "Google sign-in succeeded");
            ((LoginHomeActivity) loginActivity).googleLoginWS(account.getIdToken());

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            if (loginActivity instanceof LoginHomeActivity)
                ((LoginHomeActivity) loginActivity).showGoogleLoginError();
        }
    }

}
