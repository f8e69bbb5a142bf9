/*
 * Gson-mapped address, port, uuid, alterId and security for one server, with Lombok setters,
 * toString, and equals and hashCode that include the Setting fields.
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
public final class VmessSettings extends Setting {
    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("port")
    private int port;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    @Expose
    @SerializedName("alterId")
    private int alterId;

    @Expose
    @SerializedName("security")
    private String security;
}
