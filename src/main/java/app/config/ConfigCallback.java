package app.config;

import android.text.TextUtils;

import org.brividex.android.activities.AboutActivity;

public final class ConfigCallback implements ConfigLoader.DownloadCallback {
    public final ConfigLoader.LoadListener listener;

    public ConfigCallback(AboutActivity.ServerConnectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        AppUtils.runOnUiThread(() -> listener.onLoaded());

        ConfigLoader.fallbackTried.put(ConfigLoader.getAppConfigFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.k("failed to download config_v4.txt file from main server", e);
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getAppConfigFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getAppConfigFile().getName())) {
            ConfigLoader.logger.z("try load config_v4.txt file from fallback server");
            ConfigLoader.downloadFile(ConfigLoader.getAppConfigFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getAppConfigFile().getName()) + "/config_v4.txt", this);
            ConfigLoader.fallbackTried.put(ConfigLoader.getAppConfigFile().getName(), true);
        }
        if (ConfigLoader.fallbackTried.get(ConfigLoader.getAppConfigFile().getName())) {
            if (listener != null) {
                AppUtils.runOnUiThread(listener::onError);
            }
        }
    }
}
