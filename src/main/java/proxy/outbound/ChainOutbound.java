/*
 * Represents a JSON outbound entry marked with protocol "chain" that carries a ChainSetting under
 * "settings" beside the inherited tag. Two instances compare equal, hash alike and print alike
 * when their tags and settings agree.
 */
package proxy.outbound;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import config.settings.ChainSetting;

public final class ChainOutbound extends Outbound {

@Expose
@SerializedName("protocol")
private final String protocol = "chain";

@Expose
@SerializedName("settings")
private final ChainSetting settings = new ChainSetting();

@Override
public final boolean canEqual(Object other) {
    return other instanceof ChainOutbound;
}

public final ChainSetting getSettings() {
    return this.settings;
}

@Override
public final boolean equals(Object o) {
    if (o == this) {
        return true;
    }
    if (!(o instanceof ChainOutbound)) {
        return false;
    }
    ChainOutbound other = (ChainOutbound) o;
    if (!other.canEqual(this))
        return false;
    // Delegates the tag comparison to Outbound before checking this class's own fields; the
    // protocol check then compares this instance's field with the same literal.
    if (!super.equals(o))
        return false;
    String this$protocol = this.protocol, other$protocol = "chain";
    if ((this$protocol == null) ? (other$protocol != null) : !this$protocol.equals(other$protocol))
        return false;
    ChainSetting this$settings = getSettings(), other$settings = other.getSettings();
    return !((this$settings == null) ? (other$settings != null) : !this$settings.equals(other$settings));
}

@Override
public final int hashCode() {
    int result = super.hashCode();
    result = result * 59 + "chain".hashCode();
    ChainSetting $settings = getSettings();
    // A null settings object contributes 43, matching the null rule used for the tag.
    result = result * 59 + (($settings == null) ? 43 : $settings.hashCode());
    return result;
}

@Override
public final String toString() {
    return "ChainOutbound(protocol=chain, settings=" + getSettings() + ")";
}
}
