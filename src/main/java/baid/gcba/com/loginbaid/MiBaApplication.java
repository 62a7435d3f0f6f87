/*
 * Application class enabling multidex and initializing the Facebook SDK at startup.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

public class MiBaApplication extends MultiDexApplication {
    public void onCreate() {
        super.onCreate();

        // Required to start Facebook API.
        FacebookSdk.sdkInitialize(this);
    }

    public void attachBaseContext(Context base) {
        // Installed before super.attachBaseContext so classes in secondary dex files can be loaded
        // from the start.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
