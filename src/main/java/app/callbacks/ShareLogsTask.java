/*
 * Builds one text file from every name in CoreConfigBuilder.LOG_FILES: a header for each log,
 * followed by its contents when the file exists. The file is saved under files/shareable, then
 * DispatchTask kind 2 is posted with the file name.
 */
package app.callbacks;

import java.io.File;

import app.config.AppUtils;
import app.config.CoreConfigBuilder;
import app.config.IoUtils;
import app.tasks.DispatchTask;
import org.brividex.android.activities.AboutActivity;

/**
 * Gathers the log files into files/shareable/logs.txt, one section per log, then hands the file
 * name to DispatchTask on the UI thread, which shares it.
 */
public final class ShareLogsTask implements Runnable {
    public static final String FILE_NAME = "logs.txt";

    public final AboutActivity activity;

    public ShareLogsTask(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        StringBuilder content = new StringBuilder();
        for (Object name : CoreConfigBuilder.LOG_FILES) {
            File logFile = new File(activity.getFilesDir(), (String) name);
            content.append("===== ").append(name).append(" =====\n");
            // A missing log still gets its header and a blank line, so every name in LOG_FILES
            // appears in the output.
            if (logFile.exists()) {
                content.append(IoUtils.readFileAsString(logFile));
            }
            content.append('\n');
        }
        File shareDir = new File(activity.getFilesDir(), "shareable");
        // The directory is created before writing; if it already exists, it is left as is.
        shareDir.mkdirs();
        IoUtils.writeStringToFile(new File(shareDir, FILE_NAME), content.toString());
        AboutActivity.LOG.info("logs gathered for sharing");
        AppUtils.runOnUiThread(new DispatchTask(activity, 2, FILE_NAME));
    }
}
