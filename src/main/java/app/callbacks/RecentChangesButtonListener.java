package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertController;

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
		var builder = new AppDialogBuilder(activity);
		// Uses the same version string as the preference key in RecentChangesDismissListener, so
		// change both together.
		String title = AppUtils.formatString(R.string.recent_changes_dialog_title_formatted, "5.1.4");
		AlertController.b_2 params = builder.params;
		params.d = title;
		params.f = AppUtils.getString(R.string.recent_changes_dialog_message);

		// NoOpDialogListener means the OK button only closes the dialog.
		builder.setPositiveButton(AppUtils.getString(R.string.ok), new NoOpDialogListener());
		builder.create().show();
	}
}
