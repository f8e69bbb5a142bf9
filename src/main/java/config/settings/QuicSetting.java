/*
 * Holds address, port, server name, certificate and an allow-insecure flag for JSON mapping, with
 * class-level setters and a getter only for the certificate.
 */
package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class QuicSetting extends Setting {
    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("port")
    private int port;

    /**
     * toString prints this field under the label name instead of serverName.
     */
    @Expose
    @SerializedName("serverName")
    @ToString.Include(name = "name")
    private String serverName;

    @Expose
    @SerializedName("certificate")
    @Getter
    private String certificate;

    @Expose
    @SerializedName("allowInsecure")
    private boolean allowInsecure;
}
