/*
 * Models an outbound entry carrying protocol "quic" and a QuicSetting under "settings" in its
 * JSON, together with the inherited tag. Instances compare and hash by tag and settings, the
 * protocol being fixed for the class.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.QuicSetting;

public final class QuicOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "quic";

@Expose
@SerializedName("settings")
private final QuicSetting settings = new QuicSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof QuicOutbound;
}

public final QuicSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof QuicOutbound)) {
        return false;
    }
    QuicOutbound other = (QuicOutbound) o;
    if (!other.canEqual(this))
        return false;
    // The tag comparison lives in Outbound; if it fails the settings are never compared.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "quic";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    QuicSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "quic".hashCode();
    QuicSetting $settings = getSettings();
    // Null settings count as 43, the same value the base class uses for a null tag.
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "QuicOutbound(protocol=quic, settings=" + getSettings() + ")";
}
}
