/*
 * A router rule that matches full domain names; Gson maps its values under "domain", next to the
 * inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Full domain names.
 */
public final class DomainRule extends Rule {
    @Expose
    @SerializedName("domain")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
