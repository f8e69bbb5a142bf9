package app.callbacks;

import org.brividex.android.activities.ManageRulesActivity;

/**
 * Appends one imported rule to the editor of a rules tab (0 proxy_out, 1 direct_out, 2 drop_out).
 * The rule is not saved until the user saves that tab.
 */
public final class RuleAppendTask implements Runnable {
    public final ManageRulesActivity activity;
    public final int tab;
    public final String rule;

    public RuleAppendTask(final ManageRulesActivity activity, final int tab, final String rule) {
        this.activity = activity;
        this.tab = tab;
        this.rule = rule;
    }

    @Override
    public final void run() {
        this.activity.tabs.get(this.tab).appendRule(this.rule);
    }
}
