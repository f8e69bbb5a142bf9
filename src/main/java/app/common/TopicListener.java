/*
 * Completion listener for a topic subscription task. It logs success at info and failure at warn,
 * naming the topic as pattern, "_release" and version joined.
 */
package app.common;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the result of subscribing to the topic pattern + "_release" + version (e.g. main_release_v2).
 */
public final class TopicListener implements OnCompleteListener<Void> {
    public static final Logger log = LoggerFactory.getLogger(TopicListener.class);
    public final String pattern;
    public final String version;

    public TopicListener(String pattern, String version) {
        this.pattern = pattern;
        this.version = version;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            log.info("subscribed to topic {}_release{}", pattern, version);
        } else {
            // There are three arguments for two placeholders, so SLF4J treats the trailing
            // exception as the throwable and logs its stack trace.
            log.warn("failed to subscribe to topic {}_release{}", pattern, version, task.getException());
        }
    }
}
