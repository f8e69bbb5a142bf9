/*
 * Starts a logcat process for the logcat screen, storing it in the activity's logProcess, and runs
 * ServiceTask mode 1 on its own thread alongside it.
 */
package app.callbacks;

import java.io.IOException;

import app.tasks.ServiceTask;
import org.brividex.android.activities.LogcatActivity;

public final class LogcatReaderTask implements Runnable {
    public final LogcatActivity activity;

    public LogcatReaderTask(LogcatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.logProcess = Runtime.getRuntime()
                .exec(new String[]{"logcat"});
            Thread thread = new Thread(new ServiceTask(1, activity));
            thread.start();
            activity.logProcess.waitFor();
            // Joined after the process exits, so the finish log line comes only once both the
            // process and that thread are done.
            thread.join();
            LogcatActivity.log.info("logger finished");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // Interrupted by a screen that closed before its process started: end it here.
            if (activity.logProcess != null) activity.logProcess.destroy();
        }
    }
}
