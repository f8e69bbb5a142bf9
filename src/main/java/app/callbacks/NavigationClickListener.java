package app.callbacks;

import android.view.Gravity;
import android.view.View;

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
				View drawerView = activity.drawerLayout.e(Gravity.START);
				if (drawerView == null || !DrawerLayout.m(drawerView))
				{
					DrawerLayout layout = activity.drawerLayout;
					View startDrawer = layout.e(Gravity.START);
					// Looked up again. Without a START drawer, the click throws
					// IllegalArgumentException instead of doing nothing.
					if (startDrawer == null)
						throw new IllegalArgumentException("No drawer view found with gravity "
								+ DrawerLayout.j(Gravity.START));
					layout.o(startDrawer);
				}
			}
		}
	}
}
