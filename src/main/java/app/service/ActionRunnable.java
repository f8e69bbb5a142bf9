/*
 * Runs one of three actions on run(), chosen by type. Type 1 closes a rules screen's progress and
 * shows a parse-failure error. Type 2 takes a MainService down in a fixed order: speed meter,
 * disconnecting notice, status broadcast, network callback release, leaf, DoH, protector server
 * and legacy files, and then schedules a finishing task. Any other type calls onError on a
 * ConfigLoader.LoadListener.
 */
package app.service;

import android.net.LocalServerSocket;
import android.os.Build;
import android.widget.Toast;

import ui.DialogHelper;
import app.support2.ProtectorServer;
import app.tasks.DisconnectingNoticeTask;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import app.config.CoreConfigBuilder;
import app.vpn.message.VpnStatusMessage;
import constants.IntentCodes;

import java.io.IOException;

import org.brividex.android.R;
import org.brividex.android.activities.ManageRulesActivity;
import org.brividex.android.others.MainNative;
import org.brividex.android.services.MainService;

/**
 * Runs one of several unrelated actions, chosen by type; object must be the type that case casts
 * to, or the cast throws ClassCastException.
 */
public final class ActionRunnable implements Runnable {
    public final int type;
    public final Object object;

    public ActionRunnable(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public final void run() {
        // Only 1 and 2 have their own branches, so every other value, including 0 or a negative,
        // falls to the listener's onError.
        switch (this.type) {
            case 1:
                ManageRulesActivity manageRulesActivity = (ManageRulesActivity) this.object;
                manageRulesActivity.hideProgress();
                DialogHelper.error(manageRulesActivity, AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
                return;
            case 2:
                // Stop the running VPN components and release their threads
                MainService mainService = (MainService) this.object;
                if (AppPreferences.prefs.getBoolean("notification_speed_meter_preference", false)) {
                    mainService.stopSpeedMeter();
                }
                // The notice goes through postDelayed with 300, but the DISCONNECTING broadcast on
                // the next line is sent at once.
                AppUtils.postDelayed(new DisconnectingNoticeTask(mainService.notificationBuilder, mainService.notificationManager, IntentCodes.VPN_NOTIFICATION_ID), 300);
                mainService.broadcastStatus(VpnStatusMessage.VpnStatus.DISCONNECTING, "", false);
                // The callback release runs only on API 22 (LOLLIPOP_MR1) and above, through
                // AppUtils.execute rather than inline.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    AppUtils.execute(new NetworkCallbackReleaseTask(mainService));
                }
                // Leaf is stopped only while it runs; otherwise the call is
                // skipped.
                if (mainService.leafRunning) {
                    boolean stopLeaf = MainNative.stopLeaf();
                    MainService.LOG.debug("is leaf stopped in vpn? {}", stopLeaf);
                }
                if (mainService.leafThread != null) {
                    try {
                        // The wait is capped at 1000, so a thread that does not end in time does
                        // not hold up the rest of the teardown.
                        mainService.leafThread.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The field is cleared even when the join timed out or was interrupted.
                mainService.leafThread = null;
                // DoH is stopped only while it runs.
                if (mainService.dnsRunning) {
                    boolean stopDoh = MainNative.stopDoh();
                    MainService.LOG.debug("is doh stopped in vpn? {}", stopDoh);
                }
                if (mainService.dnsThread != null) {
                    try {
                        mainService.dnsThread.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // As with the leaf thread, the field is cleared whether or not the join finished.
                mainService.dnsThread = null;
                if (mainService.protectorServer != null) {
                    ProtectorServer protectorServer = mainService.protectorServer;
                    try {
                        LocalServerSocket localServerSocket = protectorServer.socketServer;
                        if (localServerSocket != null) {
                            localServerSocket.close();
                            // This is reached only when close returns normally; if it throws, the
                            // socket field keeps its value but the shutdown steps below still run.
                            protectorServer.socketServer = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    protectorServer.interrupt();
                    protectorServer.workers.shutdown();
                    ProtectorServer.LOG.info("must shutdown protector");
                    try {
                        MainService.LOG.info("is blocking here?");
                        // The join is capped at 1000 like the other threads, and an interrupt here
                        // is only printed, so the teardown continues.
                        mainService.protectorServer.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This is cleared even when there was no server, which leaves the field null at
                // the end in every path.
                mainService.protectorServer = null;
                CoreConfigBuilder.deleteLegacyFiles();
                // The finishing task is scheduled with 3000, after the disconnecting notice's 300,
                // so the notice is posted first.
                AppUtils.postDelayed(new VpnStopFinishTask(mainService), 3000);
                return;
            default:
                ((ConfigLoader.LoadListener) this.object).onError();
                return;
        }
    }
}
