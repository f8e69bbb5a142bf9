/*
 * Models the outbound entry whose JSON has protocol "failover" and a FailoverSetting under
 * "settings", plus the tag held by Outbound. The equality, hashing and text methods treat the tag
 * and the settings object as what tells one instance from another.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.FailoverSetting;

public final class FailoverOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "failover";

@Expose
@SerializedName("settings")
private final FailoverSetting settings = new FailoverSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof FailoverOutbound;
}

/**
 * Returns the stored instance itself; since the field is final, changes go through this object
 * rather than by swapping it.
 */
public final FailoverSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof FailoverOutbound)) {
        return false;
    }
    FailoverOutbound other = (FailoverOutbound) o;
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "failover";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    FailoverSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // Equal tags and equal settings give equal hashes, as the protocol term is the same for every
    // instance of this class.
    result = result * 59 + "failover".hashCode();
    FailoverSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "FailoverOutbound(protocol=failover, settings=" + getSettings() + ")";
}
}
