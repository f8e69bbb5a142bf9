/*
 * Holds address, port, username and password for JSON mapping; class-level @Setter generates a
 * setter for each field, and equals and hashCode also consult Setting.
 */
package config.settings;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
@Setter
public final class SocksSetting extends Setting {
    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("port")
    private int port;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;
}
