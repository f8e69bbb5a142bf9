package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
public final class TlsSetting extends Setting {
    /**
     * Returns the field itself, so ALPN entries are added in place.
     */
    public final List<String> getAlpn() {
        return alpn;
    }
    @a_2
    @c_2("alpn")
    private final List<String> alpn = new ArrayList<>();

    @a_2
    @c_2("serverName")
    @Setter
    private String serverName;

    @a_2
    @c_2("certificate")
    private String certificate;

    /**
     * Has a setter but no getter in this class.
     */
    @a_2
    @c_2("allowInsecure")
    private boolean allowInsecure;

    /**
     * Hand-written accessor. Certificate is null until setCertificate runs.
     */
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
