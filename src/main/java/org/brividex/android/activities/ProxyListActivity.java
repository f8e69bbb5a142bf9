/*
 * Shows the saved upstream proxy configurations in a RecyclerView, where the user can choose,
 * ping, edit, sort, import, export and bulk-select them. The activity owns the proxies list. The
 * adapter reads that list directly, and updateProxies refills it in place after DiffUtil has
 * compared old and new. Each row view carries its model's hashCode as its tag, and the click
 * handlers find the model by scanning proxies for that value. Pings, sorts, removals and imports
 * run off the UI thread through task classes that are handed this activity, and showLoading and
 * dismissLoading wrap the longer ones. A static selection-mode flag changes how rows bind, how
 * taps act and how back is handled.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.ActivityBackgroundTask;
import app.callbacks.AddProxyClickListener;
import app.callbacks.ProxyListInitialLoadTask;
import app.callbacks.ProxyPingTask;
import app.config.AppPreferences;
import app.config.AppUtils;
import constants.IntentCodes;
import ui.DialogHelper;
import app.service2.ProxyImportTask;
import app.callbacks.ProxyListExportCallable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.model.ProxyConfig;
import screens.ProxyModalDialog;
import app.callbacks.ProxyListSortTask;
import app.tasks.ProxyListTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

public class ProxyListActivity extends AbstractBaseActivity implements View.OnClickListener, View.OnLongClickListener, ProxyModalDialog.ProxyModalListener {
    public static final Logger LOG = LoggerFactory.getLogger(ProxyListActivity.class);

    /**
     * A fixed pool of 32 threads created in onCreate. pingProxy queues one ProxyPingTask per call
     * on it, so at most 32 pings run at once and the rest wait in its queue.
     */
    public ExecutorService executor;

    public ProgressBar progressBar;
    /**
     * An indeterminate dialog that showLoading raises before sort, removal and import threads
     * start.
     */
    public ProgressDialog loadingDialog;

    /**
     * The backing list shared by the adapter, the diff callback and the tasks that receive this
     * activity. Every row position and every index passed to pingProxy points into it.
     */
    public ArrayList<ProxyConfig> proxies;
    public ProxyAdapter adapter;

    /**
     * The position of the proxy last tapped outside selection mode. onClick refreshes the row at
     * the old value before replacing it, so the previously chosen row redraws too.
     */
    public int selectedIndex;
    /**
     * Static, so it is shared by every instance of this screen. When it is true, rows show a
     * checkbox instead of the chosen-proxy icon, taps toggle selection, and back leaves the mode.
     */
    public static boolean selectionMode;

    /**
     * A non-static inner adapter, so it reads the enclosing activity's proxies list and registers
     * the activity as every row's click and long-click listener.
     */
    public final class ProxyAdapter extends RecyclerView.Adapter<ProxyViewHolder> {
        @NonNull
        @Override
        public ProxyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // attachToRoot is false because the RecyclerView adds the row view itself.
            ConstraintLayout itemLayout = (ConstraintLayout) inflater.inflate(R.layout.layout_proxy_item, parent, false);
            itemLayout.setOnClickListener(ProxyListActivity.this);
            itemLayout.setOnLongClickListener(ProxyListActivity.this);

            return new ProxyViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull ProxyViewHolder viewHolder, int position) {
            ProxyConfig configModel = proxies.get(position);

            // The activity, not the row, is the click listener, so this tag is how onClick and
            // onLongClick map a tapped view back to its model.
            viewHolder.setItemLayoutMetadata(configModel.hashCode());

            // For example, type socks5 with address h and port 1080 gives "(SOCKS5) h:1080".
            String title = '(' + configModel.getType().toUpperCase(Locale.US) + ") " + configModel.getAddress() + ':' + configModel.getPort();
            viewHolder.titleView.setText(title);

            // A running check takes priority over any stored result. Otherwise lastLatency encodes
            // the outcome: 0 means never checked, a positive value is the latency shown, and a
            // negative value means the check failed.
            if (configModel.checking) {
                viewHolder.setCheckingStatus();
            } else {
                if (configModel.lastLatency == 0L) {
                    viewHolder.setNeedCheckStatus();
                } else if (configModel.lastLatency > 0L) {
                    viewHolder.setWorkingStatus(configModel.lastLatency);
                } else {
                    viewHolder.setFailedStatus();
                }
            }

            // proxy config selected
            if (AppPreferences.loadUpstreamProxy() != null) {
                LOG.debug("selected proxy model: {}", AppPreferences.loadUpstreamProxy().toString());
            }

            // In selection mode the chosen icon is GONE and the checkbox mirrors the model's
            // selected flag. Outside it, rows that are not chosen use INVISIBLE rather than GONE,
            // so the icon's space stays reserved.
            if (ProxyListActivity.selectionMode) {
                viewHolder.selectedIcon.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(configModel.selected);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);

                // The chosen proxy is recognised by equals against the one stored in preferences,
                // so any equal entry shows the icon.
                if (AppPreferences.loadUpstreamProxy() != null && configModel.equals(AppPreferences.loadUpstreamProxy())) {
                    viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return proxies.size();
        }

        /**
         * The diff is calculated while proxies still holds the old entries and is dispatched to
         * the adapter. After that, the same ArrayList is cleared and refilled, so every holder of
         * that list reference sees the new contents.
         */
        public static void updateProxies(ProxyAdapter outerAdapter,
                                         ArrayList<ProxyConfig> newProxies) {
            ProxyListActivity outerActivity = outerAdapter.outerActivity();

            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ProxyDiffCallback(outerActivity.proxies, newProxies));
            result.dispatchUpdatesTo(outerAdapter);

            outerActivity.proxies.clear();
            outerActivity.proxies.addAll(newProxies);
        }

        /**
         * Lets the static updateProxies reach the activity that encloses a given adapter.
         */
        private ProxyListActivity outerActivity() {
            return ProxyListActivity.this;
        }
    }

    /**
     * Compares proxy lists for DiffUtil. Items are the same when ProxyConfig.equals holds.
     * Contents count as unchanged when address, port and the selected flag match, so a change only
     * in type, credentials or latency triggers no content update here.
     */
    public static final class ProxyDiffCallback extends DiffUtil.Callback {
        public final List<ProxyConfig> oldList;
        public final List<ProxyConfig> newList;

        public ProxyDiffCallback(ArrayList<ProxyConfig> oldList, ArrayList<ProxyConfig> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }

        @Override
        public int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ProxyConfig oldModel = oldList.get(oldItemPosition);
            ProxyConfig newModel = newList.get(newItemPosition);

            return (oldModel.getAddress().equals(newModel.getAddress())
                    && oldModel.getPort() == newModel.getPort()
                    && oldModel.selected == newModel.selected);
        }
    }

    /**
     * Holds the row's views, found once per holder. The private status setters each set pingView's
     * color and text together.
     */
    public static final class ProxyViewHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public final ConstraintLayout itemLayout;

        public final MaterialTextView titleView;
        public final MaterialTextView pingView;

        public final AppCompatImageView selectedIcon;
        public final MaterialCheckBox checkBox;

        public ProxyViewHolder(final ConstraintLayout itemLayout) {
            super(itemLayout);

            this.context = itemLayout.getContext();
            this.itemLayout = itemLayout;

            this.titleView = itemLayout.findViewById(R.id.proxy_title);
            this.pingView = itemLayout.findViewById(R.id.proxy_ping);
            this.selectedIcon = itemLayout.findViewById(R.id.proxy_selected);
            this.checkBox = itemLayout.findViewById(R.id.proxy_checkbox);
        }

        private void setItemLayoutMetadata(final int hashCode) {
            this.itemLayout.setTag(hashCode);
        }

        private void setCheckingStatus() {
            this.pingView.setTextColor(context.getResources().getColor(R.color.color_proxy_list_checking));
            this.pingView.setText(AppUtils.getString(R.string.proxy_list_checking));
        }

        private void setNeedCheckStatus() {
            this.pingView.setTextColor(context.getResources().getColor(R.color.color_proxy_list_need_check));
            this.pingView.setText(AppUtils.getString(R.string.proxy_list_need_check));
        }

        private void setFailedStatus() {
            this.pingView.setTextColor(context.getResources().getColor(R.color.color_proxy_list_failed));
            this.pingView.setText(AppUtils.getString(R.string.proxy_list_failed));
        }

        /**
         * The latency is passed as the format argument of the working-status string.
         */
        private void setWorkingStatus(long latency) {
            this.pingView.setTextColor(context.getResources().getColor(R.color.color_proxy_list_working));
            this.pingView.setText(AppUtils.getFormattedString(R.string.proxy_list_working_formatted, latency));
        }
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.proxy_list_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_proxy_list;
    }

    @Override
    public int getToolbarMenuId() {
        return R.menu.proxy_list;
    }

    /**
     * Returns true when the item was handled. It returns false for unknown ids, and for sort and
     * removals when any proxy is still checking, in which case a warning is shown.
     */
    @Override
    public boolean handleMenuAction(int itemId) {
        // Each pingProxy call marks its row as checking before queuing the task, so every row
        // switches to the checking status at once.
        if (itemId == R.id.proxy_list_ping_all) {
            for (int i = 0; i < proxies.size(); i++) {
                this.pingProxy(i, proxies.get(i));
            }

            return true;
        }

        if (itemId == R.id.proxy_list_sort) {
            // Sorting is refused while any proxy is checking, because each ping task was created
            // with a list index that a reorder would shift.
            boolean hasSomeProxiesChecking = false;

            for (final ProxyConfig proxyModel : proxies) {
                if (proxyModel.checking) {
                    hasSomeProxiesChecking = true;
                    break;
                }
            }

            if (hasSomeProxiesChecking) {
                DialogHelper.warning(ProxyListActivity.this,
                        AppUtils.getString(R.string.proxy_list_warning_wait_all_checking), Toast.LENGTH_LONG).show();

                return false;
            }

            ProxyListActivity.this.showLoading();
            new Thread(new ProxyListSortTask(ProxyListActivity.this)).start();

            return true;
        }

        if (itemId == R.id.proxy_list_remove_failed) {
            boolean hasSomeProxiesChecking = false;

            for (final ProxyConfig proxyModel : proxies) {
                if (proxyModel.checking) {
                    hasSomeProxiesChecking = true;
                    break;
                }
            }

            if (hasSomeProxiesChecking) {
                DialogHelper.warning(ProxyListActivity.this,
                        AppUtils.getString(R.string.proxy_list_warning_wait_all_checking), Toast.LENGTH_LONG).show();

                return false;
            }

            ProxyListActivity.this.showLoading();
            // The dialog is shown before the worker thread starts, and the task receives this
            // activity and its numeric argument.
            new Thread(new ActivityBackgroundTask(ProxyListActivity.this, 2)).start();

            return true;
        }

        if (itemId == R.id.proxy_list_export_clipboard) {
            // Copies the same text that buildExportText produces, in the format chosen by the
            // export type preference.
            AppUtils.copyToClipboard(ProxyListActivity.this, AppUtils.getString(R.string.proxy_list_clipboard_label), buildExportText());

            return true;
        }

        if (itemId == R.id.proxy_list_export_file) {
            // Only "json" and "txt" pick a file name and MIME type. Any other value leaves the
            // switch without exporting, yet the item still counts as handled.
            switch (AppPreferences.prefs.getString("proxy_export_type_preference", null)) {
                case "json":
                    AppUtils.exportToFile(ProxyListActivity.this, null, "brividex_proxies.json", "application/json");
                    break;
                case "txt":
                    AppUtils.exportToFile(ProxyListActivity.this, null, "brividex_proxies.txt", "text/plain");
                    break;
            }

            return true;
        }

        if (itemId == R.id.proxy_list_import_clipboard) {
            // When readClipboard returns null, nothing is imported and no dialog is shown.
            final String clipboardText = AppUtils.readClipboard(ProxyListActivity.this);

            if (clipboardText != null) {
                ProxyListActivity.this.showLoading();

                // The reference starts empty and is handed to the import task together with the
                // clipboard text; it holds the default type asked for lines without a scheme.
                AtomicReference<String> selectedScheme = new AtomicReference<>();
                new Thread(new ProxyImportTask(ProxyListActivity.this, clipboardText, selectedScheme, 1)).start();
            }

            return true;
        }

        if (itemId == R.id.proxy_list_import_file) {
            // Accepts JSON or plain text, the same two formats the export offers.
            AppUtils.openFile(ProxyListActivity.this, null, "application/json", "text/plain");

            return true;
        }

        if (itemId == R.id.proxy_list_select_all) {
            for (final ProxyConfig proxyModel : proxies) {
                proxyModel.selected = true;
            }

            // A full redraw makes every checkbox follow its new flag, and then the toolbar count
            // is recomputed.
            adapter.notifyDataSetChanged();
            updateSelectionTitle();

            return true;
        }

        if (itemId == R.id.proxy_list_deselect_all) {
            for (final ProxyConfig proxyModel : proxies) {
                proxyModel.selected = false;
            }

            adapter.notifyDataSetChanged();
            updateSelectionTitle();

            return true;
        }

        // Pings only the selected proxies, using their positions in the full list. It then leaves
        // selection mode, which also clears every selected flag.
        if (itemId == R.id.proxy_list_ping_selected) {
            for (int i = 0; i < proxies.size(); i++) {
                if (proxies.get(i).selected) {
                    this.pingProxy(i, proxies.get(i));
                }
            }

            exitSelectionMode();

            return true;
        }

        if (itemId == R.id.proxy_list_remove_selected) {
            boolean hasSomeProxiesChecking = false;

            for (final ProxyConfig proxyModel : proxies) {
                if (proxyModel.checking) {
                    hasSomeProxiesChecking = true;
                    break;
                }
            }

            // The same guard as sort and remove-failed: removal waits until no proxy is checking.
            if (hasSomeProxiesChecking) {
                DialogHelper.warning(ProxyListActivity.this,
                        AppUtils.getString(R.string.proxy_list_warning_wait_all_checking), Toast.LENGTH_LONG).show();

                return false;
            }

            ProxyListActivity.this.showLoading();
            new Thread(new ProxyListTask(1, ProxyListActivity.this)).start();

            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 32 threads is the upper bound on concurrent pings. The pool lives until onDestroy shuts
        // it down.
        this.executor = Executors.newFixedThreadPool(32);

        // The list starts empty and is bound to the adapter before the initial load thread is
        // started further down.
        this.proxies = new ArrayList<>();

        this.progressBar = findViewById(R.id.proxy_list_progress);

        this.loadingDialog = new ProgressDialog(ProxyListActivity.this);
        this.loadingDialog.setMessage(AppUtils.getString(R.string.loading));
        this.loadingDialog.setIndeterminate(true);
        // Back presses do not close the dialog while a task runs.
        this.loadingDialog.setCancelable(false);

        RecyclerView recyclerView = findViewById(R.id.proxy_list_recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ProxyListActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        this.adapter = new ProxyAdapter();
        recyclerView.setAdapter(this.adapter);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(ProxyListActivity.this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);

        // Started only after proxies, the dialog and the adapter exist, since the task receives
        // this activity and those fields are public.
        new Thread(new ProxyListInitialLoadTask(ProxyListActivity.this)).start();

        this.fab.setImageResource(R.drawable.ic_baseline_add_24);
        this.fab.setOnClickListener(new AddProxyClickListener(ProxyListActivity.this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any downward scroll hides the add button, and an upward one hides it if it is
                // shown. onScrollStateChanged shows it again once scrolling goes idle.
                if (dy > 0 || (dy < 0 && ProxyListActivity.this.fab.isShown())) {
                    ProxyListActivity.this.fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ProxyListActivity.this.fab.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The ping pool made in onCreate ends with the screen; queued pings still run.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the add/edit screen. "added" reloads the whole list from preferences
        // through DiffUtil, while "edited" patches one entry in place.
        if (requestCode == IntentCodes.ADD_PROXY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("added", false)) {
                    ProxyAdapter.updateProxies(adapter, AppPreferences.getUpstreamProxyList());
                } else if (data.getBooleanExtra("edited", false)) {
                    // Falls back to position 0 when the extra is missing.
                    final int position = data.getIntExtra("position", 0);

                    // The edited model arrives as Base64 text with no line breaks (NO_WRAP). It is
                    // decoded to a JSON string and parsed with the app's shared mapper.
                    final ProxyConfig proxyModel = MainApplication.jsonMapper.fromJson(
                            new String(Base64.decode(data.getStringExtra("model"), Base64.NO_WRAP)), ProxyConfig.class);

                    // Fields are copied onto the existing entry rather than swapping in the parsed
                    // object, so the entry keeps other state such as its selected flag.
                    // notifyItemChanged then rebinds the row, which also refreshes its hashCode
                    // tag.
                    this.proxies.get(position).setType(proxyModel.getType());
                    this.proxies.get(position).setAddress(proxyModel.getAddress());
                    this.proxies.get(position).setPort(proxyModel.getPort());
                    this.proxies.get(position).setUsername(proxyModel.getUsername());
                    this.proxies.get(position).setPassword(proxyModel.getPassword());

                    // reset ping
                    this.proxies.get(position).lastLatency = 0L;

                    this.adapter.notifyItemChanged(position);
                }
            }
        } else {
            // Any other request code goes to AppUtils.handleActivityResult along with an export
            // callable and a callback. Text read there feeds the same import task as the clipboard
            // path, and the dialog is shown on start and dismissed on finish.
            AppUtils.handleActivityResult(ProxyListActivity.this, requestCode, resultCode, data, new ProxyListExportCallable(ProxyListActivity.this), new AppUtils.ActivityResultCallback() {
                @Override
                public void onResult(final String readData) {
                    if (readData != null) {
                        ProxyListActivity.this.showLoading();

                        AtomicReference<String> selectedScheme = new AtomicReference<>();
                        new Thread(new ProxyImportTask(ProxyListActivity.this, readData, selectedScheme, 1)).start();
                    }
                }

                @Override
                public void onStart() {
                    // show loading dialog
                    ProxyListActivity.this.showLoading();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinish() {
                    // dismiss loading dialog
                    ProxyListActivity.this.dismissLoading();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, and only outside that mode does it close the screen.
        if (ProxyListActivity.selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finds the tapped model by comparing the view's tag with each model's hashCode, and the first
     * match in list order wins.
     */
    @Override
    public void onClick(final View v) {
        ProxyConfig targetModel = null;
        final int targetHashCode = (int) v.getTag();

        for (final ProxyConfig configModel : proxies) {
            if (configModel.hashCode() == targetHashCode) {
                targetModel = configModel;
                break;
            }
        }

        // In selection mode a tap toggles the row's flag and updates the count. Otherwise it
        // stores the proxy as the upstream choice and pings it.
        if (ProxyListActivity.selectionMode) {
            final int index = proxies.indexOf(targetModel);
            proxies.get(index).selected = !proxies.get(index).selected;
            adapter.notifyItemChanged(index);

            updateSelectionTitle();
        } else {
            // Refreshing the old selectedIndex row clears its chosen icon. The new row is
            // refreshed by pingProxy.
            adapter.notifyItemChanged(selectedIndex);
            selectedIndex = proxies.indexOf(targetModel);

            AppPreferences.saveUpstreamProxy(targetModel);

            pingProxy(selectedIndex, targetModel);
        }
    }

    /**
     * Resolves the model the same way onClick does and opens the modal for its index. Returning
     * true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(final View v) {
        ProxyConfig targetModel = null;
        final int targetHashCode = (int) v.getTag();

        for (final ProxyConfig configModel : proxies) {
            if (configModel.hashCode() == targetHashCode) {
                targetModel = configModel;
                break;
            }
        }

        showModalDialog(proxies.indexOf(targetModel));

        return true;
    }

    /**
     * Only the position is passed. The dialog reports back through this activity, which is set as
     * its listener.
     */
    private void showModalDialog(int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);

        ProxyModalDialog modalDialog = new ProxyModalDialog();
        modalDialog.setArguments(arguments);
        modalDialog.listener = ProxyListActivity.this;
        modalDialog.show(getSupportFragmentManager(), "proxy_list_modal");
    }

    public static String formatProxyUrl(ProxyConfig proxy) {
        StringBuilder url = new StringBuilder(proxy.getType());
        url.append("://");

        if (proxy.getUsername() != null && proxy.getPassword() != null) {
            url.append(proxy.getUsername()).append(':').append(proxy.getPassword()).append('@');
        }

        return url.append(proxy.getAddress()).append(':').append(proxy.getPort()).toString();
    }

    /**
     * "json" serializes the whole list with the shared mapper. "txt" writes one formatProxyUrl
     * line per proxy, each ending in a newline. Any other type returns null.
     */
    public String buildExportText() {
        final String exportType = AppPreferences.prefs.getString("proxy_export_type_preference", null);

        switch (exportType) {
            case "json":
                return MainApplication.jsonMapper.toJson(this.proxies);
            case "txt":
                final StringBuilder payload = new StringBuilder();

                for (final ProxyConfig proxy : this.proxies) {
                    payload.append(formatProxyUrl(proxy)).append('\n');
                }

                return payload.toString();
            default:
                return null;
        }
    }

    /**
     * Counts the selected models and puts the count into the formatted title, so three selected
     * proxies give that title with 3.
     */
    public void updateSelectionTitle() {
        int selectedItems = 0;

        for (final ProxyConfig model : this.proxies) {
            if (model.selected) {
                ++selectedItems;
            }
        }

        this.toolbar.setTitle(AppUtils.getFormattedString(R.string.proxy_list_title_selection_mode_formatted, selectedItems));
    }

    /**
     * Restores the normal title and menu by clearing and re-inflating the toolbar menu. It then
     * resets the static flag and every selected flag before a full redraw.
     */
    public void exitSelectionMode() {
        this.toolbar.setTitle(getScreenTitle());
        this.toolbar.getMenu().clear();
        this.toolbar.inflateMenu(getToolbarMenuId());

        ProxyListActivity.selectionMode = false;

        for (final ProxyConfig proxyModel : this.proxies) {
            proxyModel.selected = false;
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Skips showing when the dialog is already showing or when the activity is finishing or
     * destroyed.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Marks the entry as checking and redraws its row before queuing, so the checking status
     * appears at once. The task receives both the index and the model.
     */
    public void pingProxy(int index, ProxyConfig model) {
        this.proxies.get(index).checking = true;
        adapter.notifyItemChanged(index);

        this.executor.execute(new ProxyPingTask(ProxyListActivity.this, index, model));
    }
}
