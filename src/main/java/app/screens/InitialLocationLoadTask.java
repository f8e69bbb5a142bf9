package app.screens;

/**
 * First load of a location list when its screen opens: the stored server list, no download.
 */
public final class InitialLocationLoadTask implements Runnable {
    public final ChooseLocationFragment fragment;

    public InitialLocationLoadTask(ChooseLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.refreshLocations(false);
    }
}
