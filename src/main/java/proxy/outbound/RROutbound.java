/*
 * Represents the outbound entry serialized with protocol "rr" and an RRSetting under "settings",
 * beside the inherited tag. equals, hashCode and toString join the tag, this protocol literal and
 * the settings object.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.RRSetting;

public final class RROutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "rr";

@Expose
@SerializedName("settings")
private final RRSetting settings = new RRSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof RROutbound;
}

public final RRSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof RROutbound)) {
        return false;
    }
    RROutbound other = (RROutbound) o;
    // Asking the other side's canEqual keeps equality symmetric, so a plain Outbound sharing the
    // tag never equals this type.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "rr";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    RRSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // "rr".hashCode() is 114 * 31 + 114 = 3648, added after the tag hash is multiplied by 59.
    result = result * 59 + "rr".hashCode();
    RRSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "RROutbound(protocol=rr, settings=" + getSettings() + ")";
}
}
