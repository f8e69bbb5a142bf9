/*
 * Holds address, port, password and cipher method for JSON mapping, with Lombok setters on all
 * four fields.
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
public final class ShadowsocksSetting extends Setting {
    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("port")
    private int port;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Used as the method when the JSON leaves the key out, because the initializer runs when the
     * object is constructed.
     */
    @Expose
    @SerializedName("method")
    private String method = "chacha20-ietf-poly1305";
}
