/*
 * Represents an outbound entry whose JSON holds protocol "ws" and a WsSettings object under
 * "settings", with the tag from Outbound. equals, hashCode and toString build on the tag, the
 * protocol literal and the settings.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.WsSettings;

public final class WsOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "ws";

@Expose
@SerializedName("settings")
private final WsSettings settings = new WsSettings();

@Override
public final boolean canEqual(Object other) {
    return other instanceof WsOutbound;
}

public final WsSettings getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof WsOutbound)) {
        return false;
    }
    WsOutbound other = (WsOutbound) o;
    if (!other.canEqual(this))
        return false;
    // Outbound compares the tags first; only when they match are the protocol and settings
    // examined.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "ws";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    WsSettings this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // "ws".hashCode() is 119 * 31 + 115 = 3804, added after the tag hash is multiplied by 59.
    result = result * 59 + "ws".hashCode();
    WsSettings $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "WsOutbound(protocol=ws, settings=" + getSettings() + ")";
}
}
