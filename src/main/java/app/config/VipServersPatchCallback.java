/*
 * Tracks the VIP server patch download with no listener: success clears the fallbackTried flag for
 * the patch file, and the first failure retries once from its fallback URL.
 */
package app.config;

import android.text.TextUtils;

public final class VipServersPatchCallback implements ConfigLoader.DownloadCallback {
    @Override
    public void onSuccess() {
        ConfigLoader.fallbackTried.put(ConfigLoader.getVipServersPatchFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.error("failed to download servers_vip_patches_v4.txt file from main server", e);
        // When no fallback URL is known or the retry has already happened, the failure is only
        // logged, so loadServers keeps whatever patch file already exists.
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getVipServersPatchFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getVipServersPatchFile().getName())) {
            ConfigLoader.logger.warn("try load servers_vip_patches_v4.txt file from fallback server");
            ConfigLoader.fallbackTried.put(ConfigLoader.getVipServersPatchFile().getName(), true);
            ConfigLoader.downloadFile(ConfigLoader.getVipServersPatchFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getVipServersPatchFile().getName()) + "/servers_vip_patches_v4.txt", this);
        }
    }
}
