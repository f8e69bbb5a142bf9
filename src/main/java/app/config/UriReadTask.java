package app.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background task that reads everything at uri through the resolver into a string and posts an
 * ImportSuccessTask with it to the UI thread. A missing file posts only callback.onFinish. Any
 * other IOException is rethrown unchecked out of run, and no callback is posted.
 */
public final class UriReadTask implements Runnable {
  public final AppUtils.ActivityResultCallback callback;
  public final Activity activity;
  public final ContentResolver resolver;
  public final Uri uri;

  public UriReadTask(
      ContentResolver resolver,
      Uri uri,
      Activity activity,
      AppUtils.ActivityResultCallback callback) {
    this.resolver = resolver;
    this.uri = uri;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      var inputStream = resolver.openInputStream(uri);
      String content;
      // The opened stream is listed in the try-with-resources so it is closed even when a read
      // fails.
      try (inputStream; var baos = new ByteArrayOutputStream()) {
        byte[] b = new byte[2048];
        int length;
        while ((length = inputStream.read(b)) != -1) {
          baos.write(b, 0, length);
        }
        // The bytes are decoded with the platform default charset.
        content = baos.toString();
      }
      AppUtils.runOnUiThread(new ImportSuccessTask(activity, callback, content));
    } catch (FileNotFoundException e) {
      // A missing file is logged, and onFinish hides the progress that onStart showed.
      AppUtils.logger.error("file not found!?", e);
      AppUtils.runOnUiThread(callback::onFinish);
    } catch (IOException e) {
      // FileNotFoundException is a subclass of IOException, so its catch must come first to be
      // reached.
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast never fails, so the original IOException is thrown without a throws clause.
    throw (T) thrown;
  }
}
