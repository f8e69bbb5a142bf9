/*
 * Holds JSON-mapped settings for an actor list, a listen address and port, an accept limit and a
 * concurrency level, with Gson keys set by @SerializedName.
 */
package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
public final class AmuxSetting extends Setting {
    /**
     * Returns the list itself rather than a copy, so callers fill in actor names in place.
     */
    public final List<String> getActors() {
        return actors;
    }
    @Expose
    @SerializedName("actors")
    private final List<String> actors = new ArrayList<>();

    @Expose
    @SerializedName("address")
    @Setter
    private String address;

    @Expose
    @SerializedName("port")
    @Setter
    private int port;

    /**
     * Has no setter, so it stays 0 until useDefaultMaxAccepts or deserialization sets it; toString
     * prints it under the label accepts.
     */
    @Expose
    @SerializedName("maxAccepts")
    @ToString.Include(name = "accepts")
    private int maxAccepts;

    @Expose
    @SerializedName("concurrency")
    private int concurrency;

    public final void setDefaultConcurrency() {
        this.concurrency = 2;
    }

    public final void useDefaultMaxAccepts() {
        this.maxAccepts = 8;
    }
}
