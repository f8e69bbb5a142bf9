/*
 * Lets the user choose which installed apps go on one of two stored package lists, picked by the
 * per_app_mode extra: 0 edits the allowed set and 1 the disallowed set. onCreate copies the saved
 * set into selectedPackages and starts a background load of installed apps. The adapter draws rows
 * from shownPackages and toggles membership in selectedPackages when a row is tapped. AppFilter
 * rebuilds shownPackages from installedPackages on each search, and DiffUtil applies the change to
 * the list. Menu actions save the selection, select or clear all on a thread, and move the list as
 * a JSON array through the clipboard or a file.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.callbacks.AppListSelectionTask;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.callbacks.InstalledAppsLoadTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.tasks.AppListTask;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.json.JSONArray;
import org.json.JSONException;

import ui.DialogHelper;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.IoUtils;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.AppImportRunnable;
import app.callbacks.AppListExportCallable;

public class AppListActivity extends AbstractBaseActivity {

    public static final Logger LOGGER = LoggerFactory.getLogger(AppListActivity.class);

    /**
     * 0 means the allowed list and 1 the disallowed list. Any other value loads and saves no set,
     * yet titles and labels treat it like 1, because they test only mode == 0.
     */
    public int mode;
    /**
     * Set by the first back press that gets past the search and filter stages; a later press while
     * it is true closes the screen. Within this class it is only ever set to true.
     */
    public boolean exitPending;

    /**
     * Full list of installed packages and the source the filter draws from. onCreate wraps it as a
     * synchronized list because performFiltering reads it on the filter's worker thread.
     */
    public List<PackageInfo> installedPackages;
    /**
     * Rows currently on screen and the adapter's data. publishResults replaces its contents, and
     * importAppList treats an empty list as the apps not yet loaded.
     */
    public ArrayList<PackageInfo> shownPackages;
    /**
     * Package names read from an asset, one per line. A tap can never toggle these, and they are
     * left out of every export.
     */
    public ArrayList<String> p2pApps;
    /**
     * Working selection, edited in memory and written to preferences only by the save action,
     * which stores a HashSet copy of it.
     */
    public ArrayList<String> selectedPackages;

    public ProgressBar loadingIndicator;
    public RecyclerView recyclerView;
    public AppListAdapter adapter;
    public ProgressDialog progressDialog;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_app_list;
    }

    @Override
    public final int getToolbarMenuId() {
        return R.menu.per_app;
    }

    @Override
    public final String getScreenTitle() {
        return AppUtils.getString(mode == 0 ? R.string.app_list_title_allowed_applications
                : R.string.app_list_title_disallowed_applications);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Without an intent the screen closes before super.onCreate runs, so none of the setup
        // below happens.
        if (getIntent() != null) {
            // Defaults to 0, the allowed list, when the extra is absent.
            mode = getIntent().getIntExtra("per_app_mode", 0);
            super.onCreate(savedInstanceState);
        } else {
            finish();

            return;
        }

        installedPackages = Collections.synchronizedList(new ArrayList<>());
        shownPackages = new ArrayList<>();
        // Java's split drops trailing empty strings, so a final newline in the asset adds no blank
        // entry.
        p2pApps = new ArrayList<>(Arrays.asList(IoUtils.readAssetAsString("p2p_applications.txt").split("\n")));
        selectedPackages = new ArrayList<>();

        // Seeds the selection from the stored set that matches the mode; for any other mode the
        // selection starts empty.
        switch (mode) {
            case 0:
                selectedPackages.addAll(AppPreferences.prefs.getStringSet("allowed_packages_list_preference", null));
                break;
            case 1:
                selectedPackages.addAll(AppPreferences.prefs.getStringSet("disallowed_packages_list_preference", null));
                break;
            default:
                break;
        }

        searchView.setHint(AppUtils.getString(R.string.app_list_system_search_hint));

        loadingIndicator = findViewById(R.id.app_list_loading);

        recyclerView = findViewById(R.id.app_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads shownPackages, which is still empty here, so no rows show until that
        // list is filled.
        recyclerView.setAdapter(adapter = new AppListAdapter());

        // One dialog is shared by import and file actions. Every show and dismiss below first
        // checks isShowing, isFinishing and isDestroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(AppUtils.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        // prevent closing dialog with back press
        progressDialog.setCancelable(false);

        (new Thread(new InstalledAppsLoadTask(this))).start();
    }

    @Override
    public final boolean handleMenuAction(int item) {
        // Save writes a HashSet copy of the selection under the key for the current mode. commit
        // writes before it returns, so the success message follows a finished write.
        if (item == R.id.per_app_save) {
            switch (mode) {
                case 0:
                    AppPreferences.edit().putStringSet("allowed_packages_list_preference", new HashSet<>(selectedPackages)).commit();

                    break;
                case 1:
                    AppPreferences.edit().putStringSet("disallowed_packages_list_preference", new HashSet<>(selectedPackages)).commit();

                    break;
                default:
                    break;
            }

            DialogHelper.success(this, AppUtils.getString(mode == 0 ? R.string.app_list_allowed_saved : R.string.app_list_disallowed_saved), Toast.LENGTH_LONG).show();

            return true;
        } else if (item == R.id.per_app_select_all) {
            (new Thread(new AppListSelectionTask(this, true))).start();

            // Select-all runs on its own thread, so this returns before the selection has changed.
            // Deselect-all below works the same way with false.
            return true;
        } else if (item == R.id.per_app_deselect_all) {
            (new Thread(new AppListSelectionTask(this, false))).start();

            return true;
        } else if (item == R.id.per_app_export_clipboard) {
            // The clipboard gets the same filtered JSON that buildSelectedAppsJson builds, under a
            // label that names the list.
            AppUtils.copyToClipboard(this, AppUtils.getString(mode == 0 ? R.string.app_list_clipboard_label_allowed : R.string.app_list_clipboard_label_disallowed), buildSelectedAppsJson());

            return true;
        } else if (item == R.id.per_app_export_file) {
            // No content is passed here. For mode 0 the suggested name is
            // brividex_allowed_apps.json, otherwise brividex_disallowed_apps.json.
            // onActivityResult later hands an AppListExportCallable to
            // AppUtils.handleActivityResult.
            AppUtils.exportToFile(this, null, "brividex_" + (mode == 0 ? "allowed" : "disallowed") + "_apps.json",
                    "application/json");

            return true;
        } else if (item == R.id.per_app_import_clipboard) {
            String clipboardText = AppUtils.readClipboard(this);

            // A null clipboard read does nothing. Any other text goes through importAppList, which
            // rejects text that is not a JSON array.
            if (clipboardText != null) {
                importAppList(clipboardText);
            }

            return true;
        } else if (item == R.id.per_app_import_file) {
            // The opened data comes back through onActivityResult, where onResult passes it to
            // importAppList.
            AppUtils.openFile(this, null, "application/json");

            return true;
        }

        return false;
    }

    /**
     * Returns a JSON array string. For example, the selection [com.a, org.brividex.android] gives
     * ["com.a"].
     */
    public final String buildSelectedAppsJson() {
        JSONArray jsonArray = new JSONArray();

        for (String packageName : selectedPackages) {
            // The selection can still hold these names because it is seeded from stored
            // preferences. The click handler refuses to toggle them but never removes them, so
            // they are filtered out here.
            if (!p2pApps.contains(packageName) && !packageName.equals("org.brividex.android")) {
                jsonArray.put(packageName);
            }
        }

        return jsonArray.toString();
    }

    public final void importAppList(String data) {
        // An empty shownPackages is taken to mean the list is not loaded yet: the method warns and
        // returns without parsing.
        if (shownPackages.isEmpty()) {
            DialogHelper.warning(this, AppUtils.getString(R.string.app_list_wait_warning), Toast.LENGTH_LONG).show();

            return;
        }

        try {
            // Parsing happens on the calling thread, so malformed text reaches the catch below
            // before any dialog shows or thread starts. For example, com.a with no brackets fails,
            // while ["com.a"] parses.
            JSONArray jsonArray = new JSONArray(data);

            if (!progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                progressDialog.show();
            }

            // AppImportRunnable gets the parsed array and this activity and runs on a new thread;
            // this method does not wait for it.
            new Thread(new AppImportRunnable(this, jsonArray)).start();
        } catch (JSONException e) {
            LOGGER.error("failed to parse imported app list data", e);

            DialogHelper.error(this, AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
        }

        // These two log lines run on every call that passes the empty check, parse failures
        // included. They do not wait for the import thread, so they show the stored sets as they
        // stand at this moment.
        LOGGER.info("disallowed: " + MainApplication.jsonMapper.toJson(AppPreferences.prefs.getStringSet("disallowed_packages_list_preference", null)));
        LOGGER.info("allowed: " + MainApplication.jsonMapper.toJson(AppPreferences.prefs.getStringSet("allowed_packages_list_preference", null)));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // onStart and onFinish bracket the progress dialog. Data read from a file takes the
        // same import path as clipboard text.
        AppUtils.handleActivityResult(this, requestCode, resultCode, resultData, new AppListExportCallable(this), new AppUtils.ActivityResultCallback() {
            @Override
            public final void onFinish() {
                // Dismiss is skipped once the activity is finishing or destroyed, when its window
                // may already be gone.
                if (progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public final void onResult(String readData) {
                // A null read result is ignored. Text gets the same checks as a clipboard import.
                if (readData != null) {
                    importAppList(readData);
                }
            }

            @Override
            public final void onStart() {
                if (!progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    progressDialog.show();
                }
            }

            @Override
            public final void onCancel() {
                //Not implement for this activity
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // Back unwinds in stages: an open search closes first, then an active filter is cleared,
        // and only after that does the exit warning apply.
        if (searchView.isSearchOpen()) {
            // if searching
            searchView.closeSearch();

            return;
        }

        if (!TextUtils.isEmpty(toolbar.getSubtitle())) {
            // if filtered (has subTitle which can be seen as search result)
            adapter.getFilter().filter(null);

            return;
        }

        // This is a second press while the flag is set. The screen closes, and selection changes
        // that were not saved are not written.
        if (exitPending) {
            super.onBackPressed();

            return;
        }

        exitPending = true;

        DialogHelper.warning(this, AppUtils.getString(R.string.app_list_warning_save_before_exit), Toast.LENGTH_SHORT).show();

        // The 2000 ms delay matches the length of the short warning toast shown just above.
        AppUtils.postDelayed(new AppListTask(1, this), 2000L);
    }

    /**
     * Compares the shown rows with a filter result. areItemsTheSame matches rows by package name, and areContentsTheSame compares
     * whole PackageInfo objects with equals.
     */
    public static final class AppDiffCallback extends DiffUtil.Callback {

        public final List<PackageInfo> oldList;
        public final List<PackageInfo> newList;

        /**
         * Both lists are held by reference, not copied. publishResults builds the diff before it
         * refills shownPackages, so oldList still holds the old rows while the diff runs.
         */
        public AppDiffCallback(ArrayList<PackageInfo> oldList, List<PackageInfo> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows count as the same item when their package names match; areContentsTheSame then
            // decides whether that row needs rebinding.
            return oldList.get(oldItemPosition).packageName.equals(newList.get(newItemPosition).packageName);
        }

        @Override
        public final int getNewListSize() {
            return newList.size();
        }

        @Override
        public final int getOldListSize() {
            return oldList.size();
        }
    }

    /**
     * Binds rows from the outer shownPackages and selectedPackages, so every change to those lists
     * needs a notify call or a dispatched diff on the main thread.
     */
    public final class AppListAdapter extends RecyclerView.Adapter implements Filterable {

        @Override
        public final @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ConstraintLayout layoutItem = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_app_item, parent, false);
            // The listener is attached to the whole row. It finds the package by reading back the
            // row's package text, not from the holder position.
            layoutItem.setOnClickListener(new AppItemClickListener());

            return new AppViewHolder(layoutItem);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            PackageInfo packageInfo = shownPackages.get(position);

            String packageName = packageInfo.packageName;
            appViewHolder.packageView.setText(packageName);

            // Rows for system apps get the formatted system label and red text; all other rows get
            // the normal color. Both branches set every color, so a recycled row never keeps the
            // other branch's color.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                appViewHolder.labelView.setText(AppUtils.getFormattedString(R.string.app_list_system_app_label_formatted, appViewHolder.context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo)));
                appViewHolder.labelView.setTextColor(appViewHolder.context.getResources().getColor(R.color.colorRed));
                appViewHolder.packageView.setTextColor(appViewHolder.context.getResources().getColor(R.color.colorRed));
            } else {
                appViewHolder.labelView.setText(appViewHolder.context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
                appViewHolder.labelView.setTextColor(appViewHolder.context.getResources().getColor(R.color.color_app_list_normal));
                appViewHolder.packageView.setTextColor(appViewHolder.context.getResources().getColor(R.color.color_app_list_normal));
            }

            Drawable iconDrawable = appViewHolder.context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
            appViewHolder.iconView.setImageDrawable(iconDrawable);
            // The switch only mirrors membership in selectedPackages. Tapping a row changes that
            // membership, and the rebind then updates the switch.
            boolean selected = selectedPackages.contains(packageInfo.packageName);
            appViewHolder.switchView.setChecked(selected);
        }

        @Override
        public final int getItemCount() {
            return shownPackages.size();
        }

        public AppFilter filter;

        @Override
        public final Filter getFilter() {
            // Created on first use and then reused, so every query goes through the same
            // AppFilter.
            if (filter == null) {
                filter = new AppFilter();
            }

            return filter;
        }

        public final class AppViewHolder extends RecyclerView.ViewHolder {

            public final Context context;

            public final AppCompatImageView iconView;
            public final MaterialTextView labelView;
            public final MaterialTextView packageView;
            public final SwitchCompat switchView;

            public AppViewHolder(@NonNull ConstraintLayout view) {
                super(view);

                context = view.getContext();

                iconView = view.findViewById(R.id.app_icon);
                labelView = view.findViewById(R.id.app_label);
                packageView = view.findViewById(R.id.app_package);
                switchView = view.findViewById(R.id.app_switch);
            }
        }

        public final class AppItemClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View itemView) {
                // Reads the package name back from the text view that onBindViewHolder filled with
                // packageName.
                String packageName = ((MaterialTextView) itemView.findViewById(R.id.app_package)).getText().toString();

                PackageInfo packageInfo = null;

                for (PackageInfo shown : shownPackages) {
                    if (shown.packageName.equals(packageName)) {
                        packageInfo = shown;

                        break;
                    }
                }

                // This position in shownPackages lets notifyItemChanged rebind just the tapped
                // row.
                int index = shownPackages.indexOf(packageInfo);

                // Names in p2pApps and this app's own package are refused with an error before any
                // change, so a tap can never add or remove them.
                if (p2pApps.contains(packageName)) {
                    DialogHelper.error(itemView.getContext(), AppUtils.getString(R.string.app_list_warning_p2p_not_allowed), Toast.LENGTH_LONG).show();

                    return;
                } else if (packageName.equals("org.brividex.android")) {
                    DialogHelper.error(itemView.getContext(), AppUtils.getString(R.string.app_list_warning_app_behavior), Toast.LENGTH_LONG).show();

                    return;
                }

                // Toggle: a name not in the selection is added, and a name already there is
                // removed.
                if (!selectedPackages.contains(packageName)) {
                    selectedPackages.add(packageName);
                } else {
                    selectedPackages.remove(packageName);
                }

                adapter.notifyItemChanged(index);
            }
        }

        public final class AppFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty query returns installedPackages itself as the result, not a
                // copy.
                if (TextUtils.isEmpty(constraint)) {
                    results.values = installedPackages;
                    results.count = installedPackages.size();

                    LOGGER.debug("reset data set to original");
                } else {
                    ArrayList<PackageInfo> packages = new ArrayList<>();
                    // Matching ignores case by uppercasing both sides. For example, the query ote
                    // becomes OTE and matches the label Notes as NOTES. The package name is tested
                    // the same way, so a hit on either one keeps the row.
                    String upperCaseConstraint = constraint.toString().toUpperCase(Locale.getDefault());

                    for (PackageInfo packageInfo : installedPackages) {
                        // performFiltering runs on the filter's worker thread, so each label
                        // lookup happens off the main thread.
                        String label = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();

                        if (label.toUpperCase(Locale.getDefault()).contains(upperCaseConstraint) || packageInfo.packageName.toUpperCase(Locale.US).contains(upperCaseConstraint)) {
                            packages.add(packageInfo);
                        }
                    }

                    LOGGER.debug("original data set size: {}", installedPackages.size());
                    LOGGER.debug("query {} items", packages.size());

                    results.values = packages;
                    results.count = packages.size();
                }

                return results;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                // The subtitle also serves as the filtered marker that onBackPressed checks. A
                // query that matches as many apps as are installed clears it, just like an empty
                // query.
                if (results.count == installedPackages.size()) {
                    toolbar.setSubtitle(null);
                } else {
                    toolbar.setSubtitle(AppUtils.getFormattedString(R.string.search_subtitle_formatted, constraint));
                }

                List<PackageInfo> list = (List<PackageInfo>) results.values;

                // The diff is built and dispatched before shownPackages is refilled, so the result
                // must never be shownPackages itself. Clearing it would then empty the new data
                // too.
                DiffUtil.calculateDiff(new AppDiffCallback(shownPackages, list)).dispatchUpdatesTo(adapter);
                shownPackages.clear();
                shownPackages.addAll(list);
            }
        }
    }
}
