/*
 * Listens for connectivity broadcasts and, once the active network is fully connected, starts an
 * IP request through ApiController and records the current SSID in a shared static field.
 */
package com.telvevan.retargetly.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvevan.retargetly.api.ApiController;
import com.telvevan.retargetly.utils.RetargetlyUtils;

public class NetworkBroadCastReceiver
  extends BroadcastReceiver
{
  /**
   * Shared static state holding the SSID read by the most recent getIp call; it stays empty until
   * getIp first runs.
   */
  public static String nWifi = "";
  
  public static void getIp(Context context, ApiController.ListenerSendInfo listener)
  {
    // The IP request is started before the SSID is read and stored.
    new ApiController().callIp(listener);
    nWifi = RetargetlyUtils.getCurrentSsid(context);
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return;
    }
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      return;
    }
    // Continues only when the state is exactly CONNECTED; CONNECTING and every other state return
    // early.
    if ((NetworkInfo.State.CONNECTING == networkInfo.getState()) || (NetworkInfo.State.CONNECTED != networkInfo.getState())) {
      return;
    }
    getIp(context, null);
  }
}
