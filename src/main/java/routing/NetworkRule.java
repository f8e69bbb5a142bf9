/*
 * A router rule that matches the network type; Gson maps its values under "network", next to the
 * inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Network types, tcp or udp.
 */
public final class NetworkRule extends Rule {
    @Expose
    @SerializedName("network")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
