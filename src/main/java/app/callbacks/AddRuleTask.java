package app.callbacks;

import org.brividex.android.activities.ManageRulesActivity;

/**
 * Runs on the UI thread during a rules import: appends one host to a tab of the rules screen
 * (0 proxy, 1 direct, 2 drop).
 */
public final class AddRuleTask implements Runnable {
    public final ManageRulesActivity activity;
    public final int tab;
    public final String host;

    public AddRuleTask(ManageRulesActivity activity, int tab, String host) {
        this.activity = activity;
        this.tab = tab;
        this.host = host;
    }

    @Override
    public final void run() {
        activity.tabs.get(tab).appendRule(host);
    }
}
