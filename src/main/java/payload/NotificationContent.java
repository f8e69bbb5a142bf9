package payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The notification part of a push message: shown when enabled; a tap opens the link.
 */
@Getter
public final class NotificationContent {
    @SerializedName("enabled")
    @Expose private boolean enabled;
    @SerializedName("title")
    @Expose private String title;
    @SerializedName("text")
    @Expose private String text;
    @SerializedName("link")
    @Expose private String link;
    @SerializedName("image_url")
    @Expose private String imageUrl;
}
