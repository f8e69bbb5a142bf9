package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class ShadowsocksSetting extends Setting {
    @a_2
    @c_2("address")
    private String address;

    @a_2
    @c_2("port")
    private int port;

    @a_2
    @c_2("password")
    private String password;

    /**
     * Used whenever no other method is set.
     */
    @a_2
    @c_2("method")
    private String method = "chacha20-ietf-poly1305";
}
