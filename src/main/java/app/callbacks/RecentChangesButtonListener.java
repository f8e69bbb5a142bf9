/*
 * A click on the about screen builds and shows a recent-changes dialog. Its title is formatted
 * with a fixed version string, and its single OK button only closes it.
 */
package app.callbacks;

import android.view.View;

import org.brividex.android.R;
import org.brividex.android.activities.AboutActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.config.AppUtils;

public final class RecentChangesButtonListener implements View.OnClickListener
{
	public final AboutActivity activity;

	public RecentChangesButtonListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		var builder = new MaterialAlertDialogBuilder(activity);
		String title = AppUtils.getFormattedString(R.string.recent_changes_dialog_title_formatted, "5.1.4");
		builder.setTitle(title);
		builder.setMessage(AppUtils.getString(R.string.recent_changes_dialog_message));

		// NoOpDialogListener does nothing, so pressing OK stores no preference.
		builder.setPositiveButton(AppUtils.getString(R.string.ok), new NoOpDialogListener());
		builder.create().show();
	}
}
