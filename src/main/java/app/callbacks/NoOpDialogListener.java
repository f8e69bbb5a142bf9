package app.callbacks;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * Used where a button must exist but needs no action, such as OK in the recent-changes dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do, the dialog just closes.
	}
}
