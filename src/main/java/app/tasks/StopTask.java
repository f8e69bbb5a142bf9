package app.tasks;

import android.content.SharedPreferences;

import app.config.AppPreferences;
import app.service2.SharedPreferencesQueue;
import app.vpn.message.ProxyStatusMessage;

import org.brividex.android.services.ProxyService;

public final class StopTask implements Runnable {
    public final int kind;
    public final Object target;

    public StopTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                QueryInterceptorDatabase database = (QueryInterceptorDatabase)this.target;
                throw null;
            case 1:
                SharedPreferencesQueue o = (SharedPreferencesQueue)this.target;
                // Holding the items lock keeps the collection from changing while it is serialised
                // and written.
                synchronized(o.items) {
                    SharedPreferences.Editor editor = o.preferences.edit();
                    String key = o.key;
                    // Every item, including the last one, is followed by the separator. For
                    // example, items a and b with "," give "a,b,". No items give "".
                    StringBuilder builder = new StringBuilder();
                    for (String item : o.items) {
                        builder.append(item);
                        builder.append(o.separator);
                    }
                    // commit writes synchronously on this thread while the lock is still held.
                    editor.putString(key, builder.toString()).commit();
                }

                return;
            default:
                ProxyService activity = (ProxyService)this.target;
                // This is the last shutdown step. The stored connection time and byte counters are
                // reset to 0 before the service stops itself.
                activity.running = false;
                activity.sendStatus(ProxyStatusMessage.Status.STOP_SUCCESS, null, false);
                AppPreferences.saveConnectionTime(0L);
                AppPreferences.saveLastRxBytes(0L);
                AppPreferences.saveLastTxBytes(0L);
                // true also removes the foreground notification.
                activity.stopForeground(true);
                activity.stopSelf();
                ProxyService.LOG.info("proxy stopped!");
        }

    }
}
