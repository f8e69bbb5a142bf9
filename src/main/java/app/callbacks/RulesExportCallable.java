/*
 * Turns the callback-style RulesExportTask into a blocking Callable. The task runs on a new thread
 * with a LatchResultCallback holding result and latch, and result[0] is read only after the latch
 * opens.
 */
package app.callbacks;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.brividex.android.activities.LatchResultCallback;
import org.brividex.android.activities.ManageRulesActivity;

/**
 * Supplies the custom rules export text for a file export: runs the export on its own thread and
 * waits for it. Returns null when the export failed (the callback shows the error).
 */
public final class RulesExportCallable implements Callable<String> {
    public final ManageRulesActivity activity;

    public RulesExportCallable(final ManageRulesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String call() throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new RulesExportTask(new LatchResultCallback(this.activity, result, latch))).start();
        // Blocks the caller until the latch reaches zero; an interrupt ends the wait with
        // InterruptedException instead of a result.
        latch.await();
        return result[0];
    }
}
