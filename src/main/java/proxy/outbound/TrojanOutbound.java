/*
 * Models the outbound entry serialized with protocol "trojan" and a TrojanSettings object under
 * "settings", plus the inherited tag. equals, hashCode and toString are formed from the tag, the
 * protocol literal and the settings.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.TrojanSettings;

public final class TrojanOutbound extends Outbound {
@Expose
@SerializedName("protocol")
private final String protocol = "trojan";

@Expose
@SerializedName("settings")
private final TrojanSettings settings = new TrojanSettings();

@Override
public final boolean canEqual(Object other) {
    return other instanceof TrojanOutbound;
}

public final TrojanSettings getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof TrojanOutbound)) {
        return false;
    }
    TrojanOutbound other = (TrojanOutbound) o;
    // Checking the other side's canEqual keeps equality symmetric, so no plain Outbound or other
    // subclass with the same tag matches.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "trojan";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    TrojanSettings this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "trojan".hashCode();
    TrojanSettings $settings = getSettings();
    // With a null tag and null settings this gives (102 * 59 + "trojan".hashCode()) * 59 + 43,
    // with int overflow wrapping.
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "TrojanOutbound(protocol=trojan, settings=" + getSettings() + ")";
}

}
