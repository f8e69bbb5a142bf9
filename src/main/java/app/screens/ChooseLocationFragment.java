/*
 * Shows a searchable list of server locations, either the VIP set or the regular set depending on
 * the "vip" argument, and records the user's pick. onCreate posts InitialLocationLoadTask,
 * LoadTask threads refill allLocations, and LocationRefreshTask copies that list into
 * shownLocations, which is the list the adapter binds from. Searches go through LocationFilter,
 * which diffs the old shown rows against the filtered ones and dispatches the changes to the
 * adapter. Tapping a row stores the chosen code and VIP flag, then finishes ChooseLocationActivity
 * with a "changed" extra.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textview.MaterialTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.analytics.AnalyticsRegistrar;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.ConfigLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import model.Location;
import org.brividex.android.R;
import org.brividex.android.activities.ChooseLocationActivity;
import constants.IntentCodes;
import tasks.LoadTask;
import ui.DialogHelper;

public class ChooseLocationFragment extends Fragment implements View.OnClickListener {
    public static final Logger log = LoggerFactory.getLogger(ChooseLocationFragment.class);
    /**
     * Spinner for the first load; LocationRefreshTask hides it once rows are inserted.
     */
    public ProgressBar progressBar;
    /**
     * Pull-to-refresh control; its spinner is stopped either by LocationRefreshTask or by the
     * network error path in refreshLocations.
     */
    public SwipeRefreshLayout swipeRefresh;
    public LocationAdapter locationAdapter;
    /**
     * Taken from the "vip" argument; it picks which server list ConfigLoader updates and which
     * stored VIP state counts as "this list is active".
     */
    public boolean vip;
    /**
     * Full, unfiltered list, wrapped with synchronizedList because LoadTask writes it from a
     * worker thread; iterating it needs a manual lock on the list itself, as performFiltering
     * does.
     */
    public List<Location> allLocations;
    /**
     * Rows the adapter actually binds; every change to it is paired with an adapter notification
     * or a diff dispatch so that positions stay in step.
     */
    public ArrayList shownLocations;

    public ChooseLocationFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vip = requireArguments().getBoolean("vip");
        allLocations = Collections.synchronizedList(new ArrayList<Location>());
        shownLocations = new ArrayList();
        AppUtils.runOnUiThread(new InitialLocationLoadTask(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_location_child, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.location_list_progress);

        swipeRefresh = view.findViewById(R.id.location_list_swipe);
        swipeRefresh.setOnRefreshListener(new AnalyticsRegistrar(this));

        RecyclerView recyclerView = view.findViewById(R.id.location_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        locationAdapter = new LocationAdapter();
        recyclerView.setAdapter(locationAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * With fromNetwork set, ConfigLoader first updates the VIP or regular server list from the
     * main server URL and LoadTask starts only after onLoaded; otherwise LoadTask starts at once
     * from what is already loaded.
     */
    public final void refreshLocations(boolean fromNetwork) {
        if (fromNetwork) {
            ConfigLoader.LoadListener loadListener = new ConfigLoader.LoadListener() {
                @Override
                public final void onLoaded() {
                    new Thread(new LoadTask(ChooseLocationFragment.this, true, 1)).start();
                }

                @Override
                public final void onError() {
                    ChooseLocationFragment fragment = ChooseLocationFragment.this;
                    // The callback can arrive after the fragment has been detached, when
                    // requireContext would throw, so the error is shown only while it is still
                    // added.
                    if (fragment.isAdded()) {
                        DialogHelper.error(fragment.requireContext(), AppUtils.getString(R.string.error_failed_connect_server), Toast.LENGTH_LONG).show();
                        // No LoadTask runs on this path, so the spinner has to be stopped here.
                        fragment.swipeRefresh.setRefreshing(false);
                    }
                }
            };

            if (vip) {
                ConfigLoader.updateVipServers(IntentCodes.getMainServerUrl(), loadListener);
            } else {
                ConfigLoader.updateServers(IntentCodes.getMainServerUrl(), loadListener);
            }
        } else {
            new Thread(new LoadTask(this, false, 1)).start();
        }
    }

    @Override
    public final void onClick(View view) {
        // The tag is the location code set on the row in onBindViewHolder.
        String tag = (String) view.getTag();
        boolean changed;
        String selectedTag = AppPreferences.prefs.getString("user_selected_country_code_preference", null);

        // A missing or empty stored code is treated as "auto". The pick counts as changed if the
        // code differs or if the list's VIP mode differs from the stored flag; for example, no
        // stored code, tag "auto", VIP disabled and vip false gives false, but the same tap from
        // the VIP list gives true.
        if (TextUtils.isEmpty(selectedTag)) {
            changed = !tag.equals("auto") || (vip ? !AppPreferences.isVipServerEnabled() : AppPreferences.isVipServerEnabled());
        } else {
            changed = !selectedTag.equals(tag) || (vip ? !AppPreferences.isVipServerEnabled() : AppPreferences.isVipServerEnabled());
        }

        // changed is computed before this write because it compares against the previous VIP flag.
        AppPreferences.edit().putBoolean("vip_server_enabled_preference", vip).commit();

        ChooseLocationActivity activity = (ChooseLocationActivity) requireActivity();
        AppPreferences.setSelectedCountryCode(tag);
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Holds the row layout and its flag, name and check-mark views so binding does not search the
     * layout again.
     */
    public final class LocationViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout itemLayout;
        public final AppCompatImageView flagView;
        public final MaterialTextView nameView;
        public final AppCompatImageView selectedView;

        public LocationViewHolder(ConstraintLayout layout) {
            super(layout);
            itemLayout = layout;
            flagView = layout.findViewById(R.id.country_flag);
            nameView = layout.findViewById(R.id.country_name);
            selectedView = layout.findViewById(R.id.country_selected);
        }
    }

    /**
     * An empty query restores the full list; otherwise a location matches if its upper-cased name
     * contains the upper-cased query, or its code equals it exactly. For example, "de" becomes
     * "DE" and matches code "de" or any name containing "DE".
     */
    public final class LocationFilter extends Filter {
        @Override
        public final Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                // This hands back the live list itself, so publishResults copies its contents into
                // shownLocations rather than keeping the reference.
                results.values = allLocations;
                results.count = allLocations.size();
                log.debug("reset data set to original");
            } else {
                ArrayList<Location> filteredList = new ArrayList<>();
                String constraintStr = constraint.toString().toUpperCase(Locale.getDefault());

                // LoadTask refills allLocations under its lock on another thread.
                synchronized (allLocations) {
                    for (Location loc : allLocations) {
                        String name = loc.getName();
                        String code = loc.getCode();
                        // Names are upper-cased with the default locale to match the query, while
                        // codes use Locale.US.
                        if (name.toUpperCase(Locale.getDefault()).contains(constraintStr) || code.toUpperCase(Locale.US).equals(constraintStr)) {
                            filteredList.add(loc);
                        }
                    }
                }

                // This size is read outside the lock and is used only for logging.
                log.debug("original data set size: {}", allLocations.size());
                log.debug("query {} items", filteredList.size());
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The subtitle is cleared whenever the result size equals the full list size, so a
            // non-empty query that matches all 10 of 10 locations also shows no subtitle.
            if (results.count == allLocations.size()) {
                ((ChooseLocationActivity) requireActivity()).toolbar.setSubtitle(null);
            } else {
                ((ChooseLocationActivity) requireActivity()).toolbar.setSubtitle(AppUtils.getFormattedString(R.string.search_subtitle_formatted, constraint));
            }

            List updatedList = (List) results.values;

            // The diff is computed against the old shown rows before they are replaced; clearing
            // first would make every row look newly inserted.
            DiffUtil.Callback diffCallback = new LocationDiffCallback(shownLocations, updatedList);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            diffResult.dispatchUpdatesTo(locationAdapter);

            // The list is replaced only after dispatch so that the adapter's item count now
            // matches the notifications it was just given.
            shownLocations.clear();
            shownLocations.addAll(updatedList);
        }
    }

    /**
     * Rows count as the same item when their codes match, and as unchanged when Location.equals
     * holds, so a refreshed entry with the same code is rebound in place instead of being removed
     * and inserted.
     */
    public static final class LocationDiffCallback extends DiffUtil.Callback {
        public final List<Location> oldList;
        public final List<Location> newList;

        public LocationDiffCallback(ArrayList oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public final int getNewListSize() {
            return newList.size();
        }

        @Override
        public final int getOldListSize() {
            return oldList.size();
        }

        @Override
        public final boolean areItemsTheSame(int oldPos, int newPos) {
            return oldList.get(oldPos).getCode().equals(newList.get(newPos).getCode());
        }

        @Override
        public final boolean areContentsTheSame(int oldPos, int newPos) {
            return oldList.get(oldPos).equals(newList.get(newPos));
        }
    }

    /**
     * Binds rows from shownLocations and serves the single LocationFilter used for searching.
     */
    public final class LocationAdapter extends RecyclerView.Adapter<LocationViewHolder> implements Filterable {
        public LocationFilter filter;

        LocationAdapter() {
        }

        @Override
        public final LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ConstraintLayout itemLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_item, parent, false);
            // Every row shares the fragment as its click listener, and onClick tells the rows
            // apart by their tags.
            itemLayout.setOnClickListener(ChooseLocationFragment.this);
            return new LocationViewHolder(itemLayout);
        }

       @Override
        public void onBindViewHolder(LocationViewHolder holder, int pos) {
            Location location = (Location) shownLocations.get(pos);

            holder.itemLayout.setTag(location.getCode());

            // The "auto" entry uses a bundled icon; every other row loads its flag from a URL
            // through Picasso.
            if (location.getCode().equals("auto")) {
                holder.flagView.setImageResource(R.drawable.ic_location_optimal);
            } else {
                Picasso.get().load(location.getFlagUrl()).into(holder.flagView);
            }

            holder.nameView.setText(location.getName());

            // A missing or empty stored code means "auto", so the auto row is marked by default.
            String selectedTag = AppPreferences.prefs.getString("user_selected_country_code_preference", null);
            if (TextUtils.isEmpty(selectedTag)) {
                selectedTag = "auto";
            }

            // The check mark is visible only when this list's mode matches the stored VIP flag and
            // the code matches; for example, the VIP list shows no mark at all while VIP is
            // disabled, even for the stored code.
            if (vip) {
                if (AppPreferences.isVipServerEnabled()) {
                    if (location.getCode().equals(selectedTag)) {
                        holder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.selectedView.setVisibility(View.INVISIBLE);
                }
            } else if (!AppPreferences.isVipServerEnabled()) {
                if (location.getCode().equals(selectedTag)) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return shownLocations.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused after that.
            if (filter == null)
                filter = new LocationFilter();

            return filter;
        }
    }
}
