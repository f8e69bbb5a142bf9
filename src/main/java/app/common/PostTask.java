/*
 * Appends argument plus a newline to the logView of the LogcatActivity held in target. Any other
 * target type fails the cast.
 */
package app.common;

import org.brividex.android.activities.LogcatActivity;

/**
 * Runs on the UI thread. Kind 1: appends one logcat line to the LogcatActivity's view.
 */
public final class PostTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public PostTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        LogcatActivity activity = (LogcatActivity) target;
        activity.logView.append(argument + "\n");
    }
}
