/*
 * Shows a bottom sheet of actions for one proxy row. The row index is read from the fragment
 * arguments when the dialog is created, and the menu view sends each tapped item to a
 * UiEventDispatcher that is handed this dialog.
 */
package screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;

import app.analytics.UiEventDispatcher;
import org.brividex.android.R;

/**
 * Bottom sheet with the actions for one proxy row (select, share, edit, delete). The row is given
 * by the "position" argument; the actions are handled by UiEventDispatcher on the listener.
 */
public class ProxyModalDialog extends BottomSheetDialogFragment {
    /**
     * Set directly by whoever shows the dialog. Unlike position, it is not read back from the
     * arguments.
     */
    public ProxyModalListener listener;
    public int position;

    /**
     * Marks the screen that owns the rows the dialog acts on.
     */
    public interface ProxyModalListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments bundle was set, and getInt returns 0 when
        // "position" is missing, which would point at the first row.
        position = requireArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a NavigationView, or this cast throws.
        NavigationView navigationView = (NavigationView) inflater.inflate(R.layout.layout_proxy_modal_dialog, container, false);
        navigationView.setNavigationItemSelectedListener(new UiEventDispatcher(this));
        return navigationView;
    }
}
