package app.callbacks;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.brividex.android.R;
import org.brividex.android.activities.AppListActivity;
import org.brividex.android.activities.ChooseLocationActivity;
import org.brividex.android.activities.ProxyListActivity;

import app.config.AppUtils;
import app.locale.LocaleActivity;
import app.settings.SettingsClickListener;

/**
 * Base screen that inflates the shared frame, then the subclass layout into abstract_content. The
 * toolbar menu, search, tabs and FAB are switched on per subclass.
 */
public abstract class AbstractBaseActivity extends LocaleActivity implements  SimpleSearchView.OnSearchViewListener
{
	// root layout of the screen, also used to find the parent of snackbars
	public CoordinatorLayout coordinator;
	// toolbar at the top of the interface
	public MaterialToolbar toolbar;
	// text field that display to search different item from the list if available
	public SimpleSearchView searchView;
	public TabLayout tabLayout;
	public FloatingActionButton fab;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abstract_base);
		// Set before getScreenTitle and the other subclass hooks run, so AppUtils has resources
		// available to them.
		AppUtils.resources = getResources();
		FrameLayout layout = findViewById(R.id.abstract_content);
		// attachToRoot is true, so the subclass content is added to abstract_content directly.
		getLayoutInflater().inflate(getContentLayoutId(), layout, true);
		coordinator = findViewById(R.id.abstract_main_layout);

		/*
		 * Set top toolbar for the activity.
		 * A custom menu is only inflated when the subclass overrides getToolbarMenuId().
		 * */
		toolbar = findViewById(R.id.abstract_toolbar);
		toolbar.setTitle(getScreenTitle());
		// -1 is the no-menu marker returned by default, so a real menu id must never be -1.
		if (getToolbarMenuId() != -1)
		{
			toolbar.inflateMenu(getToolbarMenuId());
			toolbar.setOnMenuItemClickListener(new SettingsClickListener(this));
		}
		// Mode 0 makes the navigation button call onBackPressed.
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 0));

		/*
		 * Set up search bar if available. Use the method to see whether available for this activity or not.
		 * */
		searchView = findViewById(R.id.abstract_search);
		if (!shouldShowSearch())
			searchView.setVisibility(View.GONE);
		else
		{
			// A subclass that shows search must also supply a toolbar menu containing
			// abstract_action_search.
			MenuItem item = toolbar.getMenu().findItem(R.id.abstract_action_search);
			searchView.setMenuItem(item);
			searchView.setOnSearchViewListener(this);
		}

		/*
		 * Set up tab if available.
		 * */
		tabLayout = findViewById(R.id.abstract_tabs);
		// Showing tabs calls searchView even when search is hidden, so the layout must always
		// contain the search view.
		if (!shouldShowTabs())
			tabLayout.setVisibility(View.GONE);
		else
			searchView.setTabLayout(tabLayout);

		/*
		 * Set up FAB if available.
		 * */
		fab = findViewById(R.id.abstract_floating);
		// Decided by type rather than by an overridable hook: only ProxyListActivity shows the
		// FAB.
		if (!(this instanceof ProxyListActivity))
			fab.setVisibility(View.GONE);
		else
			fab.setVisibility(View.VISIBLE);
	}

	/**
	 * get content layout id for each activity
	 *
	 * @return layout id
	 */
	public abstract int getContentLayoutId();

	/**
	 * get screen title for each activity
	 *
	 * @return screen title
	 */
	public abstract String getScreenTitle();

	/**
	 * get toolbar menu resource id for resolving custom menu
	 *
	 * @return menuId
	 */
	public int getToolbarMenuId()
	{
		return -1;
	}

	/**
	 * should this activity show search bar
	 *
	 * @return true if it should
	 */
	public boolean shouldShowSearch()
	{
		return this instanceof AppListActivity;
	}

	/**
	 * should this activity show tab layout
	 *
	 * @return true if it should
	 */
	public boolean shouldShowTabs()
	{
		return this instanceof ChooseLocationActivity;
	}

	/**
	 * indicate how to handle when clicked on the menu
	 *
	 * @param id menu id
	 * @return true if consumed
	 */
	public boolean handleMenuAction(int id)
	{
		// The default false means the menu click is not consumed.
		return false;
	}


	/**
	 * Shows the message in a long snackbar on the coordinator, so it is only usable after onCreate
	 * has set coordinator.
	 */
	public final void showSnackbar(String message)
	{
		Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG).show();
	}
}
