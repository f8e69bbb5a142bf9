package app.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import app.tasks.CallbackTask;

/**
 * Background task that writes the text from contentSource to uri through the resolver. On success
 * it posts a CallbackTask built with 3 to the UI thread; on failure it posts callback.onFinish.
 */
public final class StringWriteTask implements Runnable {
  public final AppUtils.ActivityResultCallback callback;
  public final Callable<String> contentSource;
  public final Activity activity;
  public final ContentResolver resolver;
  public final Uri uri;

  public StringWriteTask(
      Callable<String> contentSource,
      ContentResolver resolver,
      Uri uri,
      Activity activity,
      AppUtils.ActivityResultCallback callback) {
    this.contentSource = contentSource;
    this.resolver = resolver;
    this.uri = uri;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    // With a null source nothing is written and no callback is posted at all.
    if (contentSource != null) {
      try {
        var content = contentSource.call();
        try (var os = resolver.openOutputStream(uri)) {
          // The bytes use the platform default charset.
          try (var inputStream = new ByteArrayInputStream(content.getBytes())) {
            byte[] b = new byte[2048];
            int length;
            while ((length = inputStream.read(b)) != -1) {
              os.write(b, 0, length);
            }
          }
        }
        // Posted only after both streams have closed, so success is not reported before the output
        // stream is closed.
        AppUtils.runOnUiThread(new CallbackTask(activity, 3, callback));
      } catch (Exception e) {
        // Any failure, including one thrown by contentSource, is logged, and onFinish hides the
        // progress that onStart showed.
        AppUtils.logger.error("failed to write", e);
        AppUtils.runOnUiThread(callback::onFinish);
      }
    }
  }
}
