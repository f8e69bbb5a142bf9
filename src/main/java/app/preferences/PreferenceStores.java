package app.preferences;

import java.util.HashMap;

/** The preference stores created so far, by name. */
public final class PreferenceStores {
    public static final HashMap<String, PreferenceStore> stores = new HashMap<>();

    private PreferenceStores() {
    }
}
