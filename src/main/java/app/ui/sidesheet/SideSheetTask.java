package app.ui.sidesheet;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.squareup.picasso.u_2;
import com.squareup.picasso.y_2;

import java.io.IOException;
import java.util.Locale;

import org.brividex.android.R;
import org.brividex.android.activities.AppListActivity;
import org.brividex.android.activities.AppListSearchListener;
import org.brividex.android.services.MainService;

import app.config.AppPreferences;
import app.config.AppUtils;
import constants.IntentCodes;
import app.support2.BorderTransformation;
import app.tasks.ErrorMessageRunnable;

/**
 * type decides how target is cast: 0 needs a SideSheetBehavior.c_2, 1 an AppListActivity, and any
 * other value a MainService. A mismatched pair throws ClassCastException when run.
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
            case 0:{
                SideSheetBehavior.c_2 settleTask = (SideSheetBehavior.c_2) target;
                // b is cleared before either branch, so it is false on every return from this
                // case.
                settleTask.b = false;
                SideSheetBehavior sideSheetBehavior = settleTask.this$0;
                x0.c_2 dragHelper = sideSheetBehavior.i;
                if (dragHelper == null || !dragHelper.g()) {
                    // With no drag helper, or g() false, state a is applied only if h is still 2.
                    // Otherwise nothing changes.
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.s(settleTask.a);
                    }
                    return;
                }
                settleTask.a(settleTask.a);
                return;
            }
            case 1:{
                AppListActivity main = (AppListActivity) target;

                main.loadingIndicator.setVisibility(View.GONE);
                main.recyclerView.setVisibility(View.VISIBLE);
                main.searchView.setOnQueryTextListener(new AppListSearchListener(main));

                // addAll appends to whatever shownPackages already holds, and h then gets the
                // range from 0 over its full size.
                main.shownPackages.addAll(main.installedPackages);
                main.adapter.h(0, main.shownPackages.size());

                break;
            }
            default:{
                MainService mainService = (MainService) target;
                try {
                    y_2 requestCreator;
                    if (AppPreferences.isDnsMode()) {
                        u_2 picasso = u_2.d();
                        requestCreator = new y_2(picasso, null, R.drawable.ic_location_dns);
                    } else {
                        // Locale.US keeps the lowercasing independent of the device locale. A code
                        // "DE" gives ".../country_icons/ic_list_de.png".
                        String iconUrl = IntentCodes.getBaseUrl()
                                + "/country_icons/ic_list_"
                                + AppPreferences.prefs.getString("current_country_code_preference"
                                , null).toLowerCase(Locale.US) + ".png";
                        requestCreator = u_2.d().e(iconUrl);
                    }
                    requestCreator.d(new BorderTransformation());
                    Bitmap bitmap = requestCreator.b();
                    AppUtils.post(new ErrorMessageRunnable(mainService, 2, bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

}
