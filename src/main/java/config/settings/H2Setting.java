package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class H2Setting extends Setting {
    @a_2
    @c_2("path")
    private String path;

    @a_2
    @c_2("host")
    private String host = "www.example.com";
}
