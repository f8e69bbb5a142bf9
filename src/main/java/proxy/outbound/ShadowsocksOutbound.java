/*
 * Models an outbound entry whose JSON has protocol "shadowsocks" and a ShadowsocksSetting under
 * "settings", plus the tag kept by Outbound. Equality and hashing use the tag and settings, with
 * the protocol literal folded in as a constant for the class.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.ShadowsocksSetting;

public final class ShadowsocksOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "shadowsocks";

@Expose
@SerializedName("settings")
private final ShadowsocksSetting settings = new ShadowsocksSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof ShadowsocksOutbound;
}

public final ShadowsocksSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof ShadowsocksOutbound)) {
        return false;
    }
    ShadowsocksOutbound other = (ShadowsocksOutbound) o;
    if (!other.canEqual(this))
        return false;
    // Defers to Outbound for the tag before looking at fields of this class; the protocol
    // comparison that follows checks this instance's field against the same literal.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "shadowsocks";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    ShadowsocksSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "shadowsocks".hashCode();
    ShadowsocksSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    // The tag is left out of this text; only the protocol literal and the settings' own toString
    // appear.
    return "ShadowsocksOutbound(protocol=shadowsocks, settings=" + getSettings() + ")";
}

}
