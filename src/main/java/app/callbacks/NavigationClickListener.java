package app.callbacks;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.brividex.android.activities.MainActivity;

import app.locale.LocaleActivity;

/*
* This class handles both behavior between AbstractBaseActivity and MainActivity.
* */
public final class NavigationClickListener implements View.OnClickListener
{
	public final int mode;
	public final LocaleActivity target;

	public NavigationClickListener(LocaleActivity target, int mode)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onClick(View v)
	{
		switch (mode)
		{
			// Mode 0 needs an AbstractBaseActivity and any other mode needs a MainActivity,
			// otherwise the cast throws ClassCastException.
			case 0 -> ((AbstractBaseActivity) target).onBackPressed();
			default -> {
				/* Open the navigation drawer unless it is already open. */
				var activity = (MainActivity) target;
				DrawerLayout layout = activity.drawerLayout;
				// Without a START drawer, openDrawer throws IllegalArgumentException instead of
				// doing nothing.
				if (!layout.isDrawerOpen(GravityCompat.START))
				{
					layout.openDrawer(GravityCompat.START);
				}
			}
		}
	}
}
