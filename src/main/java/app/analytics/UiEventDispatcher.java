/*
 * Handles two UI callbacks from settings and proxy-list screens. The protocol preference handler
 * rejects an empty selection and shows an error instead. The navigation handler acts on the proxy
 * at the dialog's position, through the dialog's listener, which must be a ProxyListActivity. It
 * can select that proxy, share its URL, open it for editing or delete it along with its stored
 * ping and upstream setting.
 */
package app.analytics;

import android.content.Intent;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.preference.Preference;

import constants.IntentCodes;

import com.google.android.material.navigation.NavigationView;

import app.config.AppPreferences;
import app.config.AppUtils;

import java.util.HashSet;
import java.util.Set;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.AddingProxyActivity;
import org.brividex.android.activities.ProxyListActivity;
import org.brividex.android.fragments.AdvancedSettingsFragment;

import screens.ProxyModalDialog;

import ui.DialogHelper;

/**
 * Serves two callbacks. Each method casts target to a different type, so an instance only works
 * for the callback that matches its target.
 */
public final class UiEventDispatcher implements Preference.OnPreferenceChangeListener, NavigationView.OnNavigationItemSelectedListener {
    public final Object target;

    public UiEventDispatcher(Object target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        AdvancedSettingsFragment advancedSettingsFragment = (AdvancedSettingsFragment) this.target;
        // Only HashSet values are checked: a non-empty set is accepted, an empty set shows an
        // error toast and is rejected, and any other type is rejected silently.
        if (newValue instanceof HashSet) {
            if (((HashSet) newValue).size() != 0) {
                return true;
            }
            DialogHelper.error(advancedSettingsFragment.requireActivity(), AppUtils.getString(R.string.settings_error_select_protocol), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Returning true marks the item as handled; unknown ids return false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        ProxyModalDialog fragment = (ProxyModalDialog) this.target;
        int itemId = menuItem.getItemId();
        boolean handled = true;
        // Every branch ends with dismiss whether or not a listener is set.
        if (itemId == R.id.proxy_list_options_select) {
            ProxyModalDialog.ProxyModalListener callback = fragment.listener;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                activity.proxies.get(position).selected = true;
                ProxyListActivity.selectionMode = true;
                activity.adapter.notifyDataSetChanged();
                activity.updateSelectionTitle();
                activity.toolbar.getMenu().clear();
                activity.toolbar.inflateMenu(R.menu.proxy_list_select_mode);
            }
            fragment.dismiss();
        } else if (itemId == R.id.proxy_list_options_share) {
            ProxyModalDialog.ProxyModalListener callback = fragment.listener;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareText = ProxyListActivity.formatProxyUrl(activity.proxies.get(position));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getString(R.string.proxy_list_sharing_proxy_subject));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                activity.startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.proxy_list_sharing_proxy_title)));
            }
            fragment.dismiss();
        } else if (itemId == R.id.proxy_list_options_edit) {
            ProxyModalDialog.ProxyModalListener callback = fragment.listener;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                // Editing is refused while this proxy is being checked, and a warning is shown
                // instead.
                if (activity.proxies.get(position).checking) {
                    DialogHelper.warning(activity, AppUtils.getString(R.string.proxy_list_warning_wait_checking), Toast.LENGTH_LONG).show();
                } else {
                    // The model travels as Base64 of its serialized string; NO_WRAP keeps line
                    // breaks out of the extra.
                    Intent intent = new Intent(activity, AddingProxyActivity.class);
                    intent.putExtra("edit_mode", true);
                    intent.putExtra("position", position);
                    intent.putExtra("model",
                            Base64.encodeToString(MainApplication.jsonMapper.toJson(activity.proxies.get(position)).getBytes(), Base64.NO_WRAP));
                    // The request code lets the list activity match the edited result when it
                    // returns.
                    activity.startActivityForResult(intent, IntentCodes.ADD_PROXY_REQUEST);
                }
            }
            fragment.dismiss();
        } else if (itemId == R.id.proxy_list_options_delete) {
            ProxyModalDialog.ProxyModalListener callback = fragment.listener;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                // Deleting is refused while this proxy is being checked, for the same reason as
                // editing.
                if (activity.proxies.get(position).checking) {
                    DialogHelper.warning(activity, AppUtils.getString(R.string.proxy_list_warning_wait_checking), Toast.LENGTH_LONG).show();
                } else {
                    // If the deleted proxy is the saved upstream proxy, that saved setting is
                    // cleared first.
                    if (AppPreferences.loadUpstreamProxy() != null && AppPreferences.loadUpstreamProxy().equals(activity.proxies.get(position))) {
                        AppPreferences.clearUpstreamProxy();
                    }
                    // ping entries are stored as "<proxy hash>:<ping>"
                    Set<String> pings = new HashSet<>(AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>()));
                    String entry = null;
                    // Each entry is split at the first colon and rebuilt when its hash matches.
                    // For example, "12345:80" with proxy hashCode 12345 rebuilds "12345:80". If
                    // several entries match, the last one wins; a malformed entry throws
                    // NumberFormatException.
                    for (String stored : pings) {
                        String[] parts = stored.split(":", 2);
                        int hash = Integer.parseInt(parts[0]);
                        long ping = Long.parseLong(parts[1]);
                        if (activity.proxies.get(position).hashCode() == hash) {
                            entry = hash + ":" + ping;
                        }
                    }
                    // With no match, entry stays null and removing it leaves the set unchanged.
                    pings.remove(entry);
                    AppPreferences.edit().putStringSet("proxy_pings", pings).apply();
                    AppPreferences.removeUpstreamProxy(activity.proxies.get(position));
                    // The item is removed before the adapter is notified, so the adapter's
                    // positions match the list.
                    activity.proxies.remove(position);
                    activity.adapter.notifyItemRangeRemoved(position, 1);
                }
            }
            fragment.dismiss();
        } else {
            // Unknown menu ids leave the dialog open and are reported as not handled.
            handled = false;
        }
        return handled;
    }
}
