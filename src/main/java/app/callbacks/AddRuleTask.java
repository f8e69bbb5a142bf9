/*
 * Adds one host to the stored rule set of the route type behind a rules-screen tab. It reads the
 * set, edits a copy and saves the whole set back.
 */
package app.callbacks;

import java.util.HashSet;

import org.brividex.android.activities.ManageRulesActivity;

import app.config.AppPreferences;

/**
 * Runs on the UI thread during a rules import: adds one host to the stored rules of a tab of the
 * rules screen (0 proxy, 1 direct, 2 drop).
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
        String type = activity.tabs.get(tab).routeType;
        // The returned set is copied before editing. A host already present leaves the set
        // unchanged, but it is still saved.
        HashSet<String> rules = new HashSet<>(AppPreferences.getCustomRules(type));
        rules.add(host);
        AppPreferences.saveCustomRules(type, rules);
    }
}
