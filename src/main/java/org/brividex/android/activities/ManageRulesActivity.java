/*
 * Edits custom routing rules in three tabs, one CustomRoutingFragment each, for proxy_out,
 * direct_out and drop_out. The pager's current index selects the fragment that a toolbar action
 * works on. The actions save, clear, pick predefined bypass and block rules, and export or import
 * rules by clipboard or file. An import parses the JSON on the calling thread, then shows progress
 * and starts a RuleImportTask; reloadRules refreshes every tab and hides the progress.
 * showProgress and hideProgress share the one dialog built in onCreate, so neither may run before
 * it.
 */
package org.brividex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.brividex.android.R;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.RoutingPagerAdapter;
import app.callbacks.AbstractBaseActivity;
import app.callbacks.BypassBlockChoiceListener;
import app.callbacks.EmptyDialogClickListener;
import app.callbacks.EmptyRulesDialogClickListener;
import app.callbacks.OpenRoutingHelpClickListener;
import app.callbacks.RuleImportTask;
import app.callbacks.RulesExportCallable;
import app.callbacks.RulesExportTask;
import app.callbacks.RulesSaveClickListener;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.RoutingRulesParser;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import ui.DialogHelper;
import app.screens.CustomRoutingFragment;
import app.screens.VpnRoutingCallbacks;
import app.settings.RoutingTabConfigStrategy;

/**
 * Activity used to configure custom routing rules.
 */
public class ManageRulesActivity extends AbstractBaseActivity
{
    public static final Logger log = LoggerFactory.getLogger(ManageRulesActivity.class);

    /**
     * ViewPager used to display tabs.
     */
    public ViewPager2 pager;

    /**
     * List of UI pages for routing types (tabs).
     */
    public ArrayList<CustomRoutingFragment> tabs;

    /**
     * ProgressDialog used to show various loading states in the activity.
     */
    public ProgressDialog progressDialog;

    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.routing_manage_rules);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_manage_rules;
    }

    @Override
    public final int getToolbarMenuId()
    {
        return R.menu.custom_routing;
    }

    @Override
    public final boolean shouldShowTabs()
    {
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.pager = findViewById(R.id.routing_pager);

        // The one dialog reused by showProgress and hideProgress. It is not cancelable, so the
        // user cannot dismiss it while a background import or export is still running.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(AppUtils.getString(R.string.loading));

        // The order added here is the pager order, so tabs.get(pager.getCurrentItem()) in
        // handleMenuAction finds the fragment of the visible tab.
        this.tabs = new ArrayList<>();
        this.tabs.add(CustomRoutingFragment.newInstance("proxy_out"));
        this.tabs.add(CustomRoutingFragment.newInstance("direct_out"));
        this.tabs.add(CustomRoutingFragment.newInstance("drop_out"));

        RoutingPagerAdapter adapter = new RoutingPagerAdapter(this);
        // The adapter holds this same list instance, so the pager's pages and the fragments in
        // tabs are the same objects.
        adapter.pages = this.tabs;

        TabLayoutMediator mediator = new TabLayoutMediator(this.tabLayout, this.pager, new RoutingTabConfigStrategy());
        // A limit of 3 covers all three pages, so the pager keeps each page alive once it has been
        // created instead of discarding those off screen.
        this.pager.setOffscreenPageLimit(3);
        this.pager.setAdapter(adapter);

        // Attached only after setAdapter, because TabLayoutMediator.attach throws if the
        // ViewPager2 has no adapter yet.
        mediator.attach();

        // Show the routing help dialog only the first time
        if (!AppPreferences.prefs.getBoolean("never_show_routing_alert_preference", false)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(AppUtils.getString(R.string.routing_first_time_dialog_title));
            builder.setMessage(AppUtils.getString(R.string.routing_first_time_dialog_message));
            builder.setPositiveButton(AppUtils.getString(R.string.routing_first_time_dialog_read_manual_button),
                    new OpenRoutingHelpClickListener(this));
            builder.setNegativeButton(AppUtils.getString(R.string.routing_first_time_dialog_read_understand_button),
                    new EmptyRulesDialogClickListener());
            builder.setCancelable(false);
            builder.create().show();
            // The flag is written with a synchronous commit as soon as the dialog is shown, so it
            // appears only once even if the user leaves without pressing either button.
            AppPreferences.edit().putBoolean("never_show_routing_alert_preference", true).commit();
        }
    }

    /**
     * Dispatches toolbar items by id. It returns true for every id it recognises, including when
     * it only shows a warning, and false for any other id.
     */
    @Override
    public final boolean handleMenuAction(int id)
    {
        if (id == R.id.routing_save) {
            CustomRoutingFragment fragment = tabs.get(this.pager.getCurrentItem());
            // Save and clear both treat null or empty editor text as nothing to act on and show a
            // warning instead.
            if (fragment.rulesEditText.getText() != null && !TextUtils.isEmpty(fragment.rulesEditText.getText().toString())) {
                // The text is parsed for this tab's routeType, and VpnRoutingCallbacks receives
                // the outcome for this fragment.
                RoutingRulesParser.parseRoutingRules(fragment.rulesEditText.getText().toString(),
                        fragment.routeType, new VpnRoutingCallbacks(fragment));
            } else {
                DialogHelper.warning(fragment.requireActivity(),
                        AppUtils.getString(R.string.routing_error_rules_empty), Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.routing_clear) {
            CustomRoutingFragment fragment = tabs.get(this.pager.getCurrentItem());
            if (fragment.rulesEditText.getText() != null && !TextUtils.isEmpty(fragment.rulesEditText.getText().toString())) {
                fragment.rulesEditText.setText(null);
                // An empty set is stored at once, so the saved rules for this route type are wiped
                // now rather than on the next save.
                AppPreferences.saveCustomRules(fragment.routeType, new HashSet<>());

                DialogHelper.info(fragment.requireActivity(),
                        AppUtils.getFormattedString(R.string.routing_info_rules_cleared_formatted,
                                fragment.routeTitle()), Toast.LENGTH_LONG).show();
            } else {
                DialogHelper.warning(fragment.requireActivity(),
                        AppUtils.getString(R.string.routing_error_rules_empty), Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.routing_predefined) {
            // Working copies of the stored direct_out and drop_out rules. The same two lists are
            // handed to both the choice listener and the save listener.
            final ArrayList<String> bypassList =
                    new ArrayList<>(AppPreferences.getCustomRules("direct_out"));
            final ArrayList<String> blockList =
                    new ArrayList<>(AppPreferences.getCustomRules("drop_out"));
            // Clear empty lines
            for (Iterator<String> iterator = bypassList.iterator(); iterator.hasNext(); )
            {
                String value = iterator.next();
                if (TextUtils.isEmpty(value))
                    iterator.remove();
            }
            // Clear empty lines
            for (Iterator<String> iterator = blockList.iterator(); iterator.hasNext(); )
            {
                String value = iterator.next();
                if (TextUtils.isEmpty(value))
                    iterator.remove();
            }
            String[] predefinedRules =
                    getResources().getStringArray(R.array.predefined_rules);
            String[] predefinedRuleValues =
                    getResources().getStringArray(R.array.predefined_rules_values);

            // checked is sized from predefined_rules but filled by walking
            // predefined_rules_values, so the two arrays must have the same length and order.
            boolean[] checked = new boolean[predefinedRules.length];
            int index = 0;
            for (String ruleValue : predefinedRuleValues)
            {
                // Each value must read "type,url" with at least one comma, or parts[1] throws. For
                // example, "block,example.com" is checked when blockList contains example.com.
                String[] parts = ruleValue.split(",");
                String routeType = parts[0];
                String url = parts[1];
                // A type other than bypass or block leaves its entry unchecked (false).
                if (routeType.equals("bypass")) {
                    checked[index] = bypassList.contains(url);
                } else if (routeType.equals("block")) {
                    checked[index] = blockList.contains(url);
                }
                index++;
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(AppUtils.getString(R.string.routing_predefined_dialog_title));

            builder.setMultiChoiceItems(predefinedRules, checked,
                    new BypassBlockChoiceListener(predefinedRuleValues, bypassList, blockList));
            builder.setPositiveButton(AppUtils.getString(R.string.save), new RulesSaveClickListener(this, bypassList, blockList));
            builder.setNegativeButton(AppUtils.getString(R.string.cancel), new EmptyDialogClickListener(0));
            builder.create().show();
            return true;
        }

        if (id == R.id.routing_export_clipboard) {
            showProgress();
            ManageRulesListener callback = new ManageRulesListener(this);
            // The export runs on a new thread and reports back through a ManageRulesListener bound
            // to this activity.
            new Thread(new RulesExportTask(callback)).start();
            return true;
        }

        if (id == R.id.routing_export_file) {
            AppUtils.exportToFile(this, null, "brividex_custom_routes.json", "application/json");
            return true;
        }

        if (id == R.id.routing_import_clipboard) {
            String clipboard = AppUtils.readClipboard(this);
            // A null clipboard is ignored, but the action still counts as handled. Any text is
            // sent to importRules, which reports text that is not valid JSON.
            if (clipboard != null)
                importRules(clipboard);
            return true;
        }

        if (id == R.id.routing_import_file) {
            AppUtils.openFile(this, null, "application/json");
            return true;
        }

        return false;
    }

    /**
     * Passes every result to AppUtils.handleActivityResult with callbacks that show progress on
     * start, hide it on finish and import any non-null text result. A cancel does nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.handleActivityResult(this, requestCode, resultCode, data, new RulesExportCallable(this),
                new AppUtils.ActivityResultCallback()
                {
                    @Override
                    public void onFinish()
                    {
                        hideProgress();
                    }

                    @Override
                    public void onResult(String result)
                    {
                        if (result != null)
                            importRules(result);
                    }

                    @Override
                    public void onStart()
                    {
                        showProgress();
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
    }

    /**
     * Parses the passed rules as JSON and imports them in the background.
     *
     * @param rules rules to parse
     */
    public final void importRules(String rules)
    {
        // Parsing happens on the caller's thread, so malformed JSON gives an error message before
        // any progress is shown or any thread is started.
        try {
            JSONObject json = new JSONObject(rules);
            showProgress();
            new Thread(new RuleImportTask(this, json, 0)).start();
        }
        catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.error(this, AppUtils.getString(R.string.failed_parse_data), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the loading indicator.
     */
    public final void showProgress()
    {
        // Checking isShowing means repeated calls don't show the dialog twice. Calls are skipped
        // while the activity is finishing or destroyed, since its window is going away.
        if (!this.progressDialog.isShowing()
                && !isFinishing() && !isDestroyed())
        {
            this.progressDialog.show();
        }
    }

    /**
     * Ends an import: every tab shows its stored rules again, the imported ones included, and the
     * progress shown by importRules is hidden.
     */
    public final void reloadRules()
    {
        for (CustomRoutingFragment tab : tabs)
            tab.loadRules();
        hideProgress();
    }

    /**
     * Hides the loading indicator.
     */
    public final void hideProgress()
    {
        // Like showProgress, it only dismisses a dialog that is showing, so extra calls do no
        // harm.
        if (this.progressDialog.isShowing()
                && !isFinishing() && !isDestroyed())
        {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Callback that receives either the rules or an error message.
     */
    public interface RulesResultListener
    {
        /**
         * Receives the rules as JSON text.
         */
        void onSuccess(String rulesJson);

        void onError(String message);
    }
}
