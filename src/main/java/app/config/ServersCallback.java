/*
 * Reports the result of downloading the regular server list to an optional LoadListener on the UI
 * thread. When the main download fails, it retries once from the fallback base URL for this file.
 * The shared fallbackTried flag is set before the retry and cleared after any success.
 */
package app.config;

import android.text.TextUtils;

public final class ServersCallback implements ConfigLoader.DownloadCallback {
    public final ConfigLoader.LoadListener listener;

    public ServersCallback(ConfigLoader.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            AppUtils.runOnUiThread(listener::onLoaded);
        }

        // Clearing the flag lets a later failed update use the fallback server again.
        ConfigLoader.fallbackTried.put(ConfigLoader.getServersFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.error("failed to download servers_v4.txt file from main server", e);
        // Passing this as the retry's callback sends a second failure back here, where the set
        // flag routes it to onError.
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getServersFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getServersFile().getName())) {
            ConfigLoader.logger.warn("try load servers_v4.txt file from fallback server");
            ConfigLoader.fallbackTried.put(ConfigLoader.getServersFile().getName(), true);
            ConfigLoader.downloadFile(ConfigLoader.getServersFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getServersFile().getName()) + "/servers_v4.txt", this);
        } else {
            if (listener != null) {
                AppUtils.runOnUiThread(listener::onError);
            }
        }
    }
}
