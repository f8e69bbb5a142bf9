package app.preferences;

/** Guards the creation of a preference store. */
public final class PreferenceStoreLocks {
    public static final Object LOCK = new Object();

    private PreferenceStoreLocks() {
    }
}
