/*
 * Represents the outbound entry serialized with protocol "direct" and no settings object, so its
 * equality and hash rest on the inherited tag plus the fixed protocol literal.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DirectOutbound extends Outbound {
@Expose
@SerializedName("protocol")
private final String protocol = "direct";

@Override
public final boolean canEqual(Object other) {
    return other instanceof DirectOutbound;
}


@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof DirectOutbound)) {
        return false;
    }
    DirectOutbound other = (DirectOutbound) o;
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "direct";
    return !((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // With a null tag the base gives 102, so the result is 102 * 59 + "direct".hashCode(),
    // wrapping on int overflow.
    result = result * 59 + "direct".hashCode();
    return result;
}

@Override
public final String toString() {
    return "DirectOutbound(protocol=direct)";
}

}
