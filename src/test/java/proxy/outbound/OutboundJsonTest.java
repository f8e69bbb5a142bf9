/*
 * Checks the JSON written for leaf outbounds and the parsing of a backend envelope, both through a
 * Gson that honours only @Expose.
 */
package proxy.outbound;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.DecryptedModel;

/** The leaf outbounds go out, and the backend envelopes come in, through a Gson that honours only @Expose. */
@RunWith(RobolectricTestRunner.class)
public class OutboundJsonTest {
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Test
    public void outboundsSerialiseToTheKeysTheCoreReads() {
        TrojanOutbound trojan = new TrojanOutbound();
        trojan.setTag("trojan_1");
        trojan.getSettings().setAddress("example.org");
        trojan.getSettings().setPort(443);
        trojan.getSettings().setPassword("secret");
        // The whole string is compared, so key order is pinned too. Gson leaves out null fields by
        // default, so settings never set do not appear.
        assertEquals("{\"protocol\":\"trojan\",\"settings\":{\"address\":\"example.org\",\"port\":443,\"password\":\"secret\"},"
                + "\"tag\":\"trojan_1\"}", gson.toJson(trojan));

        TryallOutbound tryall = new TryallOutbound();
        tryall.setTag("proxy_out");
        tryall.getSettings().getActors().add("trojan_1");
        tryall.getSettings().setDelayBase(400);
        // Only the settings subtree is inspected here: actors must be a JSON array of tags and
        // delayBase a number.
        JsonObject settings = gson.toJsonTree(tryall).getAsJsonObject().getAsJsonObject("settings");
        assertEquals("[\"trojan_1\"]", settings.get("actors").toString());
        assertEquals(400, settings.get("delayBase").getAsInt());
    }

    @Test
    public void envelopeKeepsItsDataObject() {
        // The data object is kept as a JsonObject that can be read by key, such as "base_url"
        // below.
        DecryptedModel model = gson.fromJson("{\"success\":true,\"data\":{\"base_url\":\"http://127.0.0.1\"}}",
                DecryptedModel.class);
        assertEquals(true, model.isSuccess());
        assertEquals("http://127.0.0.1", model.getData().get("base_url").getAsString());
    }
}
