/*
 * Checks the app's topic subscriptions by reading the operation queue that Firebase Messaging
 * keeps in shared preferences. The test waits for both subscribe entries. It then calls
 * ServiceSubscriber's completion callback itself and expects an unsubscribe of the old topic to be
 * queued and remembered in the app's preferences.
 */
package org.brividex.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.config.AppPreferences;
import app.service2.ServiceSubscriber;

/**
 * FCM topics at the app's start: the subscriptions wait in Firebase's queue (Google's servers are out of reach);
 * once Firebase reports main_release_v3 subscribed, the old main_release_v2 is left and recorded for later starts.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSubscriptionTest {
    /**
     * Returns the raw queue. As the assertions show, each entry ends with a comma and is prefixed
     * S! for subscribe or U! for unsubscribe. It is an empty string while nothing is queued.
     */
    private static String queued() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
    }

    @Test
    public void startQueuesTheTopicsAndTheNewTopicsSubscriptionLeavesTheOldOne() throws Exception {
        AppTestSupport.waitFor(() -> queued().contains("main_release_v3"));
        // Entries keep their queueing order: v2 first, then v3.
        assertEquals("S!main_release_v2,S!main_release_v3,", queued());

        // what Firebase calls once Google confirms the subscription
        new ServiceSubscriber(1, "main").onComplete(Tasks.forResult(null));
        // Polling is needed because the unsubscribe is queued after onComplete returns, not during
        // the call.
        AppTestSupport.waitFor(() -> queued().contains("U!"));
        assertEquals("S!main_release_v2,S!main_release_v3,U!main_release_v2,", queued());
        // The recorded name is main_v2 without the release part used in the queued topic.
        assertEquals(Collections.singleton("main_v2"),
                AppPreferences.prefs.getStringSet("unsubscribed_topics_preference", null));
    }
}
