/*
 * Holds the active network info that both this class and NetworkChangeReceiver write.
 * refreshNetworkInfo creates the ConnectivityManager from the application context on first use,
 * then queries it.
 */
package app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.brividex.android.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkState {

  public static final Logger logger = LoggerFactory.getLogger(NetworkState.class);

  public static ConnectivityManager connectivityManager;
  /**
   * It is volatile so that a value written by one thread is seen by readers on other threads.
   */
  public static volatile NetworkInfo activeNetworkInfo;

  public static void refreshNetworkInfo(boolean force) {
    // Without force, a cached value is kept, and only a null value triggers a query.
    if (force || activeNetworkInfo == null) {
      try {
        if (connectivityManager == null) {
          connectivityManager = (ConnectivityManager) MainApplication.appContext.getSystemService(
              Context.CONNECTIVITY_SERVICE);
        }
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      } catch (Throwable ignored) {
      }
    }
  }
}
