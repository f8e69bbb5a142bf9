/*
 * Long-pressing the about screen starts ShareLogsTask on a new background thread.
 */
package app.callbacks;

import android.view.View;

import org.brividex.android.activities.AboutActivity;

public final class AboutLongClickListener implements View.OnLongClickListener
{
	public final AboutActivity activity;

	public AboutLongClickListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v)
	{
		new Thread(new ShareLogsTask(activity)).start();

		// Returning true marks the long press as consumed, so the view does not also fire its
		// click.
		return true;
	}
}
