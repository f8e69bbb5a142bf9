/*
 * Reports the result of downloading the VIP server list to an optional LoadListener on the UI
 * thread. When the main download fails, it retries once from the fallback base URL for this file.
 * The shared fallbackTried flag is set before the retry and cleared after any success, so each
 * update can use the fallback again.
 */
package app.config;

import android.text.TextUtils;

public final class VipServersCallback implements ConfigLoader.DownloadCallback {
    public final ConfigLoader.LoadListener listener;

    public VipServersCallback(ConfigLoader.LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            AppUtils.runOnUiThread(listener::onLoaded);
        }

        ConfigLoader.fallbackTried.put(ConfigLoader.getVipServersFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.error("failed to download servers_vip_v4.txt file from main server", e);
        // Passing this as the retry's callback sends a second failure back here, where the flag is
        // now set and the listener's onError runs instead.
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getVipServersFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getVipServersFile().getName())) {
            ConfigLoader.logger.warn("try load servers_vip_v4.txt file from fallback server");
            ConfigLoader.fallbackTried.put(ConfigLoader.getVipServersFile().getName(), true);
            ConfigLoader.downloadFile(ConfigLoader.getVipServersFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getVipServersFile().getName()) + "/servers_vip_v4.txt", this);
        } else {
            if (listener != null) {
                AppUtils.runOnUiThread(listener::onError);
            }
        }
    }
}
