/*
 * Models the outbound entry written to JSON with the fixed protocol "amux", a nested AmuxSetting
 * under "settings" and the tag from Outbound. equals, hashCode and toString all combine the
 * inherited tag with the protocol literal and the settings object.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.AmuxSetting;

public final class AmuxOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "amux";

@Expose
@SerializedName("settings")
private final AmuxSetting settings = new AmuxSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof AmuxOutbound;
}

public final AmuxSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof AmuxOutbound)) {
        return false;
    }
    AmuxOutbound other = (AmuxOutbound) o;
    // Asking the other object's canEqual keeps the result symmetric, so a base Outbound with the
    // same tag is not equal to this type.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "amux";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    AmuxSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // Mixes the protocol literal into the tag hash with factor 59; settings follow, with 43 used
    // when they are null.
    result = result * 59 + "amux".hashCode();
    AmuxSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "AmuxOutbound(protocol=amux, settings=" + getSettings() + ")";
}
}
