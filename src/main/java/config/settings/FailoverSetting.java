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
public final class FailoverSetting extends Setting {
    public final List<String> getActors() {
        return actors;
    }
    /**
     * getActors returns this same list, not a copy.
     */
    @a_2
    @c_2("actors")
    private final List<String> actors = new ArrayList<>();

    @a_2
    @c_2("failTimeout")
    @Setter
    private int failTimeout;

    /**
     * The three flags start false, and this class can only switch them on.
     */
    @a_2
    @c_2("healthCheck")
    private boolean healthCheck;

    @a_2
    @c_2("checkInterval")
    @Setter
    private int checkInterval;

    @a_2
    @c_2("failover")
    private boolean failover;

    @a_2
    @c_2("fallbackCache")
    private boolean fallbackCache;

    /**
     * Numeric fields stay 0 until their setters run.
     */
    @a_2
    @c_2("cacheSize")
    @Setter
    private int cacheSize;

    @a_2
    @c_2("cacheTimeout")
    @Setter
    private int cacheTimeout;

    public final void enableHealthCheck() {
        this.healthCheck = true;
    }

    public final void enableFailover() {
        this.failover = true;
    }

    public final void enableFallbackCache() {
        this.fallbackCache = true;
    }
}
