/*
 * Gson-mapped list of actors and a delay base. The list is created empty and is final, so callers
 * fill it through getActors rather than replacing it.
 */
package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * equals and hashCode cover the Setting fields as well as actors and delayBase.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public final class TryallSettings extends Setting {
    /**
     * Returns the field itself, so additions change this setting directly.
     */
    public final List<String> getActors() {
        return actors;
    }
    @Expose
    @SerializedName("actors")
    private final List<String> actors = new ArrayList<>();

    @Expose
    @SerializedName("delayBase")
    private int delayBase;

    public final void setDelayBase(int delayBase) {
        this.delayBase = delayBase;
    }
}
