/*
 * Represents the outbound entry serialized with protocol "drop" and no nested settings; only its
 * inherited tag separates one instance from another in equals and hashCode.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DropOutbound extends Outbound {
@Expose
@SerializedName("protocol")
private final String protocol = "drop";

@Override
public final boolean canEqual(Object other) {
    return other instanceof DropOutbound;
}


@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof DropOutbound)) {
        return false;
    }
    DropOutbound other = (DropOutbound) o;
    // Requiring the other object to accept this one through canEqual stops a plain Outbound with
    // the same tag from comparing equal.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "drop";
    return !((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "drop".hashCode();
    return result;
}

@Override
public final String toString() {
    return "DropOutbound(protocol=drop)";
}

}
