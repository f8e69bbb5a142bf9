/*
 * Robolectric tests that tap each item of the main screen's drawer and check the intent it starts
 * or the screen it opens. A local backend shared by the class serves the privacy-policy pages. tap
 * runs a menu action and returns the next activity main started, or null if none. loaded fetches a
 * real page from the backend and wraps its title in a stub WebView. The privacy screen's
 * WebViewClient is then driven by hand through onPageFinished, as if that page had loaded.
 */
package org.brividex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.R;
import org.brividex.android.services.KeepAliveService;
import org.brividex.android.services.MainService;
import org.brividex.android.ui.ExpandableTextView;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.AppPreferences;
import backend.BackendServer;

/** The main screen's drawer items: feedback, privacy policy, FAQ, exit, and the Translate and Telegram links. */
@RunWith(RobolectricTestRunner.class)
public class DrawerItemsTest {
    private static BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Menu drawer;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend(backend);
    }

    @Before
    public void openMainScreen() {
        // Committed before MainActivity is built so it opens on the main screen, not the terms.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
    }

    private Intent tap(int item) {
        drawer.performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackWritesAMailToTheSupportAddressOrSaysThereIsNoMailApp() {
        // Feedback must start ACTION_SENDTO with a bare "mailto:" URI, and carry the support
        // address and the subject as extras.
        Intent mail = tap(R.id.menu_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.main_feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With checkActivities on, Robolectric makes startActivity throw when no activity resolves
        // the intent. The same tap must then show the no-app toast instead of crashing.
        shadowOf(app).checkActivities(true); // a device without a mail app
        drawer.performIdentifierAction(R.id.menu_feedback, 0);
        assertEquals(main.getString(R.string.error_no_app_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyShowsTheBackendPageInTheLanguageOrElseTheEnglishOne() throws Exception {
        // With the language set to "fa", the first URL loaded is the fa page.
        AppPreferences.prefs.edit().putString("current_language_preference", "fa").commit();
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, tap(R.id.menu_privacy)).setup().get();
        WebView webView = privacy.findViewById(R.id.privacy_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(backend.url() + "/privacy_policy_fa.html", url);

        // The fa page answers 404. When the screen gets a finished page with that page's title, it
        // must switch to the English URL and keep the loading view visible.
        WebView shown = loaded(privacy, url, 404);
        shadowOf(webView).getWebViewClient().onPageFinished(shown, url);
        String english = shadowOf(shown).getLastLoadedUrl();
        assertEquals(backend.url() + "/privacy_policy_en.html", english);
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.privacy_loading).getVisibility());

        // The English page answers 200; finishing it hides the loading view.
        shadowOf(webView).getWebViewClient().onPageFinished(loaded(privacy, english, 200), english);
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_loading).getVisibility());
    }

    /** What a WebView holds once it has loaded the URL: the page the backend answered, under that page's title. */
    private static WebView loaded(Context context, String url, int status) throws Exception {
        // A real HTTP request to the backend. Checking the status here makes a wrong or missing
        // page fail before any WebView code runs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, connection.getResponseCode());
        String page;
        // For a status of 400 or more HttpURLConnection.getInputStream throws, so the body of an
        // error page comes from getErrorStream.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The match is non-greedy, so it takes only the first title. A page without one fails the
        // assertion below.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
        assertTrue(url + " has a title", title.find());
        // Only getTitle is overridden. The matcher is captured and find has already succeeded, so
        // group(1) is always available here.
        return new WebView(context) {
            @Override
            public String getTitle() {
                return title.group(1);
            }
        };
    }

    @Test
    public void faqListsNumberedQuestionsWhoseAnswersExpandOnATap() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, tap(R.id.menu_faq)).setup().get();
        RecyclerView list = faq.findViewById(R.id.faq_recycler_view);
        String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
        assertEquals(questions.length, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Questions are numbered from 1 in the row text, while the adapter positions start at 0.
        assertEquals("Question 1: " + questions[0], ((TextView) row.findViewById(R.id.faq_question)).getText().toString());

        ExpandableTextView answer = row.findViewById(R.id.faq_answer);
        // An answer starts collapsed to 2 lines, and a tap expands it to Integer.MAX_VALUE lines.
        assertEquals(2, answer.getMaxLines());
        answer.performClick();
        assertEquals(Integer.MAX_VALUE, answer.getMaxLines());
        // At least one answer must have the support address filled in.
        boolean addressFilledIn = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            addressFilledIn |= ((FaqActivity.FaqAdapter) list.getAdapter()).items.get(i).getAnswer().contains("support@example.org");
        }
        assertTrue(addressFilledIn);
    }

    @Test
    public void exitIsRefusedWhileConnectedElseStopsKeepAliveAndCloses() throws Exception {
        // The service is only created, so that exiting has a running instance to stop.
        ServiceController<KeepAliveService> keepAlive = Robolectric.buildService(KeepAliveService.class).create();
        // While MainService counts as running, exit is refused with a warning and the activity
        // stays open.
        AppTestSupport.setRunning(MainService.class, true);
        drawer.performIdentifierAction(R.id.menu_exit, 0);
        assertEquals(main.getString(R.string.main_warning_exit_when_running), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        AppTestSupport.setRunning(MainService.class, false);
        drawer.performIdentifierAction(R.id.menu_exit, 0);
        // A short idle so the work the exit posted runs before checking that the service stopped
        // itself and the activity is finishing.
        AppTestSupport.idle(100);
        assertTrue(shadowOf(keepAlive.get()).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    @Test
    public void translateAndTelegramOpenTheConfigLinks() {
        // The contribute group must be visible for its items to be reachable.
        assertTrue(drawer.findItem(R.id.menu_contribute).isVisible());
        // Translate and Telegram must each start ACTION_VIEW with the link from the config.
        Intent translate = tap(R.id.menu_translate);
        assertEquals(Intent.ACTION_VIEW, translate.getAction());
        assertEquals("https://translate.example.org/brividex", translate.getDataString());
        Intent telegram = tap(R.id.menu_telegram);
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://telegram.example.org/brividex", telegram.getDataString());
    }
}
