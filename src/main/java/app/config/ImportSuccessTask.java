package app.config;

import android.app.Activity;
import android.widget.Toast;

import org.brividex.android.R;

import ui.DialogHelper;

public final class ImportSuccessTask implements Runnable {
  public final Activity activity;
  public final AppUtils.ActivityResultCallback callback;
  public final String content;

  public ImportSuccessTask(
      Activity activity, AppUtils.ActivityResultCallback callback, String content) {
    this.activity = activity;
    this.callback = callback;
    this.content = content;
  }

  @Override
  public void run() {
    // Runs on the main thread: shows a toast, calls onFinish, waits 100 ms, then passes content
    // to onResult.
    var msg = AppUtils.getFormattedString(R.string.success_import_file, 1);
    DialogHelper.success(activity, msg, Toast.LENGTH_SHORT).show();
    callback.onFinish();
    try {
      // add some delay
      Thread.sleep(100);
    } catch (InterruptedException e) {
      // An interrupt is only printed; onResult still runs.
      e.printStackTrace();
    }
    callback.onResult(content);
  }
}
