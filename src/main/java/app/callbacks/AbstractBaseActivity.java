package app.callbacks;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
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
public abstract class AbstractBaseActivity extends LocaleActivity implements  SimpleSearchView.c_2
{
	public static final int NO_FLAGS;

	// root layout of the screen, also used to find the parent of snackbars
	public CoordinatorLayout coordinator;
	// toolbar at the top of the interface
	public MaterialToolbar toolbar;
	// text field that display to search different item from the list if available
	public SimpleSearchView searchView;
	public TabLayout tabLayout;
	public FloatingActionButton fab;

	static
	{
		NO_FLAGS = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abstract_base);
		// Set before getScreenTitle and the other subclass hooks run, so AppUtils has resources
		// available to them.
		AppUtils.resources = getResources();
		FrameLayout layout = (FrameLayout) findViewById(R.id.abstract_content);
		// attachToRoot is true, so the subclass content is added to abstract_content directly.
		getLayoutInflater().inflate(getContentLayoutId(), layout, true);
		coordinator = (CoordinatorLayout) findViewById(R.id.abstract_main_layout);

		/*
		 * Set top toolbar for the activity.
		 * A custom menu is only inflated when the subclass overrides getToolbarMenuId().
		 * */
		toolbar = (MaterialToolbar) findViewById(R.id.abstract_toolbar);
		toolbar.setTitle(getScreenTitle());
		// -1 is the no-menu marker returned by default, so a real menu id must never be -1.
		if (getToolbarMenuId() != -1)
		{
			toolbar.k(getToolbarMenuId());
			toolbar.setOnMenuItemClickListener(new SettingsClickListener(this));
		}
		// Mode 0 makes the navigation button call onBackPressed.
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 0));

		/*
		 * Set up search bar if available. Use the method to see whether available for this activity or not.
		 * */
		searchView = (SimpleSearchView) findViewById(R.id.abstract_search);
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
		tabLayout = (TabLayout) findViewById(R.id.abstract_tabs);
		// Showing tabs calls searchView even when search is hidden, so the layout must always
		// contain the search view.
		if (!shouldShowTabs())
			tabLayout.setVisibility(View.GONE);
		else
			searchView.setTabLayout(tabLayout);

		/*
		 * Set up FAB if available.
		 * */
		fab = (FloatingActionButton) findViewById(R.id.abstract_floating);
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
	 * The walk stops at the first CoordinatorLayout or the content frame. A plain FrameLayout is
	 * only kept as a fallback while the walk goes on. Called before onCreate sets coordinator, the
	 * walk finds nothing and this throws.
	 */
	public final void showSnackbar(String message)
	{
		/* Find the parent view for the snackbar, starting from the coordinator. */
		View view = coordinator;
		ViewGroup parentGroup = null;
		do
		{
			if (view instanceof CoordinatorLayout)
			{
				parentGroup = (ViewGroup) view;
				break;
			}
			if (view instanceof FrameLayout)
			{
				if (view.getId() == android.R.id.content)
				{
					parentGroup = (ViewGroup) view;
					break;
				}
				parentGroup = (ViewGroup) view;
			}
			if (view != null)
			{
				ViewParent parent = view.getParent();
				if (parent instanceof View)
					view = (View) parent;
				else
					view = null;
			}
		}
		while (view != null);
		if (parentGroup == null)
			throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");

		Context context = parentGroup.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray array = context.obtainStyledAttributes(Snackbar.B);
		// -1 marks a theme attribute that is not set. Only when both are set is the mtrl layout
		// used, otherwise the design layout.
		int resourceId = array.getResourceId(0, -1);
		int resourceId1 = array.getResourceId(1, -1);
		array.recycle();
		int layoutId = resourceId != -1 && resourceId1 != -1
				? dev.doubledot.doki.R.layout.mtrl_layout_snackbar_include
				: dev.doubledot.doki.R.layout.design_layout_snackbar_include;
		SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(layoutId, parentGroup, false);
		Snackbar snackbar = new Snackbar(context, parentGroup, content, content);
		((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(message);
		snackbar.k = 0;

		/* Queue the snackbar at the snackbar manager. */
		com.google.android.material.snackbar.g_2 manager = com.google.android.material.snackbar.g_2.b();
		int duration = snackbar.g();
		BaseTransientBottomBar.c callback = snackbar.t;
		// All reads and writes of the current and next entries happen while holding this monitor.
		synchronized (manager.a)
		{
			// On a match, the existing current entry takes the new duration and no new entry is
			// queued.
			if (manager.c(callback))
			{
				com.google.android.material.snackbar.g_2.c_2 current = manager.c;
				current.b = duration;
				manager.b.removeCallbacksAndMessages(current);
				manager.f(manager.c);
			}
			else
			{
				com.google.android.material.snackbar.g_2.c_2 next = manager.d;
				// A waiting entry for the same callback only gets the new duration. Otherwise it
				// is replaced, so at most one entry waits.
				if (next != null && callback != null && next.a.get() == callback)
					manager.d.b = duration;
				else
					manager.d = new com.google.android.material.snackbar.g_2.c_2(duration, callback);

				com.google.android.material.snackbar.g_2.c_2 current = manager.c;
				// With no current entry, or when this check fails, the pending entry is promoted.
				// If its callback's get() returns null, current is cleared again.
				if (current == null || !manager.a(current, 4))
				{
					manager.c = null;
					com.google.android.material.snackbar.g_2.c_2 pending = manager.d;
					if (pending != null)
					{
						manager.c = pending;
						manager.d = null;
						com.google.android.material.snackbar.g_2.b_2 pendingCallback = pending.a.get();
						if (pendingCallback != null)
							pendingCallback.a();
						else
							manager.c = null;
					}
				}
			}
		}
	}
}
