/*
 * Describes one connection configuration of a server, filled by Gson from the JSON keys named in
 * @SerializedName, with no constructor or setters. Instances sit inside ServerModel's configs
 * list, and ServerModel's equals and hashCode depend on the equals and hashCode here for each
 * element. equals compares the five primitive fields first and the eight strings after them, and
 * hashCode folds the fields in that same order.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
    /**
     * ping and alterId are plain ints, so a missing key reads as 0 and cannot be told apart from
     * an explicit 0.
     */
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
        // All five primitives are checked before any string, so a mismatch among them returns
        // without touching the string fields.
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
        String type = this.type;
        String otherType = other.type;
        // Null-safe comparison, as for each string below: both null counts as equal, exactly one
        // null as different, and otherwise String.equals decides.
        if (type == null ? otherType != null : !type.equals(otherType)) {
            return false;
        }
        String endpoint = this.endpoint;
        String otherEndpoint = other.endpoint;
        if (endpoint == null ? otherEndpoint != null : !endpoint.equals(otherEndpoint)) {
            return false;
        }
        String uuid = this.uuid;
        String otherUuid = other.uuid;
        if (uuid == null ? otherUuid != null : !uuid.equals(otherUuid)) {
            return false;
        }
        String password = this.password;
        String otherPassword = other.password;
        if (password == null ? otherPassword != null : !password.equals(otherPassword)) {
            return false;
        }
        String method = this.method;
        String otherMethod = other.method;
        if (method == null ? otherMethod != null : !method.equals(otherMethod)) {
            return false;
        }
        String security = this.security;
        String otherSecurity = other.security;
        if (security == null ? otherSecurity != null : !security.equals(otherSecurity)) {
            return false;
        }
        String host = this.host;
        String otherHost = other.host;
        if (host == null ? otherHost != null : !host.equals(otherHost)) {
            return false;
        }
        String sni = this.sni;
        String otherSni = other.sni;
        return sni == null ? otherSni == null : sni.equals(otherSni);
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

    /**
     * Returned as stored, in whatever form the JSON carried it.
     */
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

    @Override
    public final String toString() {
        // Every field, password and uuid included, goes into the text, and string concatenation
        // prints null strings as "null".
        return "ConfigModel(enabled=" + this.enabled + ", type=" + this.type + ", endpoint=" + this.endpoint + ", uuid=" + this.uuid + ", password=" + this.password + ", method=" + this.method + ", security=" + this.security + ", ping=" + this.ping + ", fallback=" + this.fallback + ", alterId=" + this.alterId + ", host=" + this.host + ", sni=" + this.sni + ", allowInsecure=" + this.allowInsecure + ")";
    }

    @Override
    public final int hashCode() {
        // Folds enabled, ping, fallback and alterId in that order, starting at the boolean term
        // plus 59 and then multiplying by 59 and adding the next value. With enabled true, ping 0,
        // fallback false and alterId 0 the steps give 138, then 138 * 59 + 0 = 8142, then 8142 *
        // 59 + 97 = 480475, then 480475 * 59 + 0 = 28348025.
        int result = (((((((this.enabled ? 79 : 97) + 59) * 59) + this.ping) * 59) + (this.fallback ? 79 : 97)) * 59) + this.alterId;
        // allowInsecure is folded in before the strings, matching the order in which equals checks
        // it. The strings follow, with 43 standing for null.
        int result2 = (result * 59) + (this.allowInsecure ? 79 : 97);
        String type = this.type;
        int result3 = (result2 * 59) + (type == null ? 43 : type.hashCode());
        String endpoint = this.endpoint;
        int result4 = (result3 * 59) + (endpoint == null ? 43 : endpoint.hashCode());
        String uuid = this.uuid;
        int result5 = (result4 * 59) + (uuid == null ? 43 : uuid.hashCode());
        String password = this.password;
        int result6 = (result5 * 59) + (password == null ? 43 : password.hashCode());
        String method = this.method;
        int result7 = (result6 * 59) + (method == null ? 43 : method.hashCode());
        String security = this.security;
        int result8 = (result7 * 59) + (security == null ? 43 : security.hashCode());
        String host = this.host;
        int result9 = (result8 * 59) + (host == null ? 43 : host.hashCode());
        String sni = this.sni;
        return (result9 * 59) + (sni == null ? 43 : sni.hashCode());
    }
}
