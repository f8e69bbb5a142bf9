/*
 * A router rule that matches country codes; Gson maps its values under "geoip", next to the
 * inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Country codes looked up in geo.mmdb.
 */
public final class GeoipRule extends Rule {
    @Expose
    @SerializedName("geoip")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
