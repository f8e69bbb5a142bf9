/*
 * A router rule that matches domain suffixes; Gson maps its values under "domainSuffix", next to
 * the inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Domain suffixes.
 */
public final class SuffixRule extends Rule {
    @Expose
    @SerializedName("domainSuffix")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
