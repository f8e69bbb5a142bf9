/*
 * Gives each tab its title by position, looking the text up from string resources on every call: 0
 * is proxy, 1 is bypass and 2 is block.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.config.AppUtils;

import org.brividex.android.R;

/**
 * Names the three tabs of the routing rules screen.
 */
public final class RoutingTabConfigStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    @Override // TabLayoutMediator.TabConfigurationStrategy
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        if (position != 0) {
            if (position != 1) {
                if (position == 2) {
                    tab.setText(AppUtils.getString(R.string.routing_page_block_title));
                    return;
                }
                // Positions past 2 return without any text being set here, so a fourth page needs
                // its own branch.
                return;
            }
            tab.setText(AppUtils.getString(R.string.routing_page_bypass_title));
            return;
        }
        tab.setText(AppUtils.getString(R.string.routing_page_proxy_title));
    }
}
