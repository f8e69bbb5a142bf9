package app.settings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.slf4j.Logger;
import app.config.AppUtils;

import org.brividex.android.R;
import org.brividex.android.activities.ManageRulesActivity;

/**
 * Names the three tabs of the routing rules screen.
 */
public final class MultiConverter implements TabLayoutMediator.TabConfigurationStrategy {
    @Override // TabLayoutMediator.TabConfigurationStrategy
    public void onConfigureTab(TabLayout.Tab tab, int i) {
        Logger logger = ManageRulesActivity.log;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    tab.setText(AppUtils.getString(R.string.routing_page_block_title));
                    return;
                }
                return;
            }
            tab.setText(AppUtils.getString(R.string.routing_page_bypass_title));
            return;
        }
        tab.setText(AppUtils.getString(R.string.routing_page_proxy_title));
    }
}
