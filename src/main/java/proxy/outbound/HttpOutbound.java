/*
 * Represents the outbound entry whose JSON holds protocol "http" and an HttpSetting under
 * "settings", with the tag inherited from Outbound. Its equality, hashing and toString are built
 * from the tag, the fixed protocol and the settings object.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.HttpSetting;

public final class HttpOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "http";

@Expose
@SerializedName("settings")
private final HttpSetting settings = new HttpSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof HttpOutbound;
}

public final HttpSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof HttpOutbound)) {
        return false;
    }
    HttpOutbound other = (HttpOutbound) o;
    // Checking canEqual on the other object keeps equals symmetric across the Outbound subclasses.
    if (!other.canEqual(this))
        return false;
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "http";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    HttpSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "http".hashCode();
    HttpSetting $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    // Prints the protocol as the literal and the settings through their own toString; the tag is
    // not included.
    return "HttpOutbound(protocol=http, settings=" + getSettings() + ")";
}
}
