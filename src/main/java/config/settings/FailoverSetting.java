/*
 * Describes failover behaviour for a list of actors: a fail timeout, optional health checks with
 * an interval, a failover switch, and an optional fallback cache with size and timeout, all mapped
 * to JSON keys for Gson.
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
public final class FailoverSetting extends Setting {
    public final List<String> getActors() {
        return actors;
    }
    @Expose
    @SerializedName("actors")
    private final List<String> actors = new ArrayList<>();

    @Expose
    @SerializedName("failTimeout")
    @Setter
    private int failTimeout;

    /**
     * The three boolean flags have no setters and start false; the enable methods only turn them
     * on, so apart from deserialization nothing here switches one back off.
     */
    @Expose
    @SerializedName("healthCheck")
    private boolean healthCheck;

    @Expose
    @SerializedName("checkInterval")
    @Setter
    private int checkInterval;

    @Expose
    @SerializedName("failover")
    private boolean failover;

    @Expose
    @SerializedName("fallbackCache")
    private boolean fallbackCache;

    @Expose
    @SerializedName("cacheSize")
    @Setter
    private int cacheSize;

    @Expose
    @SerializedName("cacheTimeout")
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
