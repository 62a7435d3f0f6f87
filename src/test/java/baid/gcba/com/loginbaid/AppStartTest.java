/*
 * Tests app start-up and Wi-Fi tracking under Robolectric. The first test launches MainActivity
 * and checks that the app's Application class ran, that the Facebook SDK and BAIdSdk are
 * initialised, and that Cordova's plugin manager created BAIdPlugin. The second fakes a Wi-Fi
 * connection, sends a connectivity broadcast and checks that NetworkBroadCastReceiver stored the
 * network name.
 */
package baid.gcba.com.loginbaid;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.telvevan.retargetly.receivers.NetworkBroadCastReceiver;

import cordova.plugin.gcba.baid.BAIdPlugin;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityCreatesAndInitialisesThePlugin() {
        ReflectionHelpers.setStaticField(BAIdSdk.class, "sdkInitialized", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MiBaApplication);
        assertTrue(FacebookSdk.isInitialized());

        // CordovaActivity keeps its web view in the appView field, which is read here by
        // reflection.
        CordovaWebView webView = ReflectionHelpers.getField(activity, "appView");
        assertTrue(webView.getPluginManager().getPlugin("BAIdPlugin") instanceof BAIdPlugin);
        assertTrue(BAIdSdk.isInitialized());
        assertEquals(activity.getString(R.string.facebook_app_name), BAIdSdk.getAppName());
    }

    @Test
    public void connectivityChangeStoresTheWifiName() {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Oficina");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, which must run before the receiver has
        // stored anything.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Oficina", NetworkBroadCastReceiver.nWifi);
    }
}
