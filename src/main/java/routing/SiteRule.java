/*
 * A router rule that matches site lists; Gson maps its values under "external", next to the
 * inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Site lists in a .dat file ("site:file:tag" or "site:tag").
 */
public final class SiteRule extends Rule {
    @Expose
    @SerializedName("external")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
