/*
 * On each broadcast, refreshes the shared NetworkState.activeNetworkInfo, ignoring any failure,
 * including a still-null connectivity manager.
 */
package app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      NetworkState.activeNetworkInfo = NetworkState.connectivityManager.getActiveNetworkInfo();
    } catch (Throwable ignored) {

    }
  }
}
