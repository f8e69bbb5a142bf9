/*
 * Robolectric tests for what a VPN start depends on, each checking a result the app exposes rather
 * than internal state. AppUtils.chooseServer is checked through saved preferences and broadcasts.
 * MainService start failures are checked through the last VPN status broadcast and the text in
 * MainActivity's status view. The consent refusal is checked through the status text and the
 * absence of a queued service start. Preferences and recorded broadcasts carry over between steps
 * inside a test, so the steps in each test depend on their order.
 */
package org.brividex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.brividex.android.AppTestSupport;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.exception.NoMultiplexServerException;
import org.brividex.android.others.MainNative;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import app.model.ServerModel;
import app.service.Messages;
import app.vpn.message.VpnStatusMessage;
import constants.IntentCodes;

/** What a VPN start rests on: the server it picks, the failures the screen is told with their strings, consent. */
@RunWith(RobolectricTestRunner.class)
public class VpnStartRulesTest {
    /**
     * Runs before every test. It grants POST_NOTIFICATIONS and makes VpnService.prepare return
     * null, which Android treats as consent already given, so start paths go ahead without a
     * consent screen. refusedConsentShowsTheWarning overrides the prepare result for its own run.
     */
    @Before
    public void consentGiven() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * Calls both MainNative stops after every test, whichever path the test took, so no test
     * relies on another having stopped them.
     */
    @After
    public void stopCore() {
        MainNative.stopLeaf();
        MainNative.stopDoh();
    }

    /** The last VPN status the main screen was sent. */
    private static VpnStatusMessage lastStatus() {
        // Walks the recorded broadcasts from newest to oldest so the latest status wins. For
        // example, with [status RUNNING, location code, status START_FAILED] it returns
        // START_FAILED. With no match it returns null, and a caller's getStatus() then throws,
        // failing the test.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (Messages.ACTION_TO_ACTIVITY.equals(sent.get(i).getAction()) && sent.get(i).getIntExtra("_action", 0) == IntentCodes.ACTION_VPN_STATUS) {
                // The status travels as JSON in the "_data" extra and is read back with the app's
                // own jsonMapper.
                return MainApplication.jsonMapper.fromJson(sent.get(i).getStringExtra("_data"), VpnStatusMessage.class);
            }
        }
        return null;
    }

    private static void startService() {
        // Each call builds a fresh service instance and runs create then startCommand (flags 0,
        // startId 1) synchronously. Any later async work needs AppTestSupport.idle.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
    }

    @Test
    public void theServerComesFromTheChosenLocationOrAnyWhenTheChoiceIsGone() throws Exception {
        // A known location must yield a server from that location's list, saved as the loaded
        // config and recorded as the current country code.
        AppPreferences.setSelectedCountryCode("us");
        ServerModel chosen = AppUtils.chooseServer();
        assertTrue(ConfigLoader.loadServers(false).get("us").contains(chosen));
        assertEquals(chosen, AppPreferences.loadConfig());
        assertEquals("us", AppPreferences.prefs.getString("current_country_code_preference", null));

        // "zz" has no servers, so the choice falls back. The test reads the country actually used
        // from the preference, expects the user's selection key to be removed, and expects an
        // ACTION_LOCATION_FULL broadcast.
        AppPreferences.setSelectedCountryCode("zz");
        chosen = AppUtils.chooseServer();
        String country = AppPreferences.prefs.getString("current_country_code_preference", null);
        assertTrue(ConfigLoader.loadServers(false).get(country).contains(chosen));
        assertFalse("the gone location is dropped for the optimal one", AppPreferences.prefs.contains("user_selected_country_code_preference"));
        // Searches every recorded broadcast, not only the last, because other broadcasts may
        // follow the location notice.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("_action", 0) == IntentCodes.ACTION_LOCATION_FULL).findFirst().orElse(null);
        assertTrue(told != null);

        // multiplex-only: the list keeps only amux/quic configs, which DE-1 has none of
        AppPreferences.setSelectedCountryCode("de");
        // With both multiplex flags set, chooseServer must throw. Returning normally reaches the
        // AssertionError, and the empty catch block is the pass.
        AppPreferences.edit().putBoolean("use_multiplexing_preference", true).putBoolean("only_multiplexing_preference", true).commit();
        try {
            AppUtils.chooseServer();
            throw new AssertionError("expected NoMultiplexServerException");
        } catch (NoMultiplexServerException expected) {
        }
    }

    @Test
    public void startFailuresReachTheScreenWithTheirStrings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Skips the terms screen so setup() lands on the main screen with its status view.
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.text_status);
        // Choosing a server first means the failures below come from the network and protocol
        // checks, not from server selection.
        AppPreferences.setSelectedCountryCode("de");
        AppUtils.chooseServer();

        // The original NetworkInfo is kept so the second step can restore it; a null active
        // network is how "no connection" is simulated.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startService();
        // Lets the service's work and its broadcast reach the activity before the status and the
        // text are read.
        AppTestSupport.idle(200);
        assertEquals(VpnStatusMessage.VpnStatus.START_FAILED, lastStatus().getStatus());
        assertEquals(app.getString(R.string.error_no_network), status.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, preferring only shadowsocks must fail with protocol-not-found, so
        // the test expects the chosen DE server to offer no shadowsocks config.
        AppPreferences.edit().putStringSet("prefer_protocols_preference", new HashSet<>(Collections.singleton("shadowsocks"))).commit();
        startService();
        AppTestSupport.idle(200);
        assertEquals(VpnStatusMessage.VpnStatus.START_FAILED, lastStatus().getStatus());
        assertEquals(app.getString(R.string.error_protocol_not_found), status.getText().toString());
    }

    @Test
    public void refusedConsentShowsTheWarning() throws Exception {
        AppPreferences.prefs.edit().putBoolean("never_show_terms_preference", true).commit();
        // A non-null prepare result makes the app request consent; the intent's action is only
        // what the activity is asked to start.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the switch starts the consent request for a result, and the test answers it with
        // RESULT_CANCELED as a refusal would.
        main.stickySwitch.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.idle(2000);

        assertEquals(main.getString(R.string.main_warning_vpn_permission), ((TextView) main.findViewById(R.id.text_status)).getText().toString());
        // After a refusal, no MainService start may be queued.
        assertFalse(AppTestSupport.nextStartIs(MainService.class));
    }
}
