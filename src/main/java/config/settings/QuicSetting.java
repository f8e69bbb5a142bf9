package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class QuicSetting extends Setting {
    @a_2
    @c_2("address")
    private String address;

    @a_2
    @c_2("port")
    private int port;

    @a_2
    @c_2("serverName")
    @ToString.Include(name = "name")
    private String serverName;

    @a_2
    @c_2("certificate")
    @Getter
    private String certificate;

    @a_2
    @c_2("allowInsecure")
    private boolean allowInsecure;
}
