package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One upstream proxy the user added. The persistent fields travel as JSON (export/import, the
 * "model" extra); checking, lastLatency and selected are runtime state of the proxy list.
 */
public final class ProxyConfig {
    @SerializedName("protocol")
    @Expose private String type;
    @SerializedName("host")
    @Expose private String address;
    @SerializedName("port")
    @Expose private int port;
    @SerializedName("username")
    @Expose private String username;
    @SerializedName("password")
    @Expose private String password;
    @SerializedName("allow_insecure")
    @Expose private boolean allowInsecure;

    /** True while a ping of this proxy runs. */
    public boolean checking;
    /** Last ping in ms: 0 unchecked, above 0 ok, below 0 failed. */
    public long lastLatency;
    /** Selected in the list's selection mode. */
    public boolean selected;

    public ProxyConfig() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAllowInsecure() {
        return allowInsecure;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProxyConfig)) {
            return false;
        }
        ProxyConfig other = (ProxyConfig) o;
        return port == other.port
                && Objects.equals(type, other.type)
                && Objects.equals(address, other.address)
                && Objects.equals(username, other.username)
                && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, address, port, username, password);
    }

    @Override
    public String toString() {
        return "ProxyConfig(type=" + type + ", address=" + address + ", port=" + port
                + ", username=" + username + ", allowInsecure=" + allowInsecure + ")";
    }
}
