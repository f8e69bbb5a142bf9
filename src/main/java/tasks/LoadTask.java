/*
 * Builds the location rows on a background thread and then hands them to the UI thread. It reads
 * the stored servers for the fragment's tier, makes one row per country key, sorts the rows, and
 * swaps them into the fragment's shared list under its lock.
 */
package tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.config.AppUtils;
import app.config.ConfigLoader;
import app.screens.ChooseLocationFragment;
import app.screens.LocationComparator;
import app.screens.LocationRefreshTask;
import constants.IntentCodes;
import model.Location;
import org.brividex.android.R;

/**
 * Rebuilds a location list off the UI thread (kind 1): the "auto" row first, then one row per
 * country of the stored server list of the fragment's tier, sorted by code; then posts
 * LocationRefreshTask to show them.
 */
public final class LoadTask implements Runnable {
    public final ChooseLocationFragment fragment;
    public final boolean fromNetwork;
    public final int kind;

    public LoadTask(ChooseLocationFragment fragment, boolean fromNetwork, int kind) {
        this.fragment = fragment;
        this.fromNetwork = fromNetwork;
        this.kind = kind;
    }

    @Override
    public final void run() {
        List<Location> countries = new ArrayList<>();
        // Only the country keys are used here, so each country gets one row however many servers
        // it has.
        for (String code : ConfigLoader.loadServers(fragment.vip).keySet()) {
            // Example: the code "DE" becomes ".../country_icons/ic_list_de.png". Locale.US keeps
            // the case change free of locale rules such as Turkish dotless i.
            String flagUrl = IntentCodes.getBaseUrl() + "/country_icons/ic_list_" + code.toLowerCase(Locale.US) + ".png";
            countries.add(new Location(code, AppUtils.getCountryName(code.toUpperCase(Locale.US)), flagUrl));
        }
        // Sorting happens before the lock is taken, so the lock is held only for the swap.
        Collections.sort(countries, new LocationComparator());
        ChooseLocationFragment.log.debug("{} locations loaded, vip: {}", countries.size(), fragment.vip);

        // The list is cleared and refilled inside one block, so another block that locks it never
        // sees it half built.
        synchronized (fragment.allLocations) {
            fragment.allLocations.clear();
            // "auto" is added after sorting, which keeps it first whatever the comparator does.
            fragment.allLocations.add(new Location("auto", AppUtils.getString(R.string.optimal_location), null));
            fragment.allLocations.addAll(countries);
        }
        // fromNetwork is only passed on to the refresh task.
        AppUtils.runOnUiThread(new LocationRefreshTask(fragment, fromNetwork));
    }
}
