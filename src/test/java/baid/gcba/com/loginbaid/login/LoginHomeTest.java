/*
 * Checks the entry screen on its own: which screen each button or incoming Intent opens, and how
 * results from the screens it started are passed on or ignored. Results come back through the
 * shadow's receiveResult, or through a direct onActivityResult call with the welcome request code,
 * so no child screen actually runs. The shadow's queue of started activities is read after each
 * action to see what the screen launched.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import baid.gcba.com.loginbaid.CreateAccountActivity;
import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest extends ServerTestBase {

    @Test
    public void homeOpensNativeLoginAndHandsItsResultBack() {
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        assertEquals("MiBA", ((TextView) home.findViewById(R.id.login_home_title)).getText().toString());
        assertEquals("Versión 1.0.11", ((TextView) home.findViewById(R.id.login_home_version)).getText().toString());

        home.findViewById(R.id.login_home_cuenta_miba_button_id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginNativoActivity.class.getName(), started.intent.getComponent().getClassName());

        // The payload travels under the "asd" key, and home must copy it into its own result
        // unchanged.
        Intent data = new Intent().putExtra("asd", "{}");
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals("{}", shadowOf(home).getResultIntent().getStringExtra("asd"));
    }

    @Test
    public void otherEntriesAndResults() {
        ActivityController<LoginHomeActivity> controller = Robolectric.buildActivity(LoginHomeActivity.class).setup();
        LoginHomeActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.login_home_create_account).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A new intent with data opens native login; one without does not.
        controller.newIntent(new Intent());
        // A null next activity shows the empty Intent started nothing.
        assertEquals(null, shadow.getNextStartedActivity());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("miba://login")));
        assertEquals(LoginNativoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A cancelled native login keeps the screen; a finished profile completion ends it.
        home.findViewById(R.id.login_home_cuenta_miba_button_id).performClick();
        // A cancelled native login must not finish home.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        // An OK result under REQUEST_CODE_WELCOME_ACTIVITY, the profile-completion request,
        // finishes home with RESULT_OK.
        home.onActivityResult(LoginHomeActivity.REQUEST_CODE_WELCOME_ACTIVITY, Activity.RESULT_OK, new Intent());
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void launchWithDataOpensNativeLogin() {
        // The same data-carrying Intent given at launch rather than through newIntent also starts
        // native login, in this case for a result.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("miba://login"));
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class, launch).setup().get();
        assertEquals(LoginNativoActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
