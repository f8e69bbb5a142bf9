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
public final class AmuxSetting extends Setting {
    public final List<String> getActors() {
        return actors;
    }
    @a_2
    @c_2("actors")
    private final List<String> actors = new ArrayList<>();

    @a_2
    @c_2("address")
    @Setter
    private String address;

    @a_2
    @c_2("port")
    @Setter
    private int port;

    @a_2
    @c_2("maxAccepts")
    @ToString.Include(name = "accepts")
    private int maxAccepts;

    @a_2
    @c_2("concurrency")
    private int concurrency;

    /**
     * Concurrency is 0 until this sets it to 2.
     */
    public final void setDefaultConcurrency() {
        this.concurrency = 2;
    }

    /**
     * Max accepts is 0 until this sets it to 8.
     */
    public final void useDefaultMaxAccepts() {
        this.maxAccepts = 8;
    }
}
