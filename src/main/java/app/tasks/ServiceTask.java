/*
 * Runnable whose kind selects one of four jobs. Kind 1 streams a LogcatActivity's logProcess
 * output to the UI thread line by line. Kind 2 dismisses a proxy list's loading state and
 * refreshes its adapter from saved proxies, and kind 3 fires a DNS callback. Any other kind shuts
 * a ProxyService down: it schedules a disconnecting notice, reports DISCONNECTING, stops and joins
 * the native proxy and DNS threads, and deletes legacy files. It then posts a StopTask that
 * completes the stop 3000 ms later.
 */
package app.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.common.PostTask;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import app.support2.DnsResolver;
import app.vpn.message.ProxyStatusMessage;
import constants.IntentCodes;

import org.brividex.android.activities.LogcatActivity;
import org.brividex.android.activities.ProxyListActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.ProxyService;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 1:
				// Dumping process...
				final LogcatActivity activity = (LogcatActivity)this.target;
				// try-with-resources closes the reader, and with it the process stream, when the
				// loop ends or an IOException occurs.
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.logProcess.getInputStream()))) {
					String line;
					// Thread.interrupted() clears the flag and ends the loop between reads, but a
					// readLine that is already blocked does not return because of an interrupt.
					while (!Thread.interrupted() && (line = reader.readLine()) != null) {
						// Each line goes to the UI thread as its own PostTask, because the
						// activity's views may only be touched there.
						AppUtils.runOnUiThread(new PostTask(activity, 1, line));
					}
				} catch (IOException ignored) {
				}
                    
                break;
                
            case 2:
            	ProxyListActivity proxyListActivity = (ProxyListActivity) this.target;
		        proxyListActivity.dismissLoading();
		        ProxyListActivity.ProxyAdapter.updateProxies(proxyListActivity.adapter, AppPreferences.getUpstreamProxyList());
		        break;
		        
            case 3:
                ((DnsResolver.DnsCallback)this.target).onComplete();
                break;
            default:
            	ProxyService service = (ProxyService) this.target;
                // The notice runs 300 ms later, so the DISCONNECTING status below is sent first.
                AppUtils.postDelayed(new DisconnectingNoticeTask(service.notificationBuilder, service.notificationManager, IntentCodes.PROXY_NOTIFICATION_ID), 300L);
                service.sendStatus(ProxyStatusMessage.ProxyStatus.DISCONNECTING, "", false);

                // stopLeaf is only called while the service reports leaf as running; its boolean
                // result is just logged.
                if (service.leafRunning) {
                    boolean result = MainNative.stopLeaf();
                    ProxyService.LOGGER.debug("is leaf in proxy stopped? {}", result);
                }

                if (service.leafThread != null) {
                    try {
                        // Waits at most 1000 ms. The reference is cleared afterwards even if the
                        // thread is still alive, and the two joins can block this branch for about
                        // 2 s in total.
                        service.leafThread.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                service.leafThread = null;

                if (service.dnsRunning) {
                    boolean result = MainNative.stopDoh();
                    ProxyService.LOGGER.debug("is doh stopped in proxy? {}", result);
                }

                if (service.dnsThread != null) {
                    try {
                        service.dnsThread.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                service.dnsThread = null;

                CoreConfigBuilder.deleteLegacyFiles();
                // This branch does not stop the service itself; StopTask kind 2 finishes the
                // teardown after 3000 ms.
                AppUtils.postDelayed(new StopTask(2, service), 3000L);

        }

    }
}
