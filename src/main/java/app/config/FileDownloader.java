package app.config;

import ac.g0_2;
import ac.h0_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileDownloader implements ac.g_2 {
    public final File file;
    public final String url;
    public final ConfigLoader.DownloadCallback callback;

    public FileDownloader(File file, String url, ConfigLoader.DownloadCallback callback) {
        this.url = url;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void a(IOException e) {
        ConfigLoader.logger.k("failed to download from: " + url, e);
        if (callback != null) callback.onFailure(e);
    }

    @Override
    public void b(g0_2 response) throws IOException {
        try (h0_2 body = response.B) {
            if (response.e()) {
                InputStream inputStream = body.f().t0();
                IoUtils.copyStreamToFile(file, inputStream);
                if (callback != null) callback.onSuccess();
            } else {
                ConfigLoader.logger.h("response not successful");
                if (callback != null) callback.onFailure(null);
            }
        }
    }
}
