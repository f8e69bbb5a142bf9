/*
 * Root of the leaf core config that Gson writes. The lists are final and start empty, so callers
 * fill them through the getters. Log, dns and router are objects set whole through setters.
 */
package leaf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import inbound.Inbound;
import proxy.outbound.Outbound;
import routing.Rule;

/**
 * The leaf core config: log, dns, inbounds, outbounds and router, written with Gson.
 */
@Getter
@Setter
@ToString
public final class Config {
    /**
     * Null until set. Whether a null section appears in the JSON depends on the Gson settings used
     * to write it.
     */
    @Expose
    @SerializedName("log")
    private LogConfig log;

    @Expose
    @SerializedName("dns")
    private DnsConfig dns;

    /**
     * Holds subclass entries such as TunInbound or SocksInbound under the declared Inbound type.
     */
    @Expose
    @SerializedName("inbounds")
    private final List<Inbound> inbounds = new ArrayList<>();

    @Expose
    @SerializedName("outbounds")
    private final List<Outbound> outbounds = new ArrayList<>();

    @Expose
    @SerializedName("router")
    private RouterConfig router;

    @Getter
    @Setter
    @ToString
    public static final class LogConfig {
        @Expose
        @SerializedName("level")
        private String level;
    }

    /**
     * Getter only: servers and hosts are filled in place through the getters.
     */
    @Getter
    @ToString
    public static final class DnsConfig {
        @Expose
        @SerializedName("servers")
        private final List<String> servers = new ArrayList<>();

        /**
         * Maps a host name to its list of addresses. It is a HashMap, so the key order in the JSON
         * is not fixed.
         */
        @Expose
        @SerializedName("hosts")
        private final Map<String, List<String>> hosts = new HashMap<>();
    }

    @Getter
    @Setter
    @ToString
    public static final class RouterConfig {
        /**
         * Final, so on this class only domainResolve gets a setter; rules are added through
         * getRules().
         */
        @Expose
        @SerializedName("rules")
        private final List<Rule> rules = new ArrayList<>();

        @Expose
        @SerializedName("domainResolve")
        private boolean domainResolve;
    }
}
