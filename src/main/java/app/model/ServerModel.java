/*
 * Groups a server's name, location, ip and its list of ConfigModel entries, and can be filled by
 * Gson or built through the public constructor. equals and hashCode treat two servers as equal
 * only when all four fields match, and the configs list is compared element by element.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ServerModel {
    @SerializedName("name")
    @Expose private String name;
    @SerializedName("location")
    @Expose private String location;
    @SerializedName("ip")
    @Expose private String ip;
    @SerializedName("configs")
    @Expose private List<ConfigModel> configs;

    /**
     * Stores the given list reference as is, so later changes made through that list show up in
     * this object and in its equality and hash.
     */
    public ServerModel(String name, String location, String ip, List<ConfigModel> configs) {
        this.name = name;
        this.location = location;
        this.ip = ip;
        this.configs = configs;
    }

    public final List<ConfigModel> getConfigs() {
        return this.configs;
    }

    public final String getIp() {
        return this.ip;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ServerModel)) {
            return false;
        }
        ServerModel other = (ServerModel) obj;
        String name = this.name;
        String otherName = other.name;
        if (name == null ? otherName != null : !name.equals(otherName)) {
            return false;
        }
        String location = this.location;
        String otherLocation = other.location;
        if (location == null ? otherLocation != null : !location.equals(otherLocation)) {
            return false;
        }
        String ip = this.ip;
        String otherIp = other.ip;
        if (ip == null ? otherIp != null : !ip.equals(otherIp)) {
            return false;
        }
        List<ConfigModel> configs = this.configs;
        List<ConfigModel> otherConfigs = other.configs;
        // List.equals requires the same size and pairwise equal elements in the same order, so the
        // same configs in a different order make the servers unequal.
        return configs == null ? otherConfigs == null : configs.equals(otherConfigs);
    }

    @Override
    public final int hashCode() {
        String name = this.name;
        // Starts from name's hash plus 59, the same seed pattern as the other models. A null
        // configs list adds 43, while an empty list adds List.hashCode of an empty list, which is
        // 1.
        int result = (name == null ? 43 : name.hashCode()) + 59;
        String location = this.location;
        int result2 = (result * 59) + (location == null ? 43 : location.hashCode());
        String ip = this.ip;
        int result3 = (result2 * 59) + (ip == null ? 43 : ip.hashCode());
        List<ConfigModel> configs = this.configs;
        return (result3 * 59) + (configs == null ? 43 : configs.hashCode());
    }

    @Override
    public final String toString() {
        return "ServerModel(name=" + this.name + ", location=" + this.location + ", ip=" + this.ip + ", configs=" + this.configs + ")";
    }
}
