package app.analytics;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;

import androidx.preference.Preference;

import breadcrumbs.EventHandler;
import breadcrumbs.EventSource;
import breadcrumbs.PendingEventSource;

import codes.RequestCodes;

import com.google.android.material.navigation.NavigationView;

import app.config.AppPreferences;
import app.config.AppUtils;

import inject.DeferredValue;
import inject.ValueProvider;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import model.ProxyModel;

import ndk.NativeComponent;
import ndk.NativeComponentHolder;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.brividex.android.activities.AddingProxyActivity;
import org.brividex.android.activities.ProxyListActivity;
import org.brividex.android.fragments.AdvancedSettingsFragment;

import screens.ProxyListFragment;

import ui.MessageFactory;

/**
 * Serves four callbacks. Each method casts target to a different type, so an instance only works
 * for the callback that matches its target.
 */
public final class UiEventDispatcher implements EventSource, Preference.d_2, DeferredValue.Handler, NavigationView.OnNavigationItemSelectedListener {
    public final Object target;

    public UiEventDispatcher(Object target) {
        this.target = target;
    }

    @Override // EventSource
    public void onEvent(EventHandler handler) {
        AnalyticsHolder analyticsHolder = (AnalyticsHolder) this.target;
        // The lock keeps the check and add from interleaving with AnalyticsRegistrar swapping the
        // listener and replaying pendingListeners.
        synchronized (analyticsHolder) {
            // handlers registered before analytics is available are replayed later
            if (analyticsHolder.listener instanceof PendingEventSource) {
                analyticsHolder.pendingListeners.add(handler);
            }
            // The current listener always gets the handler too, whether or not it was queued for
            // replay.
            analyticsHolder.listener.onEvent(handler);
        }
    }

    @Override // androidx.preference.Preference.d_2
    public boolean g(Serializable serializable) {
        AdvancedSettingsFragment advancedSettingsFragment = (AdvancedSettingsFragment) this.target;
        // Only a HashSet is checked. An empty set shows an error and is rejected; any other value
        // type is rejected without a dialog.
        if (serializable instanceof HashSet) {
            if (((HashSet) serializable).size() != 0) {
                return true;
            }
            MessageFactory.createDialogWithTitle(1, advancedSettingsFragment.V(), AppUtils.getString(R.string.settings_error_select_protocol)).show();
        }
        return false;
    }

    @Override // DeferredValue.Handler
    public void onAnalyticsAvailable(ValueProvider provider) {
        NativeComponentHolder holder = (NativeComponentHolder) this.target;
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
        }
        NativeComponent component = (NativeComponent) provider.get();
        holder.component.set(component);
    }

    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        ProxyListFragment fragment = (ProxyListFragment) this.target;
        int itemId = menuItem.getItemId();
        boolean handled = true;
        // Every branch ends with k0 whether or not a callback is set.
        if (itemId == R.id.proxy_list_options_select) {
            ProxyListFragment.Callback callback = fragment.callback;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                ((ProxyModel) activity.proxies.get(position)).selected = true;
                // Static flag, so select mode is shared by all instances of the activity.
                ProxyListActivity.selectionMode = true;
                activity.adapter.f();
                activity.onSelectionChanged();
                activity.toolbar.getMenu().clear();
                activity.toolbar.k(R.menu.proxy_list_select_mode);
            }
            fragment.k0();
        } else if (itemId == R.id.proxy_list_options_share) {
            ProxyListFragment.Callback callback = fragment.callback;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                Intent intent = new Intent("android.intent.action.SEND");
                String shareText = ProxyListActivity.buildShareText((ProxyModel) activity.proxies.get(position));
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", AppUtils.getString(R.string.proxy_list_sharing_proxy_subject));
                intent.putExtra("android.intent.extra.TEXT", shareText);
                activity.startActivity(Intent.createChooser(intent, AppUtils.getString(R.string.proxy_list_sharing_proxy_title)));
            }
            fragment.k0();
        } else if (itemId == R.id.proxy_list_options_edit) {
            ProxyListFragment.Callback callback = fragment.callback;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                if (((ProxyModel) activity.proxies.get(position)).checking) {
                    MessageFactory.createWarningMessage(1, activity, AppUtils.getString(R.string.proxy_list_warning_wait_checking)).show();
                } else {
                    // The model travels as Base64 of its serialized string; flag 2 is NO_WRAP, so
                    // the extra has no line breaks.
                    Intent intent = new Intent(activity, AddingProxyActivity.class);
                    intent.putExtra("edit_mode", true);
                    intent.putExtra("position", position);
                    intent.putExtra("model",
                            Base64.encodeToString(MainApplication.serializer.g(activity.proxies.get(position)).getBytes(), 2));
                    activity.startActivityForResult(intent, RequestCodes.EDIT_PROXY);
                }
            }
            fragment.k0();
        } else if (itemId == R.id.proxy_list_options_delete) {
            ProxyListFragment.Callback callback = fragment.callback;
            if (callback != null) {
                int position = fragment.position;
                ProxyListActivity activity = (ProxyListActivity) callback;
                if (((ProxyModel) activity.proxies.get(position)).checking) {
                    MessageFactory.createWarningMessage(1, activity, AppUtils.getString(R.string.proxy_list_warning_wait_checking)).show();
                } else {
                    // Clears the active proxy when it is the one being deleted.
                    if (AppPreferences.getActiveProxy() != null && AppPreferences.getActiveProxy().equals(activity.proxies.get(position))) {
                        AppPreferences.clearActiveProxy();
                    }
                    // ping entries are stored as "<proxy hash>:<ping>"
                    Set<String> stringSet = AppPreferences.prefs.getStringSet("proxy_pings", new HashSet<>());
                    // If no stored entry matches, entry stays null and remove(null) leaves the set
                    // unchanged. An entry without a colon or with non-numeric parts makes the
                    // parse calls throw.
                    String entry = null;
                    for (String stored : stringSet) {
                        String[] parts = stored.split(":", 2);
                        int hash = Integer.parseInt(parts[0]);
                        long ping = Long.parseLong(parts[1]);
                        if (((ProxyModel) activity.proxies.get(position)).hashCode() == hash) {
                            entry = hash + ":" + ping;
                        }
                    }
                    stringSet.remove(entry);
                    AppPreferences.edit().putStringSet("proxy_pings", stringSet).apply();
                    // Preferences are updated first, then the list, then the adapter is told about
                    // the removal at that same position.
                    AppPreferences.removeProxy((ProxyModel) activity.proxies.get(position));
                    activity.proxies.remove(position);
                    activity.adapter.v.f(position, 1);
                }
            }
            fragment.k0();
        } else {
            // Unknown items return false so other listeners can handle them.
            handled = false;
        }
        return handled;
    }
}
