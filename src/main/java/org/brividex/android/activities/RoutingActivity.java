/*
 * Activity for editing custom routing rules on three pager pages, keyed "proxy_out", "direct_out"
 * and "drop_out", with a toolbar menu for saving, clearing, predefined rules, import, export and
 * two preference toggles. onCreate builds the shared progress dialog, the fragment list and the
 * two toggle menu items, and handleMenuItem depends on all of them. Imports from the clipboard or
 * from a file result both go through importRoutesJson, which parses on the UI thread and then runs
 * ImportTask on a new thread. showProgress and dismissProgress wrap this background work and
 * clipboard export.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.viewpager.widget.ViewPager;

import util.Settings;
import util.RouteStorage;
import util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.Toasts;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ui.AlertPositiveListener;
import ui.BaseActivity;
import ui.DismissListener;
import ui.ExportRunnable;
import ui.ImportHandler;
import ui.RuleChoiceListener;
import ui.SaveRulesListener;

import adapter.RoutingPagerAdapter;

import fragment.RoutingFragment;
import fragment.SaveClickListener;

import org.brividex.android.MainApplication;
import org.brividex.android.R;
import org.json.JSONException;
import org.json.JSONObject;

import task.ImportTask;

public class RoutingActivity extends BaseActivity {

    /**
     * Result contract for an import, carrying a version string on success or a message on failure.
     */
    public interface ImportCallback {
        void onSuccess(String version);
        void onFailure(String message);
    }

    public static final Logger LOG = LoggerFactory.getLogger(RoutingActivity.class);

    public ViewPager viewPager;
    /**
     * Same order as the pager pages, so viewPager.getCurrentItem() indexes straight into this
     * list.
     */
    public List<RoutingFragment> fragments;
    /**
     * Indeterminate and not cancelable, so only dismissProgress closes it.
     */
    public ProgressDialog progressDialog;
    /**
     * Looked up from the toolbar menu in onCreate; handleMenuItem compares against its id, so it
     * must be set before any menu dispatch.
     */
    public MenuItem disabledMenuItem;
    public MenuItem resolvedDomainsMenuItem;

    @Override
    public int getMenuId() {
        return R.menu.custom_routing;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_routing;
    }

    @Override
    public String getTitleText() {
        return Utils.getString(2131888019);
    }

    @Override
    public boolean handleMenuItem(int id) {
        if (id == R.id.routing_save) {
            RoutingFragment routingFragment = fragments.get(viewPager.getCurrentItem());

            // A null or blank field only shows a toast, so this path never saves an empty rule
            // set; emptying a page goes through routing_clear.
            if (routingFragment.routeInput.getText() == null ||
                TextUtils.isEmpty(routingFragment.routeInput.getText().toString())) {
                Toasts.makeToast(routingFragment.getHostActivity(), Utils.getString(2131887994), Toast.LENGTH_LONG).show();
            } else {
                String value = routingFragment.routeInput.getText().toString();
                // The raw text is stored under the current page's routeKey, and SaveClickListener
                // receives the fragment for its feedback.
                RouteStorage.saveRoute(value, routingFragment.routeKey, new SaveClickListener(routingFragment));
            }

            return true;
        } else if (id == R.id.routing_clear) {
            RoutingFragment fragment = fragments.get(viewPager.getCurrentItem());

            if (fragment.routeInput.getText() == null ||
                TextUtils.isEmpty(fragment.routeInput.getText().toString())) {
                Toasts.makeToast(fragment.getHostActivity(), Utils.getString(2131887994), Toast.LENGTH_LONG).show();
            } else {
                fragment.routeInput.setText(null);
                // Clearing stores an empty set under the page's key rather than removing it.
                Settings.saveRoutes(fragment.routeKey, new HashSet<>());

                Toasts.makeInfoToast(fragment.getHostActivity(), Utils.getFormattedString(2131888003, fragment.getDisplayName()), Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (id == R.id.routing_help) {
            startActivity(new Intent(this, RoutingHelpActivity.class));
            return true;
        } else if (id == R.id.routing_predefined) {
            // Copied into mutable lists because the dialog listeners below add and remove entries
            // in them.
            List<String> bypassRoutes = new ArrayList<>(Settings.getRoutes("direct_out"));
            List<String> blockedRoutes = new ArrayList<>(Settings.getRoutes("drop_out"));

            removeEmptyEntries(bypassRoutes);
            removeEmptyEntries(blockedRoutes);

            String[] names = getResources().getStringArray(R.array.predefined_rules);
            String[] values = getResources().getStringArray(R.array.predefined_rules_values);
            // Parallel to names, so values must have the same length and order as names.
            boolean[] checked = new boolean[names.length];
            int position = 0;

            // Each value has the form "<type>,<route>"
            for (String value : values) {
                // Each value needs a comma because rule[1] is read; for example
                // "bypass,example.com" is checked when direct_out holds "example.com", and a type
                // other than bypass or block stays unchecked.
                String[] rule = value.split(",");
                String routeType = rule[0];
                String route = rule[1];

                if (routeType.equals("bypass")) {
                    checked[position] = bypassRoutes.contains(route);
                } else if (routeType.equals("block")) {
                    checked[position] = blockedRoutes.contains(route);
                }

                position++;
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            AlertController.AlertParams params = builder.params;
            params.mTitle = Utils.getString(2131888011);
            params.mItems = names;
            // The same list instances go to SaveRulesListener below, so checkbox changes are what
            // the positive button saves.
            params.mOnCheckboxClickListener = new RuleChoiceListener(values, bypassRoutes, blockedRoutes);
            params.mCheckedItems = checked;
            params.mIsMultiChoice = true;
            builder.setPositiveButton(Utils.getString(2131888029), new SaveRulesListener(this, bypassRoutes, blockedRoutes));
            builder.setNegativeButton(Utils.getString(2131886146), DismissListener.INSTANCE);
            builder.create().show();

            return true;
        } else if (id == R.id.routing_export_clipboard) {
            // Progress is shown before the export thread starts so the user sees it while the task
            // runs off the UI thread.
            showProgress();

            ExportTask task = new ExportTask(this);

            new Thread(new ExportRunnable(task, 0)).start();

            return true;
        } else if (id == R.id.routing_export_file) {
            Utils.exportFile(this, null, "brividex_custom_routes.json");
            return true;
        } else if (id == R.id.routing_import_clipboard) {
            String data = Utils.readClipboard(this);

            // A null clipboard is ignored with no message; any other text must still parse as
            // JSON.
            if (data != null) {
                importRoutesJson(data);
            }

            return true;
        } else if (id == R.id.routing_import_file) {
            Utils.importFile(this, null);
            return true;
        } else if (id == resolvedDomainsMenuItem.getItemId()) {
            boolean checked = !resolvedDomainsMenuItem.isChecked();

            resolvedDomainsMenuItem.setChecked(checked);
            Settings.edit().putBoolean("resolve_domains_preference", checked).commit();
            return true;
        } else if (id == disabledMenuItem.getItemId()) {
            boolean checked = !disabledMenuItem.isChecked();

            disabledMenuItem.setChecked(checked);
            Settings.edit().putBoolean("disabled_custom_routing_preference", checked).commit();
            return true;
        }

        return false;
    }

    /**
     * Uses the iterator's remove to delete while traversing, and TextUtils.isEmpty drops both null
     * and "" entries, so ["a", "", "b"] becomes ["a", "b"].
     */
    public final void removeEmptyEntries(List<String> values) {
        Iterator<String> iterator = values.iterator();

        while (iterator.hasNext()) {
            String value = iterator.next();

            if (TextUtils.isEmpty(value)) {
                iterator.remove();
            }
        }
    }

    public final void dismissProgress() {
        // The isFinishing check keeps the dialog from being touched while the window is going
        // away, and the isShowing check makes repeated calls harmless.
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public final void importRoutesJson(String routes) {
        // Parsing happens before showProgress, so malformed input only produces the error toast
        // and the progress dialog never appears.
        try {
            JSONObject json = new JSONObject(routes);
            showProgress();

            new Thread(new ImportTask(this, json)).start();
        } catch (JSONException e) {
            e.printStackTrace();
            Toasts.makeErrorToast(this, Utils.getString(2131886338), Toast.LENGTH_LONG).show();
        }
    }

    public final void showProgress() {
        // Being already showing makes this a no-op, which lets import and file callbacks call it
        // back to back.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File results are bridged to the progress dialog, and any non-null content goes into the
        // same JSON import path used for the clipboard.
        Utils.handleActivityResult(this, requestCode, resultCode, data, new ImportHandler(this), new Utils.ResultCallback() {
            @Override
            public void onStart() { showProgress(); }

            @Override
            public void onFinish() { dismissProgress(); }

            @Override
            public void onError() {}

            @Override
            public void onContent(String content) {
                if (content != null) {
                    importRoutesJson(content);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.trackScreen("routing");

        viewPager = (ViewPager)findViewById(R.id.routing_pager);
        // Built here before any menu action can call showProgress or dismissProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(Utils.getString(2131887797));

        fragments = new ArrayList<>();
        // This insertion order fixes each page's index for fragments.get and for the adapter.
        fragments.add(RoutingFragment.newInstance("proxy_out"));
        fragments.add(RoutingFragment.newInstance("direct_out"));
        fragments.add(RoutingFragment.newInstance("drop_out"));

        RoutingPagerAdapter adapter = new RoutingPagerAdapter(getSupportFragmentManager());
        adapter.pages = fragments;
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 keeps all three pages retained while any one of them is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        disabledMenuItem = toolBar.getMenu().findItem(R.id.routing_disabled);
        disabledMenuItem.setChecked(Settings.prefs.getBoolean("disabled_custom_routing_preference", false));
        resolvedDomainsMenuItem = toolBar.getMenu().findItem(R.id.routing_resolved_domains);
        resolvedDomainsMenuItem.setChecked(Settings.prefs.getBoolean("resolve_domains_preference", false));
        // The item is enabled only when domain resolution is available.
        resolvedDomainsMenuItem.setEnabled(Settings.isDomainResolutionAvailable());

        // Warns when the stored preference is on but the option can't be used.
        if (!resolvedDomainsMenuItem.isEnabled() && resolvedDomainsMenuItem.isChecked()) {
            Toasts.makeToast(this, Utils.getString(2131888021), Toast.LENGTH_LONG).show();
        }

        // The flag is written right after the dialog is shown, whichever button is pressed, so the
        // alert appears only on the first creation.
        if (!Settings.prefs.getBoolean("never_show_routing_alert_preference", false)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.params.mTitle = Utils.getString(2131887999);
            builder.params.mMessage = Utils.getString(2131887996);
            builder.setPositiveButton(Utils.getString(2131887997), new AlertPositiveListener(this));
            builder.setNeutralButton(Utils.getString(2131887998), DismissListener.INSTANCE);
            builder.params.mCancelable = false;
            builder.create().show();

            Settings.edit().putBoolean("never_show_routing_alert_preference", true).commit();
        }
    }
}
