/*
 * Represents an outbound entry whose JSON has protocol "tryall" and a TryallSettings object under
 * "settings", beside the tag from Outbound. Instances are equal, hash alike and print alike when
 * their tags and settings match.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.TryallSettings;

public final class TryallOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "tryall";

@Expose
@SerializedName("settings")
private final TryallSettings settings = new TryallSettings();


@Override
public final boolean canEqual(Object other) {
    return other instanceof TryallOutbound;
}

public final TryallSettings getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof TryallOutbound)) {
        return false;
    }
    TryallOutbound other = (TryallOutbound) o;
    if (!other.canEqual(this))
        return false;
    // The base check handles the tag; the protocol step then compares this instance's field with
    // the same literal, and settings decide the rest.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "tryall";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    TryallSettings this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "tryall".hashCode();
    TryallSettings $settings = getSettings();
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    // Text output omits the tag and shows the settings through their own toString.
    return "TryallOutbound(protocol=tryall, settings=" + getSettings() + ")";
}
}
