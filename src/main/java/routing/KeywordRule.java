/*
 * A router rule that matches domain keywords; Gson maps its values under "domainKeyword", next to
 * the inherited "target".
 */
package routing;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Keywords found in the domain.
 */
public final class KeywordRule extends Rule {
    @Expose
    @SerializedName("domainKeyword")
    private final List<String> values = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what is serialized.
     */
    @Override
    public List<String> getValues() {
        return values;
    }
}
