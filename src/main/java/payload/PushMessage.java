package payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * A push message after decryption: the version codes it is meant for and its three parts. All
 * three parts are read without null checks, so a message carries each of them.
 */
@Getter
public final class PushMessage {
    @SerializedName("versions")
    @Expose private List<Integer> versions;
    @SerializedName("notification")
    @Expose private NotificationContent notification;
    @SerializedName("settings")
    @Expose private RemoteSettingsPayload settings;
    @SerializedName("config")
    @Expose private RemoteConfigPayload config;
}
