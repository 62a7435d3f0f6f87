package baid.gcba.com.loginbaid;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Launcher of the Cordova app. res/xml/config.xml gives its launch URL and names BAIdPlugin,
 * which the PluginManager creates and initialises.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
