package app.config;

import android.content.Intent;

import org.brividex.android.MainApplication;
import org.brividex.android.services.MainService;

import androidx.core.content.ContextCompat;
import app.support2.DnsResolver;

/**
 * When DNS resolution completes, starts MainService as a foreground service from the application
 * context.
 */
public final class ServiceStarter implements DnsResolver.DnsCallback {

  @Override
  public void onComplete() {
    ContextCompat.startForegroundService(
        MainApplication.appContext, new Intent(MainApplication.appContext, MainService.class));
  }
}
