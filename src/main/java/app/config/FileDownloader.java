/*
 * Writes a successful HTTP response body to a file and forwards the outcome to a DownloadCallback.
 * A network error passes on the IOException, and a non-success status passes null. The callback
 * may be null, in which case the result is only logged.
 */
package app.config;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileDownloader implements Callback {
    public final File file;
    public final String url;
    public final ConfigLoader.DownloadCallback callback;

    public FileDownloader(File file, String url, ConfigLoader.DownloadCallback callback) {
        this.url = url;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ConfigLoader.logger.error("failed to download from: " + url, e);
        if (callback != null) callback.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Try-with-resources closes the body on every path, including a failed copy, which
        // releases the connection.
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful()) {
                InputStream inputStream = body.byteStream();
                // The callback fires only after the copy returns, so onSuccess means the file is
                // fully written.
                IoUtils.copyStreamToFile(file, inputStream);
                if (callback != null) callback.onSuccess();
            } else {
                ConfigLoader.logger.error("response not successful");
                if (callback != null) callback.onFailure(null);
            }
        }
    }
}
