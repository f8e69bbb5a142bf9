/*
 * Holds an immutable snapshot of ad request settings, copied field by field from a mutable Builder
 * at construction, so later Builder changes do not reach an existing config.
 */
package ads.config;

import adsapi.MediaOptions;

public final class RequestConfig {
    public final MediaOptions mediaAspectRatio;
    public final int maxRetries;
    public final int requestTimeout;
    public final int priority;
    public final boolean enableCaching;
    public final boolean verboseLogging;
    public final boolean requireNetwork;
    public final boolean allowEarlyLoad;

    public RequestConfig(Builder builder) {
        enableCaching = builder.enableCaching;
        maxRetries = builder.maxRetries;
        verboseLogging = builder.verboseLogging;
        requestTimeout = builder.requestTimeout;
        mediaAspectRatio = builder.mediaAspectRatio;
        allowEarlyLoad = builder.allowEarlyLoad;
        requireNetwork = builder.requireNetwork;
        priority = builder.priority;
    }

    /**
     * Defaults are requestTimeout 1, maxRetries and priority 0, all flags false and
     * mediaAspectRatio null. Callers set the public fields directly, then pass the builder to the
     * constructor.
     */
    public static final class Builder {
        public boolean enableCaching = false;
        public int maxRetries = 0;
        public boolean verboseLogging = false;
        public int requestTimeout = 1;
        public MediaOptions mediaAspectRatio;
        public boolean allowEarlyLoad = false;
        public boolean requireNetwork = false;
        public int priority = 0;
    }
}
