/*
 * Loads encrypted JSON configuration and server lists from files downloaded into the app's files
 * directory. When a file is missing, empty or fails to decrypt, it falls back to bundled assets.
 * downloadFile fetches a URL asynchronously and hands the outcome to a DownloadCallback, and the
 * update methods pair each local file with its remote path and callback. loadAppConfig fills the
 * static fallbackUrls from the config, and fallbackTried records per file name whether a fallback
 * retry is underway. Fallback retries therefore need loadAppConfig to have run first.
 */
package app.config;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import constants.IntentCodes;
import app.model.AppConfig;
import app.model.ConfigModel;
import app.model.DecryptedModel;
import app.model.ServerModel;
import app.support2.VersionFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import lombok.SneakyThrows;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import org.brividex.android.MainApplication;
import org.brividex.android.others.MainNative;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigLoader {
    /**
     * Shared with the callback classes, which log through it instead of their own loggers.
     */
    public static final Logger logger = LoggerFactory.getLogger(ConfigLoader.class);
    /**
     * The callbacks deliver both methods through AppUtils.runOnUiThread, so implementations may
     * touch UI state.
     */
    public interface LoadListener { void onLoaded(); void onError(); }

    /**
     * Invoked from FileDownloader on the HTTP client's callback thread; onFailure receives null
     * when the server answered with a non-success status.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onFailure(Exception e);
    }

    /**
     * One client serves every download, so all of them share its connection pool and dispatcher.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Budget for checkCaCert: each call decrements before checking, so from 10 the tenth call sees
     * 0 and returns, letting nine calls proceed.
     */
    public static final AtomicInteger retryCounter = new AtomicInteger(10);
    /**
     * Filled by loadAppConfig; keys are local file names such as those from the getters below, and
     * values are base URLs to which each callback appends its remote path.
     */
    public static final HashMap<String, String> fallbackUrls = new HashMap<>();
    /**
     * Seeded with false for every known file so the callbacks' get() calls have a value to unbox.
     * The initializer calls the file getters, which read MainApplication.appContext, so this class
     * must not be initialized before that context is set.
     */
    public static final HashMap<String, Boolean> fallbackTried = new HashMap<String, Boolean>() {{
        put(getChecksumFile().getName(), false);
        put(getCaCertFile().getName(), false);
        put(getServersFile().getName(), false);
        put(getVipServersFile().getName(), false);
        put(getAppConfigFile().getName(), false);
        put(getServersPatchFile().getName(), false);
        put(getVipServersPatchFile().getName(), false);
    }};

    /**
     * Returns the data object of the decrypted envelope, read from the bundled asset when
     * forceFallback is set or the file is absent or empty, otherwise from the file. If the
     * downloaded file fails to decrypt, it logs an event and retries with forceFallback true. A
     * failed asset decryption logs and returns null, so null means the bundled copy is unreadable
     * too.
     */
    public static JsonObject readConfigFile(File file, String assetName, boolean forceFallback) {
        DecryptedModel decrypted;
        // Example: a file of length 0 goes straight to the asset branch without any decryption
        // attempt on it.
        if (forceFallback || !file.exists() || file.length() <= 0) {
            String encData = IoUtils.readAssetAsString(assetName);
            String jsonStr = MainNative.decrypt(encData, "YOUR_DECRYPTION_KEY", "YOUR_DECRYPTION_IV");
            // The native decrypt output is itself JSON, parsed into an envelope carrying a success
            // flag, error details and the payload.
            decrypted = MainApplication.jsonMapper.fromJson(jsonStr, DecryptedModel.class);
            if (!decrypted.isSuccess()) {
                logger.warn("failed to decrypt fallback data, error message: {}", decrypted.getErrorMessage());
                HashMap<String, String> params = new HashMap<>();
                params.put("error_message", decrypted.getErrorMessage());
                // Optional fields are added only when non-empty, so the event carries just what
                // the decrypter reported.
                if (!TextUtils.isEmpty(decrypted.getErrorRaw())) params.put("error_raw", decrypted.getErrorRaw());
                if (!TextUtils.isEmpty(decrypted.getSignature())) params.put("signature", decrypted.getSignature());
                MainApplication.logFirebaseEvent("fallback_decryption_failed", params);
                return null;
            }
            logger.info("get decrypted data from fallback file");
        } else {
            String encData = IoUtils.readFileAsString(file);
            String jsonStr = MainNative.decrypt(encData, "YOUR_DECRYPTION_KEY", "YOUR_DECRYPTION_IV");
            decrypted = MainApplication.jsonMapper.fromJson(jsonStr, DecryptedModel.class);
            if (!decrypted.isSuccess()) {
                logger.warn("failed to decrypt data, error message: {}", decrypted.getErrorMessage());
                HashMap<String, String> params = new HashMap<>();
                params.put("error_message", decrypted.getErrorMessage());
                if (!TextUtils.isEmpty(decrypted.getErrorRaw())) params.put("error_raw", decrypted.getErrorRaw());
                if (!TextUtils.isEmpty(decrypted.getSignature())) params.put("signature", decrypted.getSignature());
                MainApplication.logFirebaseEvent("decryption_failed", params);
                // Load from fallback data as backup
                return readConfigFile(file, assetName, true);
            }
            logger.info("get decrypted data from network file");
        }
        return decrypted.getData();
    }

    /**
     * Returns at once; FileDownloader later writes the body to saveFile and then calls back, so
     * callers must not read the file right after this call.
     */
    public static void downloadFile(File saveFile, String url, DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new FileDownloader(saveFile, url, callback));
    }

    /**
     * Each getter builds a new File in the app's private files directory, and its getName() is the
     * key used in fallbackUrls and fallbackTried.
     */
    public static File getCaCertFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_ca_cert.pem");
    }

    public static File getAppConfigFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_app_config.txt");
    }

    public static File getServersFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_servers.txt");
    }

    public static File getServersPatchFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_servers_patch.txt");
    }

    public static File getVipServersFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_servers_vip.txt");
    }

    public static File getVipServersPatchFile() {
        return new File(MainApplication.appContext.getFilesDir(), "loaded_servers_vip_patch.txt");
    }

    /**
     * Builds a map from country key to server list for the regular or VIP set, applying the
     * optional patch file through VersionFilter.applyOverrides. Disabled configs and those
     * excluded by the multiplexing preferences are dropped. Servers left with no configs and
     * countries left with no servers are omitted. SneakyThrows lets org.json's checked exceptions
     * escape undeclared.
     */
    @SneakyThrows
    public static HashMap<String, List<ServerModel>> loadServers(boolean isVip) {
        File dataFile = isVip ? getVipServersFile() : getServersFile();
        String assetName = isVip ? "fallback/servers_vip.txt" : "fallback/servers.txt";
        File dataPatchFile = isVip ? getVipServersPatchFile() : getServersPatchFile();
        String assetPatchName = isVip ? "fallback/servers_vip_patches.txt" : "fallback/servers_patches.txt";

        JsonObject data = readConfigFile(dataFile, assetName, false);

        JSONObject serversJson;
        // Patches apply only when a downloaded patch file exists; the bundled patch asset is read
        // only when that file fails to decrypt.
        if (!dataPatchFile.exists() || dataPatchFile.length() <= 0) {
            logger.info("no patch file find, oops!");
            // The Gson tree is reserialized so org.json can iterate country keys and their arrays.
            serversJson = new JSONObject(MainApplication.jsonMapper.toJson(data));
        } else {
            logger.info("patch file find, so use it!");
            JsonObject patch = readConfigFile(dataPatchFile, assetPatchName, false);
            // The patch document is expected to hold its rules under a patches array.
            serversJson = new JSONObject(VersionFilter.applyOverrides(data, (JsonArray) patch.get("patches")));
        }
        HashMap<String, List<ServerModel>> result = new HashMap<>();
        Iterator<String> keys = serversJson.keys();
        while (keys.hasNext()) {
            String country = keys.next();

            List<ServerModel> serverList = new ArrayList<>();
            JSONArray serversArray = serversJson.getJSONArray(country);
            for (int i = 0; i < serversArray.length(); i++) {
                ServerModel server = MainApplication.jsonMapper.fromJson(serversArray.getJSONObject(i).toString(), ServerModel.class);
                // An explicit iterator lets configs be removed from the server's list in place
                // while walking it.
                Iterator<ConfigModel> configIter = server.getConfigs().iterator();
                while (configIter.hasNext()) {
                    ConfigModel config = configIter.next();
                    if (!config.isEnabled()) {
                        configIter.remove();
                        continue;
                    }
                    if (AppPreferences.prefs.getBoolean("use_multiplexing_preference", false)) {
                        if (AppPreferences.prefs.getBoolean("only_multiplexing_preference", false) && !config.getEndpoint().startsWith("amux://") && !config.getEndpoint().startsWith("quic://")) {
                            logger.info("remove non amux/quic protocol");
                            configIter.remove();
                        }
                    } else if (config.getEndpoint().startsWith("amux://") || config.getEndpoint().startsWith("quic://")) {
                        logger.info("remove amux/quic protocol");
                        configIter.remove();
                    }
                }
                // Servers with no usable config are left out, so callers never get a server they
                // cannot connect with.
                if (!server.getConfigs().isEmpty()) serverList.add(server);
            }
            if (!serverList.isEmpty()) result.put(country, serverList);
        }
        return result;
    }

    /**
     * Temporary: each CA check downloads it fresh and deletes it after comparing.
     */
    public static File getChecksumFile() {
        return new File(MainApplication.appContext.getFilesDir(), "temp_checksum.md5");
    }

    /**
     * Both downloads start together and run independently. Only the main list's callback reports
     * to the listener, so onLoaded can arrive before the patch file is written.
     */
    public static void updateServers(String url, LoadListener listener) {
        downloadFile(getServersFile(), url + "/servers_v4.txt", new ServersCallback(listener));
        downloadFile(getServersPatchFile(), url + "/servers_patches_v4.txt", new ServersPatchCallback());
    }

    /**
     * Same pairing as updateServers but for the VIP files and remote paths.
     */
    public static void updateVipServers(String url, LoadListener listener) {
        downloadFile(getVipServersFile(), url + "/servers_vip_v4.txt", new VipServersCallback(listener));
        downloadFile(getVipServersPatchFile(), url + "/servers_vip_patches_v4.txt", new VipServersPatchCallback());
    }

    /**
     * The listener hears only about this one file; loadAppConfig must be called afterwards to read
     * it.
     */
    public static void updateConfig(String url, LoadListener listener) {
        downloadFile(getAppConfigFile(), url + "/config_v4.txt", new ConfigCallback(listener));
    }

    /**
     * Makes sure the CA cert exists and matches the server's MD5. If the cert is missing, it
     * downloads it and recurses; if present, it downloads the checksum and compares. On a mismatch
     * it deletes the cert and recurses to fetch a new one. Each recursion happens inside a
     * download callback, so the steps run asynchronously, and retryCounter caps the total.
     */
    public static void checkCaCert() {
        if (retryCounter.decrementAndGet() <= 0) {
            logger.info("wow, i don't allow a fucking loop");
            return;
        }
        if (getCaCertFile().exists()) {
            downloadFile(getChecksumFile(), IntentCodes.getMainServerUrl() + "/cacert.pem.md5", new DownloadCallback() {

                @Override
                public void onSuccess() {
                    // The native check receives the cert's path and the checksum file's text.
                    boolean result = MainNative.checkMd5(ConfigLoader.getCaCertFile().getAbsolutePath(), IoUtils.readFileAsString(ConfigLoader.getChecksumFile()));
                    if (!result) {
                        result = ConfigLoader.getCaCertFile().delete();
                        ConfigLoader.logger.debug("try delete old cafile and download new one: {}", result);

                        // After the delete, the recursive call takes the missing-file branch and
                        // downloads a new cert.
                        checkCaCert();
                    } else {
                        ConfigLoader.logger.info("cafile is up to date");
                        // Initialization is marked done here only after the checksum matches.
                        MainApplication.initialized = true;
                    }
                    // The temp checksum is removed on both outcomes, so no stale value survives to
                    // the next check.
                    if (ConfigLoader.getChecksumFile().exists()) {
                        result = ConfigLoader.getChecksumFile().delete();
                        ConfigLoader.logger.info("is old checksum temp file deleted? {}", result);
                    }
                    fallbackTried.put(ConfigLoader.getChecksumFile().getName(), false);
                }

                @Override
                public void onFailure(Exception e) {
                    logger.error("failed to download cacert.pem.md5 file from main server", e);
                    // After a failed fallback the check ends silently; initialized stays unchanged
                    // and nothing is reported.
                    if (!TextUtils.isEmpty(fallbackUrls.get(ConfigLoader.getChecksumFile().getName())) && !fallbackTried.get(ConfigLoader.getChecksumFile().getName())) {
                        logger.warn("try load cacert.pem.md5 file from fallback server");
                        fallbackTried.put(ConfigLoader.getChecksumFile().getName(), true);
                        downloadFile(ConfigLoader.getChecksumFile(), fallbackUrls.get(ConfigLoader.getChecksumFile().getName()) + "/cacert.pem.md5", this);
                    }
                }
            });
        } else {
            downloadFile(getCaCertFile(), IntentCodes.getMainServerUrl() + "/cacert.pem", new DownloadCallback() {

                @Override
                public void onSuccess() {
                    logger.info("cafile loaded, let's try to checksum");

                    // The recursive call now finds the file and verifies it against the checksum.
                    fallbackTried.put(ConfigLoader.getCaCertFile().getName(), false);
                    checkCaCert();
                }

                @Override
                public void onFailure(Exception e) {
                    logger.error("failed to download cacert.pem file from main server", e);
                    if (!TextUtils.isEmpty(fallbackUrls.get(ConfigLoader.getCaCertFile().getName())) && !fallbackTried.get(ConfigLoader.getCaCertFile().getName())) {
                        logger.warn("try load cacert.pem file from fallback server");
                        fallbackTried.put(ConfigLoader.getCaCertFile().getName(), true);
                        downloadFile(ConfigLoader.getCaCertFile(), fallbackUrls.get(ConfigLoader.getCaCertFile().getName()) + "/cacert.pem", this);
                    }
                }
            });
        }
    }

    /**
     * Reads the app config, merges version-gated patches into it, moves fallback_urls into the
     * static map, then maps the rest to AppConfig and settles the ad flags.
     */
    public static AppConfig loadAppConfig() {
        File dataFile = getAppConfigFile();
        String assetName = "fallback/config.txt";

        JsonObject data = readConfigFile(dataFile, assetName, false);

        // Patches are removed after processing, so they never reach the AppConfig mapping.
        if (data.has("patches")) {
            JsonArray patches = (JsonArray) data.get("patches");
            for (JsonElement patchElement : patches) {
                JsonObject patch = patchElement.getAsJsonObject();
                JsonArray versions = (JsonArray) patch.get("versions");
                JsonObject overrides = (JsonObject) patch.get("overrides");

                // a patch applies only if every version rule holds for version 4416; unknown rule types are ignored
                boolean shouldApply = true;
                for (JsonElement versionElement : versions) {
                    JsonObject version = versionElement.getAsJsonObject();
                    String type = version.get("type").getAsString();
                    int value = version.get("value").getAsInt();

                    // Example: rules gt 4400 and lt 4500 both hold, so the patch applies; a single
                    // eq 4400 rule fails it.
                    switch (type) {
                        case "eq":
                            shouldApply &= (4416 == value);
                            break;
                        case "gt":
                            shouldApply &= (4416 > value);
                            break;
                        case "lt":
                            shouldApply &= (4416 < value);
                            break;
                    }
                }

                if (shouldApply) {
                    // Patches merge in array order, so a later one wins on scalar keys and appends
                    // after an earlier one in arrays.
                    mergePatch(overrides, data);
                }
            }
            data.remove("patches");
        }

        // Existing entries with the same file name are overwritten. The key is then removed so
        // AppConfig does not see it.
        JsonObject fallbacks = (JsonObject) data.get("fallback_urls");
        for (Map.Entry<String, JsonElement> entry : fallbacks.entrySet()) {
            fallbackUrls.put(entry.getKey(), entry.getValue().getAsString());
        }
        data.remove("fallback_urls");

        Gson gson = MainApplication.jsonMapper;
        AppConfig config = gson.fromJson(data, AppConfig.class);

        // Each ad kind stays enabled only when both the global ads flag and its own flag are true.
        // Example: global false and banner true leave the banner false.
        config.getAdsSettings().getMainInterstitialAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getMainInterstitialAd().isEnabled());
        config.getAdsSettings().getMainBannerAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getMainBannerAd().isEnabled());
        config.getAdsSettings().getMainRewardedAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getMainRewardedAd().isEnabled());

        // For subscribers, disable() turns off the global ads settings after the per-kind flags
        // are set.
        if (config.getAdsSettings().isEnabled() && MainApplication.hasSubscription) {
            config.getAdsSettings().disable();
        }

        return config;
    }

    /**
     * Merges sourceObj into targetObj in place: nested objects merge key by key, arrays are
     * appended, other values replace, and absent keys are added. Example: source {a:{b:2},l:[3]}
     * into {a:{b:1,c:0},l:[1]} gives {a:{b:2,c:0},l:[1,3]}. A source object meeting a non-object,
     * or a source array meeting a non-array, throws IllegalStateException.
     */
    public static void mergePatch(JsonObject sourceObj, JsonObject targetObj) {
        for (Map.Entry<String, JsonElement> entry : sourceObj.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            if (targetObj.has(key)) {
                if (value instanceof JsonObject) {
                    mergePatch(value.getAsJsonObject(), targetObj.get(key).getAsJsonObject());
                } else if (value instanceof JsonArray) {
                    JsonElement targetValue = targetObj.get(key);
                    if (!(targetValue instanceof JsonArray)) {
                        throw new IllegalStateException("Not a JSON Array: " + targetValue);
                    }
                    JsonArray targetArray = (JsonArray) targetValue;
                    JsonArray sourceArray = (JsonArray) value;
                    targetArray.addAll(sourceArray);
                } else {
                    targetObj.add(key, value);
                }
            } else {
                // A key missing from the target takes the source value unchanged, including nested
                // objects and arrays.
                targetObj.add(key, value != null ? value : JsonNull.INSTANCE);
            }
        }
    }
}
