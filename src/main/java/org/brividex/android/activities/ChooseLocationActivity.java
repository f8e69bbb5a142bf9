/*
 * Shows server locations on two swipeable tabs, each one a ChooseLocationFragment: position 0 gets
 * the argument vip=false and position 1 gets vip=true. The fragments list is kept in pager order.
 * The refresh action, the search box and the back key all find the visible page's fragment through
 * viewPager.getCurrentItem(). Back first closes the search, then clears a filter, then leaves.
 */
package org.brividex.android.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import app.coroutines.TabConfigStrategy;
import app.tasks.ShowVipTabTask;

import org.brividex.android.R;

import app.config.AppPreferences;
import app.config.AppUtils;

import app.callbacks.AbstractBaseActivity;

import adapters.LocationPagerAdapter;

import app.screens.ChooseLocationFragment;

public class ChooseLocationActivity extends AbstractBaseActivity {

    public ViewPager2 viewPager;

    /**
     * Index matches pager position, with 0 for regular and 1 for VIP; the same list object is
     * handed to the pager adapter.
     */
    public ArrayList<Fragment> fragments;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_choose_location;
    }

    @Override
    public final int getToolbarMenuId() {
        return R.menu.choose_location;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(R.string.choose_location_title);
    }

    @Override
    public final boolean shouldShowSearch() {
        return true;
    }

    @Override
    public final boolean handleMenuAction(int itemId) {
        if (itemId == R.id.location_list_refresh) {
            // Acts only on the visible tab and shows that tab's refresh spinner before the
            // fragment reloads.
            ChooseLocationFragment locationFragment = (ChooseLocationFragment) fragments.get(viewPager.getCurrentItem());
            locationFragment.swipeRefresh.setRefreshing(true);
            locationFragment.refreshLocations(true);

            return true;
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = findViewById(R.id.choose_location_pager);

        searchView.setHint(AppUtils.getString(R.string.choose_location_search_hint));

        fragments = new ArrayList<>();

        Bundle regularArguments = new Bundle();
        regularArguments.putBoolean("vip", false);
        Fragment regularFragment = new ChooseLocationFragment();
        regularFragment.setArguments(regularArguments);
        fragments.add(regularFragment);

        Bundle vipArguments = new Bundle();
        vipArguments.putBoolean("vip", true);
        Fragment vipFragment = new ChooseLocationFragment();
        vipFragment.setArguments(vipArguments);
        fragments.add(vipFragment);

        LocationPagerAdapter adapter = new LocationPagerAdapter(this);

        adapter.fragments = fragments;

        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabConfigStrategy());

        // A limit of 2 keeps both pages created while off screen, so the fragments found by index
        // remain in use.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        // the mediator needs the pager adapter to be set before it is attached
        mediator.attach();

        // post puts the task on the main thread's queue, so it runs after onCreate returns and the
        // pager is fully set up.
        if (AppPreferences.isVipServerEnabled()) {
            viewPager.post(new ShowVipTabTask(2, this));
        }

        searchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextChange(String newText) {
                // Each text change filters only the visible tab; the other tab keeps whatever
                // filter it last had.
                ChooseLocationFragment locationFragment = (ChooseLocationFragment) fragments.get(viewPager.getCurrentItem());

                locationFragment.locationAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Submit and clear are not handled here; filtering depends on text changes alone.
                return false;
            }

            @Override
            public final boolean onQueryTextCleared() {
                return false;
            }
        });
    }

    @Override
    public final void onBackPressed() {
        if (searchView.isSearchOpen()) {
            // if searching
            searchView.closeSearch();

            return;
        }

        if (!TextUtils.isEmpty(toolbar.getSubtitle())) {
            // if filtered (has subTitle which can be seen as search result)
            ChooseLocationFragment locationFragment = (ChooseLocationFragment) fragments.get(viewPager.getCurrentItem());

            // A null query resets that tab's filter, and leaving the screen then takes another
            // press of back.
            locationFragment.locationAdapter.getFilter().filter(null);

            return;
        }

        super.onBackPressed();
    }
}
