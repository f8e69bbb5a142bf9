/*
 * Holds an activity, a kind and a result callback; run acts only for kind 3 and passes over every
 * other kind.
 */
package app.tasks;

import android.app.Activity;
import android.widget.Toast;

import org.brividex.android.R;

import app.config.AppUtils;
import ui.DialogHelper;

/**
 * Runs a document-picker callback step on the main thread. Kind 3: the export file has been
 * written (StringWriteTask): a toast, then onFinish (hide progress) and onCancel (write done).
 */
public final class CallbackTask implements Runnable {
    public final Activity activity;
    public final int kind;
    public final AppUtils.ActivityResultCallback callback;

    public CallbackTask(Activity activity, int kind, AppUtils.ActivityResultCallback callback) {
        this.activity = activity;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // The toast is shown before either callback step, so it appears even if one of
                // them throws.
                DialogHelper.success(activity, AppUtils.getString(R.string.success_export_file), Toast.LENGTH_SHORT).show();
                // onFinish always runs before onCancel, so the progress is gone by the time the
                // callback is told the write has ended.
                callback.onFinish();
                callback.onCancel();
                break;
            default:
                break;
        }
    }
}
