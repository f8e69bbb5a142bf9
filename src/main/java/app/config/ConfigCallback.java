/*
 * Reports the result of downloading the app config file to an optional LoadListener on the UI
 * thread. When the main download fails, it retries once from the fallback base URL stored for this
 * file name. The shared fallbackTried flag for the file is set before that retry and cleared after
 * any success.
 */
package app.config;

import android.text.TextUtils;

public final class ConfigCallback implements ConfigLoader.DownloadCallback {
    public final ConfigLoader.LoadListener listener;

    public ConfigCallback(ConfigLoader.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        if (listener != null) AppUtils.runOnUiThread(() -> listener.onLoaded());

        // Clearing the flag lets a later failed update try the fallback server again.
        ConfigLoader.fallbackTried.put(ConfigLoader.getAppConfigFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.error("failed to download config_v4.txt file from main server", e);
        // The fallback is used only when a URL is known for this file and no fallback attempt has
        // been made. Passing this as the callback routes the retry's result back here, so a second
        // failure reaches the error branch.
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getAppConfigFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getAppConfigFile().getName())) {
            ConfigLoader.logger.warn("try load config_v4.txt file from fallback server");
            ConfigLoader.fallbackTried.put(ConfigLoader.getAppConfigFile().getName(), true);
            ConfigLoader.downloadFile(ConfigLoader.getAppConfigFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getAppConfigFile().getName()) + "/config_v4.txt", this);
        } else {
            if (listener != null) {
                AppUtils.runOnUiThread(listener::onError);
            }
        }
    }
}
