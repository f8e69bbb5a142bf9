/*
 * Turns an asynchronous rules result into something a thread can wait on. On success the JSON goes
 * into result[0] and the latch is released. On error the latch is released with result[0] left as
 * it was, and an error message is posted to the UI thread.
 */
package org.brividex.android.activities;

import java.util.concurrent.CountDownLatch;

import app.config.AppUtils;

import app.tasks.ErrorMessageRunnable;

public final class LatchResultCallback implements ManageRulesActivity.RulesResultListener
{
    public final ManageRulesActivity activity;
    public final String[] result;
    public final CountDownLatch latch;

    public LatchResultCallback(ManageRulesActivity activity, String[] result, CountDownLatch latch)
    {
        this.activity = activity;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void onSuccess(String rulesJson)
    {
        this.result[0] = rulesJson;
        this.latch.countDown();
    }

    @Override
    public void onError(String message)
    {
        this.latch.countDown();
        AppUtils.runOnUiThread(new ErrorMessageRunnable(this, 1, message));
    }
}
