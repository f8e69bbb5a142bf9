/*
 * Shows and reloads the stored custom routing rules for one route type ("proxy_out", "drop_out" or
 * "direct_out"), which newInstance passes as an argument. onResume refills the text field from
 * AppPreferences, writing each rule followed by ";" and a line break, and VpnRoutingCallbacks
 * calls loadRules again after it saves parsed rules. routeTitle maps the type to its display
 * title.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import app.config.AppPreferences;
import app.config.AppUtils;
import org.brividex.android.R;

public class CustomRoutingFragment extends Fragment {
    /**
     * Read in onCreate; it is the key for the stored rule set and for the title.
     */
    public String routeType;
    public TextInputEditText rulesEditText;

    public static CustomRoutingFragment newInstance(String routeType) {
        Bundle args = new Bundle();
        args.putString("route_type", routeType);
        CustomRoutingFragment fragment = new CustomRoutingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onResume comes after onViewCreated, so rulesEditText is set here; any unsaved text in
        // the field is replaced on every resume.
        loadRules();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeType = requireArguments().getString("route_type");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_routing, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rulesEditText = view.findViewById(R.id.custom_rules_edit_text);
    }

    public final void appendRule(String rule) {
        // For example, rule "a" is appended as "a;" followed by a line break.
        rulesEditText.append(rule + ";\n");
    }

    /**
     * Any type other than the three handled here gives null.
     */
    public final String routeTitle() {
        String title = null;
        switch (routeType) {
            case "proxy_out":
                title = AppUtils.getString(R.string.routing_page_proxy_title);
                break;
            case "drop_out":
                title = AppUtils.getString(R.string.routing_page_block_title);
                break;
            case "direct_out":
                title = AppUtils.getString(R.string.routing_page_bypass_title);
                break;
        }
        return title;
    }

    public final void loadRules() {
        // The field is cleared first so that appending does not duplicate rules already shown.
        rulesEditText.setText(null);
        Set<String> set = AppPreferences.getCustomRules(routeType);
        // Rules appear in the set's iteration order.
        ArrayList list = new ArrayList(set);

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String rule = (String) iterator.next();

            // Null or empty entries are skipped so that no bare ";" lines appear.
            if (TextUtils.isEmpty(rule)) {
                continue;
            }

            appendRule(rule);
        }
    }
}
