/*
 * Handles drawer menu selections on the main screen. The drawer closes first, then the item id
 * picks one action. Most items open a screen, open one of the two stored URLs in a viewer, start
 * an email with a fixed subject, or flip the quick DoH switch. Exit is refused with a warning
 * while the proxy or main service runs; otherwise a stop action is sent and the activity finishes.
 * Unknown ids return false.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.config.AppUtils;
import app.service.Messages;
import constants.IntentCodes;
import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.AboutActivity;
import org.brividex.android.activities.FaqActivity;
import org.brividex.android.activities.MainActivity;
import org.brividex.android.activities.PrivacyPolicyActivity;
import org.brividex.android.activities.SettingsActivity;
import org.brividex.android.activities.VIPPointsActivity;
import org.brividex.android.services.MainService;
import org.brividex.android.services.ProxyService;
import ui.DialogHelper;

public final class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;
    /**
     * Both URLs are parsed only when their menu items are picked; note the constructor takes
     * translateUrl before telegramUrl.
     */
    public final String telegramUrl;
    public final String translateUrl;

    public MainNavigationListener(final MainActivity activity, final String translateUrl, final String telegramUrl) {
        this.activity = activity;
        this.translateUrl = translateUrl;
        this.telegramUrl = telegramUrl;
    }

    @Override
    public final boolean onNavigationItemSelected(final MenuItem item) {
        // Closing before the dispatch shuts the drawer even for items this listener doesn't
        // handle.
        this.activity.drawerLayout.closeDrawers();
        final int itemId = item.getItemId();
        boolean handled;
        if (itemId == R.id.menu_settings) {
            // Settings opens for a result under REQUEST_SETTINGS, so the outcome returns to the
            // main screen's result handling.
            this.activity.startActivityForResult(new Intent(this.activity, SettingsActivity.class), IntentCodes.REQUEST_SETTINGS);
            handled = true;
        }
        else if (itemId == this.activity.vipPointsItem.getItemId()) {
            this.activity.startActivity(new Intent(this.activity, VIPPointsActivity.class));
            handled = true;
        }
        else if (itemId == R.id.menu_exit) {
            // If either service is running, exit is refused: a long warning is shown and true is
            // returned without stopping anything.
            if (AppUtils.isServiceRunning(ProxyService.class) || AppUtils.isServiceRunning(MainService.class)) {
                DialogHelper.warning(this.activity, AppUtils.getString(R.string.main_warning_exit_when_running), Toast.LENGTH_LONG).show();
                return true;
            }
            // Reached only with both services stopped; ACTION_STOP goes out through the
            // application context before the activity finishes.
            Messages.sendToService(MainApplication.appContext, IntentCodes.ACTION_STOP);
            this.activity.finish();
            return true;
        }
        else if (itemId == R.id.menu_feedback) {
            // The single recipient comes from IntentCodes and the subject from resources.
            AppUtils.sendEmail(this.activity, new String[] { IntentCodes.getBaseEmail() }, AppUtils.getString(R.string.main_feedback_email_subject));
            handled = true;
        }
        else if (itemId == R.id.menu_privacy) {
            this.activity.startActivity(new Intent(this.activity, PrivacyPolicyActivity.class));
            handled = true;
        }
        else if (itemId == R.id.menu_faq) {
            this.activity.startActivity(new Intent(this.activity, FaqActivity.class));
            handled = true;
        }
        else if (itemId == R.id.menu_about) {
            this.activity.startActivity(new Intent(this.activity, AboutActivity.class));
            handled = true;
        }
        else if (itemId == R.id.menu_translate) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(translateUrl));
            // NEW_TASK lets the external viewer open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            handled = true;
        }
        else if (itemId == R.id.menu_telegram) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(telegramUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            handled = true;
        }
        else if (itemId == this.activity.quickDohItem.getItemId()) {
            final SwitchMaterial quickDohSwitch = this.activity.quickDohSwitch;
            // Flips the switch's checked state; a change listener on the switch runs just as it
            // would for a direct toggle.
            quickDohSwitch.setChecked(!quickDohSwitch.isChecked());
            handled = true;
        }
        else {
            // Returning false tells the navigation view that the item was not consumed.
            handled = false;
        }
        return handled;
    }
}
