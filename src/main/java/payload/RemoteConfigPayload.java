/*
 * Gson reads the config part of a push message into these fields by their JSON names. A key that
 * is absent leaves its boolean false and url null, and Lombok adds only getters, so nothing
 * outside Gson sets the values.
 */
package payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The config part of a push message: when enabled, reloads the app config and/or the server lists
 * from url.
 */
@Getter
public final class RemoteConfigPayload {
    @SerializedName("enabled")
    @Expose private boolean enabled;
    @SerializedName("load_app_config")
    @Expose private boolean loadAppConfig;
    @SerializedName("load_servers_list")
    @Expose private boolean loadServersList;
    @SerializedName("url")
    @Expose private String url;
}
