/*
 * When the recent-changes dialog is dismissed, true is written to a version-tagged preference key,
 * synchronously through commit.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.config.AppPreferences;

public final class RecentChangesDismissListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		AppPreferences.edit().putBoolean("need_show_recent_changes_preference_5.1.4", true).commit();
	}
}
