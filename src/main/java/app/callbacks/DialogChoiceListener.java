package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

import org.brividex.android.activities.MainActivity;
import org.brividex.android.activities.ProxyListActivity;

import remote.config.VersionNotSupportedSettings;

/*
* Mode 0 opens the update link from the main screen, any other mode stores the choice made in the proxy list dialog.
* */
public final class DialogChoiceListener implements DialogInterface.OnClickListener
{
	/**
	 * target and data depend on the mode: MainActivity with VersionNotSupportedSettings in mode 0, otherwise
	 * AtomicReference with a String array.
	 */
	public final int mode;
	public final Object target;
	public final Object data;

	public DialogChoiceListener(Object target, int mode, Object data)
	{
		this.mode = mode;
		this.target = target;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (mode)
		{
			case 0 -> {
				var activity = (MainActivity) target;
				var info = (VersionNotSupportedSettings) data;
				// startActivity throws ActivityNotFoundException if no app can handle the link.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUpdateUrl())));
			}

			default -> {
				var selectedType =  (AtomicReference) target;
				// which indexes selections directly, so the array must follow the dialog's item
				// order. The stored choice is lower-cased.
				var selections = (String[]) data;
				/* Set user choice. */
				selectedType.set(selections[which].toLowerCase());
				ProxyListActivity.LOG.debug("user choose {}", selectedType);
			}
		}
	}
}
