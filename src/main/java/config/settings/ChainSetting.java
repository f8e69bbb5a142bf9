package config.settings;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import p9.a_2;
import p9.c_2;

@EqualsAndHashCode(callSuper = true)
@ToString
public final class ChainSetting extends Setting {
    /**
     * Returns the field itself, so additions change this setting directly.
     */
    public final List<String> getActors() {
        return actors;
    }
    @a_2
    @c_2("actors")
    private final List<String> actors = new ArrayList<>();
}
