/*
 * Feeds push messages into FCMService as Firebase delivers them and checks what follows. A
 * well-formed data message must produce a notification with its title, text, link and picture. It
 * must also write its remote settings into the preferences and reload the app config and server
 * lists from the URL it carries. A malformed message must log one analytics event and queue no
 * FirebaseHandleWorker. The backend started once for the class serves both the startup downloads
 * and the reloaded files.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.brividex.android.AppTestSupport;
import org.brividex.android.worker.FirebaseHandleWorker;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.config.AppPreferences;
import app.config.ConfigLoader;
import backend.BackendServer;

/**
 * A push as Firebase hands it to FCMService (a data message whose "data" is what the native decrypt takes), then the
 * queued FirebaseHandleWorker run by WorkManager: notification, remote settings, lists reloaded from its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    /**
     * Wraps the payload under the "data" key, builds a fresh FCMService and hands it the message
     * as a RECEIVE intent from the release topic.
     */
    private static void deliver(String data) {
        RemoteMessage message = new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("data", data).build();
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.handleIntent(message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/main_release_v3"));
    }

    /**
     * The five files a list reload writes, with the app config first; the wait at startup skips
     * that first one.
     */
    private static List<File> loadedLists() {
        return Arrays.asList(ConfigLoader.getAppConfigFile(), ConfigLoader.getServersFile(),
                ConfigLoader.getServersPatchFile(), ConfigLoader.getVipServersFile(), ConfigLoader.getVipServersPatchFile());
    }

    @Test
    public void dataMessageShowsItsNotificationWritesItsSettingsAndReloadsTheListsFromItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start's own list downloads land first; then the push's reload is seen on its own
        AppTestSupport.waitFor(() -> loadedLists().stream().skip(1).allMatch(File::exists));
        // Deleting every file means any file present later can only come from the push's reload.
        loadedLists().forEach(File::delete);

        // The backend's address goes into both the image URL and the config URL, so both downloads
        // reach this test's server.
        String url = backend.url();
        deliver("{\"versions\":[4415,4416],"
                + "\"notification\":{\"enabled\":true,\"title\":\"New servers\",\"text\":\"Two locations added\","
                + "\"link\":\"https://news.example/servers\",\"image_url\":\"" + url + "/country_icons/ic_list_fr.png\"},"
                + "\"settings\":{\"enabled\":true,\"using_cdn\":false,\"remote_dns_servers\":\"1.0.0.1\",\"doh_enabled\":true,"
                + "\"doh_servers\":\"cloudflare\",\"use_multiplexing\":false,\"only_multiplexing\":false,"
                + "\"prefer_protocols\":[\"trojan\"],\"using_web_socket\":false,\"user_upstream_proxy\":false,"
                + "\"auto_upstream_proxy\":true,\"upstream_proxy_list\":[],\"auto_upstream_proxy_mode\":\"failover\","
                + "\"auto_protocol_mode\":\"random\"},"
                + "\"config\":{\"enabled\":true,\"load_app_config\":true,\"load_servers_list\":true,\"url\":\"" + url + "\"}}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until a notification has been posted and every list file is non-empty, the two
        // visible results of the worker's run.
        AppTestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()
                && loadedLists().stream().allMatch(file -> file.length() > 0));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        ShadowNotification shown = shadowOf(notification);
        assertEquals("New servers", shown.getContentTitle().toString());
        assertEquals("Two locations added", shown.getContentText().toString());
        assertEquals("https://news.example/servers",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        Bitmap served = BitmapFactory.decodeFile("stubs/backend/data/country_icons/ic_list_fr.png");
        Bitmap picture = shown.getBigPicture();
        // Compares one pixel of the served icon with the big picture, which shows the image was
        // fetched from the given URL.
        assertEquals(served.getPixel(0, 0), picture.getPixel(0, 0));

        // Each remote setting lands under its own preference key; the DoH flag's key ends in
        // "preferences".
        assertEquals("1.0.0.1", AppPreferences.prefs.getString("remote_dns_servers_preference", null));
        assertTrue(AppPreferences.prefs.getBoolean("doh_enabled_preferences", false));
        assertEquals(Collections.singleton("trojan"),
                AppPreferences.prefs.getStringSet("prefer_protocols_preference", new HashSet<>()));
        assertEquals("random", AppPreferences.prefs.getString("auto_protocol_mode_preference", null));

        // The downloaded files must match the backend's data files byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/config_v4.txt").toPath()),
                Files.readAllBytes(ConfigLoader.getAppConfigFile().toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/servers_vip_v4.txt").toPath()),
                Files.readAllBytes(ConfigLoader.getVipServersFile().toPath()));
    }

    @Test
    public void malformedMessageQueuesNoWorkAndReportsTheDecryptionFailure() throws Exception {
        // The event list is taken before delivery, so the failure event is recorded as it arrives.
        List<String> events = AppTestSupport.analyticsEvents();
        deliver("not json");

        AppTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals(1, events.size());
        // "not json" cannot be decrypted into a message. Exactly one fcm_decryption_failed event
        // carrying an error message is expected, and nothing is queued under
        // FirebaseHandleWorker's tag.
        assertTrue(events.get(0), events.get(0).startsWith("fcm_decryption_failed {error_message="));
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(FirebaseHandleWorker.class.getName()).get().isEmpty());
    }
}
