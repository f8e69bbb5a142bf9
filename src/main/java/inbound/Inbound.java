/*
 * Base of every inbound entry. Subclasses pass the protocol through the protected constructor, so
 * it cannot change afterwards.
 */
package inbound;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every inbound entry: its tag and protocol.
 */
@Getter
@Setter
@ToString
public class Inbound {
    @Expose
    @SerializedName("tag")
    private String tag;

    @Expose
    @SerializedName("protocol")
    private final String protocol;

    protected Inbound(String protocol) {
        this.protocol = protocol;
    }
}
