/*
 * Reacts to the outcome of a topic subscription. A failed task is only logged with its exception,
 * while a success leaves the older topic and adds the pattern's v2 name to a stored set of
 * unsubscribed topics.
 */
package app.service2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import app.config.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kind 1 (the only one started): once pattern + "_release_v3" is subscribed, the old
 * pattern + "_release_v2" topic is left and pattern + "_v2" is recorded in
 * unsubscribed_topics_preference, so MainApplication no longer subscribes it.
 */
public final class ServiceSubscriber implements OnCompleteListener<Void> {
    public static final Logger log = LoggerFactory.getLogger(ServiceSubscriber.class);
    public final int kind;
    public final String pattern;

    public ServiceSubscriber(int kind, String pattern) {
        this.kind = kind;
        this.pattern = pattern;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            log.warn("failed to subscribe to topic {}_release_v3", pattern, task.getException());
            return;
        }
        log.info("subscribed to topic {}_release_v3", pattern);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(pattern + "_release_v2");
        // Copied first, because the set that getStringSet returns must not be modified in place;
        // with nothing stored yet the copy starts empty.
        Set<String> topics = new HashSet<>(AppPreferences.prefs.getStringSet("unsubscribed_topics_preference", new HashSet<>()));
        // For pattern "eu" the topic left is "eu_release_v2" and the name recorded is "eu_v2"; a
        // name already in the set is kept only once.
        topics.add(pattern + "_v2");
        AppPreferences.edit().putStringSet("unsubscribed_topics_preference", topics).commit();
    }
}
