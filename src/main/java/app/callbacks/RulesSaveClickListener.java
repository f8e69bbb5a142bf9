package app.callbacks;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.brividex.android.activities.ManageRulesActivity;

import app.config.AppPreferences;

public final class RulesSaveClickListener implements DialogInterface.OnClickListener
{
	public final ManageRulesActivity activity;
	public final List directList;
	public final List dropList;

	public RulesSaveClickListener(ManageRulesActivity activity, ArrayList directList, ArrayList dropList)
	{
		this.activity = activity;
		this.directList = directList;
		this.dropList = dropList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Copies into new sets, so the stored values are not the dialog's lists. Duplicates in a
		// list collapse to one entry.
		AppPreferences.saveCustomRules("direct_out", new HashSet<>(directList));
		AppPreferences.saveCustomRules("drop_out", new HashSet<>(dropList));
		// Fragments refresh only after both sets are written, so they read the saved rules. Every
		// element of tabs must be a CustomRoutingFragment.
		for (var fragment : activity.tabs)
			fragment.loadRules();
	}
}
