/*
 * Clicking the add button on the proxy list opens AddingProxyActivity for a result. The result is
 * tagged with ADD_PROXY_REQUEST so the proxy list can tell the reply apart when it returns.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import org.brividex.android.activities.AddingProxyActivity;
import org.brividex.android.activities.ProxyListActivity;

import constants.IntentCodes;

public final class AddProxyClickListener implements View.OnClickListener
{
	public final ProxyListActivity activity;

	public AddProxyClickListener(ProxyListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.startActivityForResult(new Intent(activity, AddingProxyActivity.class), IntentCodes.ADD_PROXY_REQUEST);
	}
}
