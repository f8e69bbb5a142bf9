package app.support2;

import app.config.AppUtils;

public final class PeriodicTask {

    public final Runnable task;
    public final int intervalMs;
    public boolean stopped;

    // runs the task and reschedules itself until the flag is set
    public final Runnable pollingTask = new Runnable() {
        @Override
        public final void run() {
            // Setting stopped to true stops the loop. A callback that is already posted still
            // fires but does nothing.
            if (!stopped) {
                task.run();
                AppUtils.handler.postDelayed(this, intervalMs);
            }
        }
    };

    public PeriodicTask(Runnable runnable, int interval) {
        task = runnable;
        intervalMs = interval;
    }
}
