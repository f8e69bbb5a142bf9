/*
 * Holds a path and a host for JSON mapping, with class-level Lombok setters for both fields.
 */
package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class H2Setting extends Setting {
    @Expose
    @SerializedName("path")
    private String path;

    /**
     * Kept when the JSON has no host key, since the field initializer runs when the object is
     * constructed.
     */
    @Expose
    @SerializedName("host")
    private String host = "www.example.com";
}
