/*
 * Feeds ViewPager2 from a caller-owned list of pages. Pager position n maps to pages.get(n) and
 * the count is pages.size(), so pages must be non-null before the adapter is attached.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of pages; the caller fills pages before setting the adapter.
 */
public class RoutingPagerAdapter extends FragmentStateAdapter {
    public List<? extends Fragment> pages;

    public RoutingPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
