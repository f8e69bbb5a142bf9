package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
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
     * The list is stored as passed, not copied, so later changes made by the caller show up in
     * getConfigs, equals and hashCode. A null list is accepted.
     */
    public ServerModel(String name, String location, String ip, ArrayList configs) {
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
        other.getClass();
        String str = this.name;
        String str2 = other.name;
        if (str == null ? str2 != null : !str.equals(str2)) {
            return false;
        }
        String str3 = this.location;
        String str4 = other.location;
        if (str3 == null ? str4 != null : !str3.equals(str4)) {
            return false;
        }
        String str5 = this.ip;
        String str6 = other.ip;
        if (str5 == null ? str6 != null : !str5.equals(str6)) {
            return false;
        }
        // List equality is order-sensitive and compares element by element with
        // ConfigModel.equals. The same configs in a different order make two servers unequal.
        List<ConfigModel> list = this.configs;
        List<ConfigModel> list2 = other.configs;
        return list == null ? list2 == null : list.equals(list2);
    }

    /**
     * With every field null: 43 + 59 = 102, then 102 * 59 + 43 = 6061, then 6061 * 59 + 43 =
     * 357642, and finally 357642 * 59 + 43 = 21100921.
     */
    @Override
    public final int hashCode() {
        String str = this.name;
        int result = (str == null ? 43 : str.hashCode()) + 59;
        String str2 = this.location;
        int result2 = (result * 59) + (str2 == null ? 43 : str2.hashCode());
        String str3 = this.ip;
        int result3 = (result2 * 59) + (str3 == null ? 43 : str3.hashCode());
        List<ConfigModel> list = this.configs;
        return (result3 * 59) + (list == null ? 43 : list.hashCode());
    }

    @Override
    public final String toString() {
        return "ServerModel(name=" + this.name + ", location=" + this.location + ", ip=" + this.ip + ", configs=" + this.configs + ")";
    }
}
