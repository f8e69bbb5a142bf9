/*
 * Keeps a list of actor names under the JSON key actors; Lombok supplies equals, hashCode and
 * toString, chaining to Setting.
 */
package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@EqualsAndHashCode(callSuper = true)
@ToString
public final class RRSetting extends Setting {
    public final List<String> getActors() {
        return actors;
    }
    @Expose
    @SerializedName("actors")
    private final List<String> actors = new ArrayList<>();
}
