/*
 * Holds TLS options, namely an ALPN list, server name, certificate and allow-insecure flag, for
 * JSON mapping; the certificate accessors and the insecure setter are written by hand, and only
 * serverName gets a Lombok setter.
 */
package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
public final class TlsSetting extends Setting {
    /**
     * Returns the list itself, so protocols are added in place; it starts empty.
     */
    public final List<String> getAlpn() {
        return alpn;
    }
    @Expose
    @SerializedName("alpn")
    private final List<String> alpn = new ArrayList<>();

    @Expose
    @SerializedName("serverName")
    @Setter
    private String serverName;

    @Expose
    @SerializedName("certificate")
    private String certificate;

    @Expose
    @SerializedName("allowInsecure")
    private boolean allowInsecure;

    public final String getCertificate() {
        return certificate;
    }

    public final void setAllowInsecure(boolean allowInsecure) {
        this.allowInsecure = allowInsecure;
    }

    public final void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
