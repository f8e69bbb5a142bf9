/*
 * Represents the outbound entry serialized with protocol "socks" and a SocksSetting under
 * "settings", along with the tag from Outbound. Two instances are equal and hash alike when their
 * tags and settings are equal.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.SocksSetting;

public final class SocksOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "socks";

@Expose
@SerializedName("settings")
private final SocksSetting settings = new SocksSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof SocksOutbound;
}

public final SocksSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof SocksOutbound)) {
        return false;
    }
    SocksOutbound other = (SocksOutbound) o;
    // canEqual is asked of the other object so that the check holds in both directions among
    // Outbound subclasses.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "socks";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    SocksSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "socks".hashCode();
    // Multiplying by 59 before each term keeps tag, protocol and settings at different weights; 43
    // is used for null settings.
    SocksSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "SocksOutbound(protocol=socks, settings=" + getSettings() + ")";
}
}
