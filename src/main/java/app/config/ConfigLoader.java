package app.config;

import ac.a0_2;
import ac.c0_2;

import android.text.TextUtils;

import com.google.gson.JsonIOException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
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
import app.patch.ServerPatcher;
import app.screens.ServersScreen;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import lombok.SneakyThrows;
import o9.i_2;
import o9.k_2;
import o9.m_2;
import o9.o_2;
import org.brividex.android.MainApplication;
import org.brividex.android.activities.AboutActivity;
import org.brividex.android.others.MainNative;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigLoader {
    public static final Logger logger = LoggerFactory.getLogger(ConfigLoader.class);
    public interface LoadListener { void onLoaded(); void onError(); }

    public interface DownloadCallback {
        void onSuccess();
        void onFailure(Exception e);
    }

    public static final a0_2 httpClient = new a0_2(new a0_2.a_2());
    public static final AtomicInteger retryCounter = new AtomicInteger(10);
    public static final HashMap<String, String> fallbackUrls = new HashMap<>();
    public static final HashMap<String, Boolean> fallbackTried = new HashMap<String, Boolean>() {{
        put(getChecksumFile().getName(), false);
        put(getCaCertFile().getName(), false);
        put(getServersFile().getName(), false);
        put(getVipServersFile().getName(), false);
        put(getAppConfigFile().getName(), false);
        put(getServersPatchFile().getName(), false);
        put(getVipServersPatchFile().getName(), false);
    }};

    public static o_2 readConfigFile(File file, String assetName, boolean forceFallback) {
        DecryptedModel decrypted;
        if (forceFallback || !file.exists() || file.length() <= 0) {
            String encData = IoUtils.readAssetAsString(assetName);
            String jsonStr = MainNative.decrypt(encData, "YOUR_DECRYPTION_KEY", "YOUR_DECRYPTION_IV");
            decrypted = (DecryptedModel) MainApplication.jsonMapper.b(DecryptedModel.class, jsonStr);
            if (!decrypted.isSuccess()) {
                logger.B(decrypted.getErrorMessage(), "failed to decrypt fallback data, error message: {}");
                HashMap<String, String> params = new HashMap<>();
                params.put("error_message", decrypted.getErrorMessage());
                if (!TextUtils.isEmpty(decrypted.getErrorRaw())) params.put("error_raw", decrypted.getErrorRaw());
                if (!TextUtils.isEmpty(decrypted.getSignature())) params.put("signature", decrypted.getSignature());
                MainApplication.logFirebaseEvent("fallback_decryption_failed", params);
                return null;
            }
            logger.l("get decrypted data from fallback file");
        } else {
            String encData = IoUtils.readFileAsString(file);
            String jsonStr = MainNative.decrypt(encData, "YOUR_DECRYPTION_KEY", "YOUR_DECRYPTION_IV");
            decrypted = (DecryptedModel) MainApplication.jsonMapper.b(DecryptedModel.class, jsonStr);
            if (!decrypted.isSuccess()) {
                logger.B(decrypted.getErrorMessage(), "failed to decrypt data, error message: {}");
                HashMap<String, String> params = new HashMap<>();
                params.put("error_message", decrypted.getErrorMessage());
                if (!TextUtils.isEmpty(decrypted.getErrorRaw())) params.put("error_raw", decrypted.getErrorRaw());
                if (!TextUtils.isEmpty(decrypted.getSignature())) params.put("signature", decrypted.getSignature());
                MainApplication.logFirebaseEvent("decryption_failed", params);
                // Load from fallback data as backup
                return readConfigFile(file, assetName, true);
            }
            logger.l("get decrypted data from network file");
        }
        return decrypted.getData();
    }

    public static void downloadFile(File saveFile, String url, DownloadCallback callback) {
        c0_2.a_2 requestBuilder = new c0_2.a_2();
        requestBuilder.d(url);
        c0_2 request = requestBuilder.a();
        a0_2 client = httpClient;
        client.getClass();
        new ec.e_2(client, request, false).d(new FileDownloader(saveFile, url, callback));
    }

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

    @SneakyThrows
    public static HashMap<String, List<ServerModel>> loadServers(boolean isVip) {
        File dataFile = isVip ? getVipServersFile() : getServersFile();
        String assetName = isVip ? "fallback/servers_vip.txt" : "fallback/servers.txt";
        File dataPatchFile = isVip ? getVipServersPatchFile() : getServersPatchFile();
        String assetPatchName = isVip ? "fallback/servers_vip_patches.txt" : "fallback/servers_patches.txt";

        o_2 data = readConfigFile(dataFile, assetName, false);

        JSONObject serversJson;
        if (!dataPatchFile.exists() || dataPatchFile.length() <= 0) {
            logger.l("no patch file find, oops!");
            i_2 gson = MainApplication.jsonMapper;
            StringWriter writer = new StringWriter();
            try {
                gson.i(gson.f(writer), data);
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            serversJson = new JSONObject(writer.toString());
        } else {
            logger.l("patch file find, so use it!");
            o_2 patch = readConfigFile(dataPatchFile, assetPatchName, false);
            serversJson = new JSONObject(ServerPatcher.apply(data, (k_2) patch.v.get("patches")));
        }
        HashMap<String, List<ServerModel>> result = new HashMap<>();
        Iterator<String> keys = serversJson.keys();
        while (keys.hasNext()) {
            String country = keys.next();

            List<ServerModel> serverList = new ArrayList<>();
            JSONArray serversArray = serversJson.getJSONArray(country);
            for (int i = 0; i < serversArray.length(); i++) {
                ServerModel server = (ServerModel) MainApplication.jsonMapper.b(ServerModel.class, serversArray.getJSONObject(i).toString());
                Iterator<ConfigModel> configIter = server.getConfigs().iterator();
                while (configIter.hasNext()) {
                    ConfigModel config = configIter.next();
                    if (!config.isEnabled()) {
                        configIter.remove();
                        continue;
                    }
                    if (AppPreferences.prefs.getBoolean("use_multiplexing_preference", false)) {
                        if (AppPreferences.prefs.getBoolean("only_multiplexing_preference", false) && !config.getEndpoint().startsWith("amux://") && !config.getEndpoint().startsWith("quic://")) {
                            logger.l("remove non amux/quic protocol");
                            configIter.remove();
                        }
                    } else if (config.getEndpoint().startsWith("amux://") || config.getEndpoint().startsWith("quic://")) {
                        logger.l("remove amux/quic protocol");
                        configIter.remove();
                    }
                }
                if (!server.getConfigs().isEmpty()) serverList.add(server);
            }
            if (!serverList.isEmpty()) result.put(country, serverList);
        }
        return result;
    }

    public static File getChecksumFile() {
        return new File(MainApplication.appContext.getFilesDir(), "temp_checksum.md5");
    }

    public static void updateServers(String url, ServersScreen.ServersListener listener) {
        downloadFile(getServersFile(), url + "/servers_v4.txt", new ServersCallback(listener));
        downloadFile(getServersPatchFile(), url + "/servers_patches_v4.txt", new ServersPatchCallback());
    }

    public static void updateVipServers(String url, ServersScreen.ServersListener listener) {
        downloadFile(getVipServersFile(), url + "/servers_vip_v4.txt", new VipServersCallback(listener));
        downloadFile(getVipServersPatchFile(), url + "/servers_vip_patches_v4.txt", new VipServersPatchCallback());
    }

    public static void updateConfig(String url, AboutActivity.ServerConnectCallback listener) {
        downloadFile(getAppConfigFile(), url + "/config_v4.txt", new ConfigCallback(listener));
    }

    public static void checkCaCert() {
        if (retryCounter.decrementAndGet() == 0) {
            logger.l("wow, i don't allow a fucking loop");
            return;
        }
        if (getCaCertFile().exists()) {
            downloadFile(getChecksumFile(), IntentCodes.getMainServerUrl() + "/cacert.pem.md5", new DownloadCallback() {

                @Override
                public void onSuccess() {
                    boolean result = MainNative.checkMd5(ConfigLoader.getCaCertFile().getAbsolutePath(), IoUtils.readFileAsString(ConfigLoader.getChecksumFile()));
                    if (!result) {
                        result = ConfigLoader.getCaCertFile().delete();
                        ConfigLoader.logger.b(result, "try delete old cafile and download new one: {}");

                        checkCaCert();
                    } else {
                        ConfigLoader.logger.l("cafile is up to date");
                        MainApplication.initialized = true;
                    }
                    if (ConfigLoader.getChecksumFile().exists()) {
                        result = ConfigLoader.getChecksumFile().delete();
                        ConfigLoader.logger.m(result, "is old checksum temp file deleted? {}");
                    }
                    fallbackTried.put(ConfigLoader.getChecksumFile().getName(), false);
                }

                @Override
                public void onFailure(Exception e) {
                    logger.k("failed to download cacert.pem.md5 file from main server", e);
                    if (!TextUtils.isEmpty(fallbackUrls.get(ConfigLoader.getChecksumFile().getName())) && !fallbackTried.get(ConfigLoader.getChecksumFile().getName())) {
                        logger.z("try load cacert.pem.md5 file from fallback server");
                        downloadFile(ConfigLoader.getChecksumFile(), fallbackUrls.get(ConfigLoader.getChecksumFile().getName()) + "/cacert.pem.md5", this);
                        fallbackTried.put(ConfigLoader.getChecksumFile().getName(), true);
                    }
                }
            });
        } else {
            downloadFile(getCaCertFile(), IntentCodes.getMainServerUrl() + "/cacert.pem", new DownloadCallback() {

                @Override
                public void onSuccess() {
                    logger.l("cafile loaded, let's try to checksum");

                    checkCaCert();
                    fallbackTried.put(ConfigLoader.getCaCertFile().getName(), true);
                }

                @Override
                public void onFailure(Exception e) {
                    logger.k("failed to download cacert.pem file from main server", e);
                    if (!TextUtils.isEmpty(fallbackUrls.get(ConfigLoader.getCaCertFile().getName())) && !fallbackTried.get(ConfigLoader.getCaCertFile().getName())) {
                        logger.z("try load cacert.pem file from fallback server");
                        downloadFile(ConfigLoader.getCaCertFile(), fallbackUrls.get(ConfigLoader.getCaCertFile().getName()) + "/cacert.pem", this);
                        fallbackTried.put(ConfigLoader.getCaCertFile().getName(), true);
                    }
                }
            });
        }
    }

    public static AppConfig loadAppConfig() {
        File dataFile = getAppConfigFile();
        String assetName = "fallback/config.txt";

        o_2 data = readConfigFile(dataFile, assetName, false);

        if (data.v.containsKey("patches")) {
            k_2 patches = (k_2) data.v.get("patches");
            for (m_2 patchElement : patches) {
                o_2 patch = patchElement.f();
                k_2 versions = (k_2) patch.v.get("versions");
                o_2 overrides = (o_2) patch.v.get("overrides");

                // a patch applies only if every version rule holds for version 4416; unknown rule types are ignored
                boolean shouldApply = true;
                for (m_2 versionElement : versions) {
                    o_2 version = versionElement.f();
                    String type = version.i("type").h();
                    int value = version.i("value").e();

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
                    mergePatch(overrides, data);
                }
            }
            data.v.remove("patches");
        }

        o_2 fallbacks = (o_2) data.v.get("fallback_urls");
        for (Map.Entry<String, m_2> entry : fallbacks.v.entrySet()) {
            fallbackUrls.put(entry.getKey(), entry.getValue().h());
        }
        data.v.remove("fallback_urls");

        i_2 gson = MainApplication.jsonMapper;
        t9.a_2 typeToken = new t9.a_2<>(AppConfig.class);
        Object parsed = gson.c(new com.google.gson.internal.bind.f_2(data), typeToken);
        AppConfig config = (AppConfig) vb.a0_2.l(AppConfig.class).cast(parsed);

        config.getAdsSettings().getInterstitialAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getInterstitialAd().isEnabled());
        config.getAdsSettings().getBannerAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getBannerAd().isEnabled());
        config.getAdsSettings().getRewardedAd().setEnabled(config.getAdsSettings().isEnabled() && config.getAdsSettings().getRewardedAd().isEnabled());

        if (config.getAdsSettings().isEnabled() && MainApplication.hasSubscription) {
            config.getAdsSettings().applySubscription();
        }

        return config;
    }

    public static void mergePatch(o_2 sourceObj, o_2 targetObj) {
        for (Map.Entry<String, m_2> entry : sourceObj.v.entrySet()) {
            String key = entry.getKey();
            m_2 value = entry.getValue();

            if (targetObj.v.containsKey(key)) {
                if (value instanceof o_2) {
                    mergePatch(value.f(), targetObj.i(key).f());
                } else if (value instanceof k_2) {
                    m_2 targetValue = targetObj.i(key);
                    if (!(targetValue instanceof k_2)) {
                        throw new IllegalStateException("Not a JSON Array: " + targetValue);
                    }
                    k_2 targetArray = (k_2) targetValue;
                    k_2 sourceArray = (k_2) value;
                    targetArray.v.addAll(sourceArray.v);
                } else {
                    targetObj.v.put(key, value);
                }
            } else {
                targetObj.v.put(key, value != null ? value : o9.n_2.v);
            }
        }
    }
}
