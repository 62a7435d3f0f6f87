package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import baid.gcba.com.loginbaid.R;
import baid.gcba.com.loginbaid.SPManager;
import baid.gcba.com.loginbaid.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest extends ServerTestBase {

    @Test
    public void completedAccountLogsIn() throws Exception {
        String token = completedAccount("ana@example.com", "secreto1", "30123456");
        LoginNativoActivity activity = Robolectric.buildActivity(LoginNativoActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.login_nativo_email_editText_id)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.login_nativo_password_editText_id)).setText("secreto1");
        activity.findViewById(R.id.login_nativo_ingresar_button_id).performClick();
        waitUntil(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SPManager sp = new SPManager(activity);
        assertEquals(token, sp.loadUserAccessToken());
        assertEquals("Ana", sp.loadProfile().firstName);
        assertTrue(sp.getLoginIsNative());
        assertTrue(shadow.getResultIntent().getStringExtra("asd").contains("30123456"));
    }
}
