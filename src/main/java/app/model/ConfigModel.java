package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared and there are no setters, so unset fields keep false, 0 or null. For
 * ping and alterId, an absent value cannot be told apart from 0.
 */
public final class ConfigModel {
    @SerializedName("enabled")
    @Expose private boolean enabled;
    @SerializedName("type")
    @Expose private String type;
    @SerializedName("endpoint")
    @Expose private String endpoint;
    @SerializedName("uuid")
    @Expose private String uuid;
    @SerializedName("password")
    @Expose private String password;
    @SerializedName("method")
    @Expose private String method;
    @SerializedName("security")
    @Expose private String security;
    @SerializedName("ping")
    @Expose private int ping;
    @SerializedName("fallback")
    @Expose private boolean fallback;
    @SerializedName("alterId")
    @Expose private int alterId;
    @SerializedName("host")
    @Expose private String host;
    @SerializedName("sni")
    @Expose private String sni;
    @SerializedName("allowInsecure")
    @Expose private boolean allowInsecure;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConfigModel)) {
            return false;
        }
        ConfigModel other = (ConfigModel) obj;
        other.getClass();
        // The five primitive fields are checked before any string. A mismatch there returns early,
        // with no null handling or character comparison.
        if (this.enabled != other.enabled) {
            return false;
        }
        if (this.ping != other.ping) {
            return false;
        }
        if (this.fallback != other.fallback) {
            return false;
        }
        if (this.alterId != other.alterId) {
            return false;
        }
        if (this.allowInsecure != other.allowInsecure) {
            return false;
        }
        String str = this.type;
        String str2 = other.type;
        if (str == null ? str2 != null : !str.equals(str2)) {
            return false;
        }
        String str3 = this.endpoint;
        String str4 = other.endpoint;
        if (str3 == null ? str4 != null : !str3.equals(str4)) {
            return false;
        }
        String str5 = this.uuid;
        String str6 = other.uuid;
        if (str5 == null ? str6 != null : !str5.equals(str6)) {
            return false;
        }
        String str7 = this.password;
        String str8 = other.password;
        if (str7 == null ? str8 != null : !str7.equals(str8)) {
            return false;
        }
        String str9 = this.method;
        String str10 = other.method;
        if (str9 == null ? str10 != null : !str9.equals(str10)) {
            return false;
        }
        String str11 = this.security;
        String str12 = other.security;
        if (str11 == null ? str12 != null : !str11.equals(str12)) {
            return false;
        }
        String str13 = this.host;
        String str14 = other.host;
        if (str13 == null ? str14 != null : !str13.equals(str14)) {
            return false;
        }
        String str15 = this.sni;
        String str16 = other.sni;
        return str15 == null ? str16 == null : str15.equals(str16);
    }

    public final int getAlterId() {
        return this.alterId;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final String getHost() {
        return this.host;
    }

    public final String getMethod() {
        return this.method;
    }

    public final String getPassword() {
        return this.password;
    }

    public final int getPing() {
        return this.ping;
    }

    public final String getSecurity() {
        return this.security;
    }

    public final String getSni() {
        return this.sni;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final boolean isAllowInsecure() {
        return this.allowInsecure;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isFallback() {
        return this.fallback;
    }

    /**
     * Prints every field in declaration order, including password and uuid.
     */
    @Override
    public final String toString() {
        return "ConfigModel(enabled=" + this.enabled + ", type=" + this.type + ", endpoint=" + this.endpoint + ", uuid=" + this.uuid + ", password=" + this.password + ", method=" + this.method + ", security=" + this.security + ", ping=" + this.ping + ", fallback=" + this.fallback + ", alterId=" + this.alterId + ", host=" + this.host + ", sni=" + this.sni + ", allowInsecure=" + this.allowInsecure + ")";
    }

    /**
     * Primitives are folded first, in the order equals checks them, and then the strings. The
     * multiplier is 59, true counts 79, false 97 and null 43. Keep this in step with equals
     * whenever fields change.
     */
    @Override
    public final int hashCode() {
        // Example with every primitive at its default. enabled false gives 97 + 59 = 156. ping 0
        // gives 156 * 59 = 9204. fallback false gives 9204 * 59 + 97 = 543133. alterId 0 gives
        // 543133 * 59 = 32044847.
        int result = (((((((this.enabled ? 79 : 97) + 59) * 59) + this.ping) * 59) + (this.fallback ? 79 : 97)) * 59) + this.alterId;
        int result2 = (result * 59) + (this.allowInsecure ? 79 : 97);
        String str = this.type;
        int result3 = (result2 * 59) + (str == null ? 43 : str.hashCode());
        String str2 = this.endpoint;
        int result4 = (result3 * 59) + (str2 == null ? 43 : str2.hashCode());
        String str3 = this.uuid;
        int result5 = (result4 * 59) + (str3 == null ? 43 : str3.hashCode());
        String str4 = this.password;
        int result6 = (result5 * 59) + (str4 == null ? 43 : str4.hashCode());
        String str5 = this.method;
        int result7 = (result6 * 59) + (str5 == null ? 43 : str5.hashCode());
        String str6 = this.security;
        int result8 = (result7 * 59) + (str6 == null ? 43 : str6.hashCode());
        String str7 = this.host;
        int result9 = (result8 * 59) + (str7 == null ? 43 : str7.hashCode());
        String str8 = this.sni;
        return (result9 * 59) + (str8 == null ? 43 : str8.hashCode());
    }
}
