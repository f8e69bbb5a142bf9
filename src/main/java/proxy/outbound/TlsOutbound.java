/*
 * Describes an outbound entry whose JSON holds protocol "tls" and a TlsSetting under "settings",
 * with the inherited tag. Equality and hashing combine the tag from Outbound with the fixed
 * protocol and the settings object.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.TlsSetting;

public final class TlsOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "tls";

@Expose
@SerializedName("settings")
private final TlsSetting settings = new TlsSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof TlsOutbound;
}

public final TlsSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof TlsOutbound)) {
        return false;
    }
    TlsOutbound other = (TlsOutbound) o;
    if (!other.canEqual(this))
        return false;
    // Tags are compared in Outbound first, so entries with different tags are unequal whatever
    // their settings.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "tls";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    TlsSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "tls".hashCode();
    TlsSetting $settings = getSettings();
    // Null settings add 43; otherwise the settings' own hash is added after scaling the running
    // result by 59.
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "TlsOutbound(protocol=tls, settings=" + getSettings() + ")";
}
}
