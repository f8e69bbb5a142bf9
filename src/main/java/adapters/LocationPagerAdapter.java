/*
 * Serves the location screen's pages to a ViewPager2 from a list the activity owns. Position n is
 * fragments.get(n) and the page count is the list's size, so the list must be assigned before the
 * pager first asks for either.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Pages of the location screen; the activity fills fragments before setting the adapter.
 */
public final class LocationPagerAdapter extends FragmentStateAdapter {
    public ArrayList<Fragment> fragments;

    public LocationPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
