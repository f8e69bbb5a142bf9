/*
 * Hands a rules result to a thread blocked on a CountDownLatch. Success stores the text in the
 * first slot of the shared array; either outcome releases the waiter through a single countDown.
 */
package org.brividex.android.activities;

import java.util.concurrent.CountDownLatch;

import app.config.AppUtils;

import app.handlers.ToastRunnable;

public class RulesLatchCallback implements ManageRulesActivity.RulesResultListener {

    public final ManageRulesActivity activity;
    public final String[] results;
    public final CountDownLatch latch;

    public RulesLatchCallback(ManageRulesActivity activity, String[] results, CountDownLatch latch) {
        this.activity = activity;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onSuccess(String result) {
        // Written before countDown, so a thread returning from await is guaranteed to see the
        // stored value.
        results[0] = result;
        latch.countDown();
    }

    @Override
    public void onError(String message) {
        latch.countDown();
        AppUtils.postDelayed(new ToastRunnable(this,message),0);
    }
}
