/*
 * Hosts the profile screen: it sets up the top bar, shows MyProfileFragment first and swaps in
 * ChangePasswordFragment on request. The change fragment is pushed onto the back stack, so Back
 * returns to the profile. After a successful password change the activity finishes with result
 * code 10001. Activity results are forwarded to the profile fragment.
 */
package baid.gcba.com.loginbaid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import baid.gcba.com.loginbaid.R;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyProfileActivity extends AppCompatActivity implements MyProfileFragment.OnOpenChangePassword, ChangePasswordFragment.OnPasswordChange {

    private TopBarController topBarController;
    private MyProfileFragment myProfile;
    private ChangePasswordFragment changePassword;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco is set up before the layout is inflated, ahead of any view that loads images
        // through it.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_with_list_options);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        topBarController = new TopBarController(this, findViewById(R.id.top_bar_id));
        topBarController.setTittle(getResources().getString(R.string.my_profile));
        myProfile = new MyProfileFragment();
        // One change-password instance is created here and reused each time the screen is opened.
        changePassword = new ChangePasswordFragment();
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.recycler_seccion_layout, myProfile);
        ft.commit();
    }

    @Override
    public void onChangePassword() {
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.recycler_seccion_layout, changePassword);
        // With the back stack entry, Back or the top bar arrow pops to the profile instead of
        // closing the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPassChange(){
        // Callers that started this activity for a result receive 10001 once the password has
        // changed.
        setResult(RESULT_CHANGE_PASS);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to the activity are passed on, so the profile fragment sees the
        // outcome of the activities it started.
        if (myProfile != null)
            myProfile.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An instance field initializer, so it already holds 10001 when onPassChange runs, although it
     * is declared last.
     */
    private int RESULT_CHANGE_PASS=10001;
}
