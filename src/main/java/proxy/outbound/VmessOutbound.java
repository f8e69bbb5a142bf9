/*
 * Describes the outbound entry serialized with protocol "vmess" and a VmessSettings object under
 * "settings", alongside the inherited tag. Its equality and hash depend on the tag and the
 * settings, the protocol being a fixed literal.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.VmessSettings;

public final class VmessOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "vmess";

@Expose
@SerializedName("settings")
private final VmessSettings settings = new VmessSettings();

@Override
public final boolean canEqual(Object other) {
    return other instanceof VmessOutbound;
}

public final VmessSettings getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof VmessOutbound)) {
        return false;
    }
    VmessOutbound other = (VmessOutbound) o;
    // Asking the other object's canEqual stops a base Outbound with the same tag from being
    // reported equal, keeping equals symmetric.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "vmess";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    VmessSettings this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "vmess".hashCode();
    VmessSettings $settings = getSettings();
    // The settings' own hashCode feeds in here, so two instances with equal settings and tags hash
    // the same.
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "VmessOutbound(protocol=vmess, settings=" + getSettings() + ")";
}
}
