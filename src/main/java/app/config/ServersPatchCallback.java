/*
 * Tracks the server patch download with no listener: success clears the fallbackTried flag for the
 * patch file, and the first failure retries once from its fallback URL.
 */
package app.config;

import android.text.TextUtils;

public final class ServersPatchCallback implements ConfigLoader.DownloadCallback {
    @Override
    public void onSuccess() {
        ConfigLoader.fallbackTried.put(ConfigLoader.getServersPatchFile().getName(), false);
    }

    @Override
    public void onFailure(Exception e) {
        ConfigLoader.logger.error("failed to download servers_patches_v4.txt file from main server", e);
        // When no fallback URL is known or the retry has already happened, the failure is only
        // logged, so the patch stays absent or stale.
        if (!TextUtils.isEmpty(ConfigLoader.fallbackUrls.get(ConfigLoader.getServersPatchFile().getName())) && !ConfigLoader.fallbackTried.get(ConfigLoader.getServersPatchFile().getName())) {
            ConfigLoader.logger.warn("try load servers_patches_v4.txt file from fallback server");
            ConfigLoader.fallbackTried.put(ConfigLoader.getServersPatchFile().getName(), true);
            ConfigLoader.downloadFile(ConfigLoader.getServersPatchFile(), ConfigLoader.fallbackUrls.get(ConfigLoader.getServersPatchFile().getName()) + "/servers_patches_v4.txt", this);
        }
    }
}
