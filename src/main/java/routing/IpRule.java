/*
 * A router rule that matches addresses and ranges; Gson maps its values under "ip", next to the
 * inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * IP addresses and CIDR ranges.
 */
public final class IpRule extends Rule {
    @Expose
    @SerializedName("ip")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
