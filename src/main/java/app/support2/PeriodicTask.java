package app.support2;

import app.config.AppUtils;

public final class PeriodicTask {

    public final Runnable task;
    public final int intervalMs;
    public boolean running;

    // runs the task and reschedules itself until the flag is set
    public final Runnable pollingTask = new Runnable() {
        @Override
        public final void run() {
            // Setting running to true stops the loop. A callback that is already posted still
            // fires but does nothing.
            if (!running) {
                task.run();
                AppUtils.handler.postDelayed(this, intervalMs);
            }
        }
    };

    public PeriodicTask(Runnable t, int i) {
        task = t;
        intervalMs = i;
    }
}
