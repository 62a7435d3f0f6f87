// Stand-in for the Retargetly ad network's ApiController: no ad network is contacted, the IP
// request is only logged.
package com.telvevan.retargetly.api;

import android.util.Log;

public class ApiController {
    private static final String TAG = "ApiController";

    public interface ListenerSendInfo {
        /** Called once the request is done; info is null when nothing was sent. */
        void onSendInfo(String info);
    }

    public void callIp(ListenerSendInfo listener) {
        Log.d(TAG, "callIp: ad network not available, nothing sent");
        if (listener != null) {
            listener.onSendInfo(null);
        }
    }
}
