/*
 * Lets a caller start an activity for a result and obtain an Activity.
 */
package baid.gcba.com.loginbaid.login;

import android.app.Activity;
import android.content.Intent;

public interface StartActivityDelegate {

    void startActivityForResult(Intent intent, int requestCode);

    Activity getActivityContext();
}
