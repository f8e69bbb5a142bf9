package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class SocksSetting extends Setting {
    @a_2
    @c_2("address")
    private String address;

    @a_2
    @c_2("port")
    private int port;

    /**
     * Credentials stay null unless set.
     */
    @a_2
    @c_2("username")
    private String username;

    @a_2
    @c_2("password")
    private String password;
}
