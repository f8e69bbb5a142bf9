/*
 * Applies a result from background work on a later run, picked by mode. Mode 0 fills the log
 * template asset with the screen's log file name and the collected paragraphs, then loads the page
 * into the log web view. Every other mode passes a text message to the service notification of a
 * speed-meter runnable.
 */
package app.callbacks;

import app.config.IoUtils;
import org.brividex.android.activities.FileLogActivity;
import org.brividex.android.services.MainService;

public final class DeferredUiTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;

    public DeferredUiTask(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FileLogActivity activity = (FileLogActivity) target;
                StringBuilder logBuilder = (StringBuilder) payload;
                String data = logBuilder.toString();
                String page = IoUtils.readAssetAsString("log_template.html")
                    .replace("${title}", activity.logFileName)
                    .replace("${content}", data);
                // The MIME type and the encoding both name UTF-8, so non-ASCII log lines decode
                // correctly.
                activity.logWebView.loadDataWithBaseURL(null, page, "text/html; charset=utf-8", "UTF-8", null);
                FileLogActivity.log.info("logs loaded into webview");
                break;
            default:
                MainService.SpeedMeterRunnable runnable = (MainService.SpeedMeterRunnable) target;
                String message = (String) payload;
                runnable.service.updateNotification(message);
                break;
        }
    }
}
