/*
 * Describes an outbound entry serialized with protocol "h2", an H2Setting under "settings" and the
 * inherited tag. equals and hashCode first defer to Outbound for the tag and then add the protocol
 * literal and settings.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.H2Setting;

public final class H2Outbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "h2";

@Expose
@SerializedName("settings")
private final H2Setting settings = new H2Setting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof H2Outbound;
}

public final H2Setting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof H2Outbound)) {
        return false;
    }
    H2Outbound other = (H2Outbound) o;
    if (!other.canEqual(this))
        return false;
    // Running the base check after canEqual means tags must match before settings are compared at
    // all.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "h2";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    H2Setting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    // "h2".hashCode() is 104 * 31 + 50 = 3274, which is added after multiplying the tag hash by
    // 59.
    result = result * 59 + "h2".hashCode();
    H2Setting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "H2Outbound(protocol=h2, settings=" + getSettings() + ")";
}
}
