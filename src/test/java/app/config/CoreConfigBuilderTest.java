/*
 * Builds a leaf config from the first German server of the fallback list and checks the result as
 * JSON. The helpers serialize the config through the app's Gson, find outbounds by tag, and read
 * each actors list. Pref changes are committed in the middle of a test, so the checks after them
 * run against the changed prefs. Each Robolectric test starts with fresh prefs, so the two tests
 * do not see each other's changes.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.brividex.android.MainApplication;
import org.brividex.android.exception.NoProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.model.ServerModel;

/** The leaf config CoreConfigBuilder builds for the VPN from a sample server (the fallback list) and the prefs. */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigBuilderTest {
    /** DE-1 of the fallback list: a trojan and a wss vmess config (its disabled config is already dropped). */
    private static ServerModel sampleServer() {
        // loadServers(false) selects the non-vip list, and "de" with index 0 is the first server
        // for that country.
        return ConfigLoader.loadServers(false).get("de").get(0);
    }

    private static JSONObject build(ServerModel server) throws Exception {
        // The JSON round trip through Gson lets the assertions check field names exactly as they
        // would be written out.
        return new JSONObject(MainApplication.jsonMapper.toJson(
                CoreConfigBuilder.buildConfig(server.getIp(), server.getConfigs(), 7, 0, 0, 0)));
    }

    private static JSONObject outbound(JSONObject config, String tag) throws Exception {
        JSONArray outbounds = config.getJSONArray("outbounds");
        for (int i = 0; i < outbounds.length(); i++) {
            // getString throws JSONException if an outbound has no tag, which fails the test.
            if (outbounds.getJSONObject(i).getString("tag").equals(tag)) {
                return outbounds.getJSONObject(i);
            }
        }
        // A null result makes actors() throw NullPointerException, so only call it for tags that
        // must exist.
        return null;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static List<String> actors(JSONObject config, String tag) throws Exception {
        // Reads settings.actors, the ordered list of tags that an outbound chains or fails over
        // between.
        return strings(outbound(config, tag).getJSONObject("settings").getJSONArray("actors"));
    }

    @Test
    public void trojanAndVmessServerGivesOneChainEachUnderProxyOutBehindTheTunInbound() throws Exception {
        // The default prefs apply here, with web socket use on and both protocols allowed.
        JSONObject config = build(sampleServer());

        JSONArray inbounds = config.getJSONArray("inbounds");
        assertEquals(1, inbounds.length());
        assertEquals("tun_in", inbounds.getJSONObject(0).getString("tag"));
        // The 7 passed to buildConfig comes back as the tun inbound's fd.
        assertEquals(7, inbounds.getJSONObject(0).getJSONObject("settings").getInt("fd"));
        assertEquals("failover", outbound(config, "proxy_out").getString("protocol"));
        assertEquals(Arrays.asList("chain_0", "chain_1"), actors(config, "proxy_out"));
        // Each chain tag keeps its server config index, so the trojan config is chain_0 with tls_0
        // and trojan_0.
        assertEquals(Arrays.asList("tls_0", "trojan_0"), actors(config, "chain_0"));
        assertEquals(Arrays.asList("tls_1", "ws_1", "vmess_1"), actors(config, "chain_1"));
        JSONObject headers = outbound(config, "ws_1").getJSONObject("settings").getJSONObject("headers");
        // Only the non-emptiness of the Session-Id header is checked, not its value.
        assertFalse("session from createSession", headers.getString("Session-Id").isEmpty());
        JSONArray rules = config.getJSONObject("router").getJSONArray("rules");
        assertEquals(1, rules.length());
        assertEquals("proxy_out", rules.getJSONObject(0).getString("target"));
        // With LAN bypass off, a single catch-all range sends all traffic to proxy_out.
        assertEquals(Collections.singletonList("0.0.0.0/0"), strings(rules.getJSONObject(0).getJSONArray("ip")));

        // web socket transports off: the wss vmess chain goes, the trojan one stays
        AppPreferences.edit().putBoolean("using_web_socket_preference", false).commit();
        // The config is rebuilt after the commit, because buildConfig reads the prefs at call
        // time.
        config = build(sampleServer());
        assertEquals(Collections.singletonList("chain_0"), actors(config, "proxy_out"));
        // The ws chain is dropped completely, not just left out of the failover list.
        assertEquals(null, outbound(config, "ws_1"));

        // no allowed protocol on the server
        AppPreferences.edit().putStringSet("prefer_protocols_preference", new HashSet<>(Collections.singleton("shadowsocks"))).commit();
        // The AssertionError is not a NoProtocolException, so it escapes the catch and fails the
        // test when nothing was thrown.
        try {
            build(sampleServer());
            throw new AssertionError("expected NoProtocolException");
        } catch (NoProtocolException expected) {
        }
    }

    @Test
    public void lanBypassInTheCoreSendsPrivateRangesDirectAndTheRestThroughTheProxy() throws Exception {
        // Both prefs are needed for the bypass to be done by rules in the core config.
        AppPreferences.edit().putBoolean("bypass_lan_preference", true).putBoolean("bypass_in_core_preference", true).commit();
        JSONArray rules = build(sampleServer()).getJSONObject("router").getJSONArray("rules");

        // Rule order matters: the direct rule comes first, so private ranges match it before the
        // proxy rule.
        assertEquals(2, rules.length());
        assertEquals("direct_out", rules.getJSONObject(0).getString("target"));
        List<String> direct = strings(rules.getJSONObject(0).getJSONArray("ip"));
        assertTrue(direct.containsAll(Arrays.asList("10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16")));
        assertEquals("proxy_out", rules.getJSONObject(1).getString("target"));
        List<String> proxied = strings(rules.getJSONObject(1).getJSONArray("ip"));
        assertTrue(proxied.contains("1.0.0.0/8"));
        assertFalse(proxied.contains("10.0.0.0/8"));
        // Guards against an empty range string that could come from an empty split element.
        assertFalse(direct.contains("") || proxied.contains(""));
    }
}
