/*
 * A click on the about screen opens LicensesActivity with an explicit intent. No result is awaited
 * and no extras are passed.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import org.brividex.android.activities.AboutActivity;
import org.brividex.android.activities.LicensesActivity;

public final class LicensesClickListener implements View.OnClickListener
{
	public final AboutActivity activity;

	public LicensesClickListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.startActivity(new Intent(activity, LicensesActivity.class));
	}
}
