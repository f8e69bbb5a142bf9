/*
 * Passes the result of an asynchronous ReLinker load to a CountDownLatch, so a waiting thread is
 * released on either outcome.
 */
package app.support2;

import java.util.concurrent.CountDownLatch;

import com.getkeepsafe.relinker.ReLinker;

import org.brividex.android.others.MainNative;

public final class LatchCallback implements ReLinker.LoadListener {
    public final CountDownLatch latch;

    public LatchCallback(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void success() {
        // The flag is set before the countdown, so a thread released by the latch sees it as true.
        MainNative.loaded = true;
        latch.countDown();
    }

    @Override
    public void failure(Throwable t) {
        MainNative.logger.error("failed to load native library", t);
        // Counting down on failure as well keeps a waiter from blocking forever.
        latch.countDown();
    }
}
