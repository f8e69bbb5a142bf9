package org.brividex.android.activities;

import android.os.Bundle;

import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.LogcatReaderTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logcat log viewer activity.
 */
public class LogcatActivity extends AbstractBaseActivity
{
    public static final Logger log = LoggerFactory.getLogger(LogcatActivity.class);

    /**
     * Log output text view.
     */
    public MaterialTextView logView;

    /**
     * Background logcat reader thread.
     */
    public Thread logThread;

    /**
     * Reference to a running logcat process.
     */
    public volatile Process logProcess;

    @Override
    public final String getScreenTitle()
    {
        return "Logcat";
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_logcat;
    }

    @Override
    public final int getToolbarMenuId()
    {
        return R.menu.logcat;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.logView = findViewById(R.id.logcat_text_view);
        this.logThread = new Thread(new LogcatReaderTask(this));
        this.logThread.start();
    }

    @Override
    public final void onDestroy()
    {
        // If the reader is blocked on the process output, interrupt alone does not wake it.
        // Destroying the process first lets the join below return.
        // Null while the reader has not started it yet; the interrupt below then makes it end it.
        if (this.logProcess != null) this.logProcess.destroy();
        this.logThread.interrupt();

        try {
            // Waits for the reader to end before the activity is torn down.
            this.logThread.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Clears the logcat buffer and restarts the reader when the reset item is selected.
     */
    @Override
    public final boolean handleMenuAction(int id)
    {
        try {
            if (id == R.id.logcat_reset) {
                this.logProcess.destroy();
                // Joining first means the old reader has exited, so it cannot append to logView
                // after the text is cleared.
                this.logThread.join();
                // "logcat -c" clears the log buffer. waitFor makes the new reader start only after
                // the clear, so old lines are not shown again.
                Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
                this.logView.setText(null);
                this.logThread = new Thread(new LogcatReaderTask(this));
                this.logThread.start();
                return true;
            }
        }
        catch (Throwable e) {
            // Checked exceptions such as InterruptedException or IOException propagate unwrapped,
            // and the return below is not reached.
            throw sneakyThrow(e);
        }
        return false;
    }

    /**
     * Rethrows any Throwable without declaring it. The cast to T is erased, so callers see the
     * original exception. The return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
