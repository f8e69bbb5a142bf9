/*
 * Runs one of two jobs chosen by type. For 1, it shows the app list, hides the loading indicator,
 * installs the search listener, and then appends the installed packages to the shown list and
 * reports the inserted range to the adapter. For any other type, it loads a notification icon with
 * Picasso. That icon is a fixed drawable when DoH-only DNS is set, and otherwise a country icon
 * whose URL is built from the base URL and the stored country code. It applies a border
 * transformation and passes the bitmap, with code 2, to an ErrorMessageRunnable on the UI thread.
 */
package app.ui.sidesheet;

import android.app.Service;
import android.graphics.Bitmap;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.Locale;

import org.brividex.android.R;
import org.brividex.android.activities.AppListActivity;
import org.brividex.android.activities.AppListSearchListener;

import app.config.AppPreferences;
import app.config.AppUtils;
import constants.IntentCodes;
import app.support2.BorderTransformation;
import app.tasks.ErrorMessageRunnable;

/**
 * type decides how target is cast: 1 needs an AppListActivity, and any other value a MainService
 * or ProxyService (the location flag for its notification). A mismatched pair throws
 * ClassCastException when run.
 */
public final class SideSheetTask implements Runnable {
    public final int type;
    public final Object target;

    public SideSheetTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1:{
                AppListActivity activity = (AppListActivity) target;

                activity.loadingIndicator.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.searchView.setOnQueryTextListener(new AppListSearchListener(activity));

                // addAll appends to whatever shownPackages already holds, and the inserted range
                // then runs from 0 over its full size.
                activity.shownPackages.addAll(activity.installedPackages);
                activity.adapter.notifyItemRangeInserted(0, activity.shownPackages.size());

                break;
            }
            default:{
                Service service = (Service) target;
                try {
                    RequestCreator requestCreator;
                    // Under DoH-only DNS the icon comes from a bundled drawable, so no country
                    // code is read and no network URL is built.
                    if (AppPreferences.isDohOnlyDns()) {
                        requestCreator = Picasso.get().load(R.drawable.ic_location_dns);
                    } else {
                        // With the stored code "DE", the path ends in
                        // "/country_icons/ic_list_de.png". Locale.US keeps the lowercasing the
                        // same whatever the device locale is.
                        String iconUrl = IntentCodes.getBaseUrl()
                                + "/country_icons/ic_list_"
                                + AppPreferences.prefs.getString("current_country_code_preference"
                                , null).toLowerCase(Locale.US) + ".png";
                        requestCreator = Picasso.get().load(iconUrl);
                    }
                    // The transformation must be added before get(), because get() fulfils the
                    // request as it is set up at that moment.
                    requestCreator.transform(new BorderTransformation());
                    // Picasso's get() loads synchronously and blocks the calling thread, which is
                    // why the bitmap is then posted to the UI thread instead of being used here.
                    Bitmap bitmap = requestCreator.get();
                    AppUtils.runOnUiThread(new ErrorMessageRunnable(service, 2, bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

}
