/*
 * Continuation for a task whose result is an Integer code. When the platform check passes and the
 * code is 402, it dispatches the stored intent again and chains ResultContinuation on a
 * single-thread executor. Otherwise it returns the finished task unchanged.
 */
package app.service2;

import android.content.Context;
import android.content.Intent;

import app.concurrent.SimpleExecutor;
import app.platform.PlatformCheck;
import app.results.ResultContinuation;
import app.tasks.PendingTask;
import app.tasks.TaskContinuation;

public final class RetryOnAuthContinuation implements TaskContinuation {
    public final Context context;
    public final Intent intent;

    public RetryOnAuthContinuation(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final Object continueWith(PendingTask e) {
        // The result is cast and unboxed only after isSupported passes, and then a null or
        // non-Integer result throws.
        return PlatformCheck.isSupported() && ((Integer)e.getResult()) == 402 ? IntentDispatcher.dispatch(this.context, intent).continueWithTask(new SimpleExecutor(1), new ResultContinuation()) : e;
    }
}
