/*
 * Receives RoutingRulesParser results for a CustomRoutingFragment. Warnings and errors are shown
 * as dialogs. Parsed rules are saved under the fragment's routeType, a success message names the
 * route, and the text field is reloaded from storage.
 */
package app.screens;

import android.widget.Toast;

import java.util.HashSet;

import org.brividex.android.R;

import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.RoutingRulesParser;
import ui.DialogHelper;

public final class VpnRoutingCallbacks implements RoutingRulesParser.RoutingCallback {
    public final CustomRoutingFragment fragment;

    public VpnRoutingCallbacks(CustomRoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onWarning(String warning) {
        DialogHelper.warning(fragment.requireActivity(), warning, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onRules(HashSet rules) {
        // Rules are saved before loadRules runs, so the field is rewritten from the stored set and
        // replaces what the user typed.
        AppPreferences.saveCustomRules(fragment.routeType, rules);
        // routeTitle is null when routeType is not one of the three known types.
        DialogHelper.success(fragment.requireActivity(), AppUtils.getFormattedString(R.string.routing_info_rules_saved_formatted, fragment.routeTitle()), Toast.LENGTH_LONG).show();
        fragment.loadRules();
    }

    @Override
    public final void onError(String error) {
        DialogHelper.error(fragment.requireActivity(), error, Toast.LENGTH_LONG).show();
    }
}
