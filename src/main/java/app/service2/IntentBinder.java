/*
 * Accepts intents over a bind from within the same app. dispatchIntent refuses callers from any
 * other uid, queues a ProxyImportTask for the intent on the owning service's executor, and
 * attaches a SettingsDialogListener for the call to the task's completion source.
 */
package app.service2;

import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import app.concurrent.SimpleExecutor;
import app.tasks.PendingTaskSource;

public final class IntentBinder extends Binder {
    public final IntentHandler strategy;

    public IntentBinder(MessagingService.BinderHandler strategy) {
        this.strategy = strategy;
    }

    public final void dispatchIntent(BindConnection.Request call) {
        // Binder.getCallingUid is the uid behind the current transaction, so the check runs before
        // anything is queued.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            throw new SecurityException("Binding only allowed within app");
        }

        // Level 3 is Log.DEBUG, so this line is written only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "service received new intent via bind strategy");
        }

        Intent intent = call.intent;
        MessagingService service = ((MessagingService.BinderHandler) this.strategy).service;
        PendingTaskSource completionSource = new PendingTaskSource<>();
        ProxyImportTask task = new ProxyImportTask(service, intent, completionSource, 0);
        service.executor.execute(task);
        // Finish the bound call once the intent has been handled
        SimpleExecutor executor = new SimpleExecutor(1);
        SettingsDialogListener listener = new SettingsDialogListener(call);
        completionSource.task.addOnCompleteListener(executor, listener);
    }

    public interface IntentHandler {}
}
