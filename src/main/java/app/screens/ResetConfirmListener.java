/*
 * Handles the OK button of the reset dialog built by ResetSettingsClickListener. It reads the
 * routing, per-app and proxies checkboxes from that dialog's view, resets those sections through
 * AppPreferences.resetPreferences, and then shows an info message. The message does not depend on
 * any result from the reset.
 */
package app.screens;

import android.content.DialogInterface;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.brividex.android.R;
import org.brividex.android.fragments.ManageSettingsFragment;

import app.config.AppPreferences;
import app.config.AppUtils;
import ui.DialogHelper;

public final class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final ManageSettingsFragment fragment;
    public final LinearLayoutCompat dialogView;

    public ResetConfirmListener(ManageSettingsFragment fragment, LinearLayoutCompat dialogView) {
        this.fragment = fragment;
        this.dialogView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // dialogView is the layout instance the dialog displays, so these reads reflect the boxes
        // as the user left them.
        boolean isRouting = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_routing)).isChecked();
        boolean isPerApp = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_perapp)).isChecked();
        boolean isProxies = ((MaterialCheckBox) dialogView.findViewById(R.id.settings_reset_upstream_proxies)).isChecked();
        ManageSettingsFragment.LOG.debug("reset to default values, routing? {}, perapp? {}, proxies? {}", isRouting, isPerApp, isProxies);
        // resetPreferences takes per-app, routing and proxies in that order, not the order in
        // which the boxes are read.
        AppPreferences.resetPreferences(isPerApp, isRouting, isProxies);
        DialogHelper.info(fragment.requireActivity(), AppUtils.getString(R.string.settings_reset_info_toast)).show();
    }
}
