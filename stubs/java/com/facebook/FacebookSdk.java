// Stand-in for the Facebook Android SDK's FacebookSdk: only records that the SDK was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Login refuses to start before sdkInitialize, as the real SDK does. */
    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
