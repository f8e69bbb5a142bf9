/*
 * Abstract base of the router rules. It holds the outbound tag, which is serialized as "target",
 * and each subclass keeps its own values list under a JSON key of its own, reached through
 * getValues. The Lombok toString prints only the tag.
 */
package routing;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the router rules: the outbound tag that matching traffic goes to. Each subclass names
 * its own list of values.
 */
@ToString
public abstract class Rule {
    @Expose
    @SerializedName("target")
    @Getter
    @Setter
    private String outboundTag;

    public abstract List<String> getValues();
}
