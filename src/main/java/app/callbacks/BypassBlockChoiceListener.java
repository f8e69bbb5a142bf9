package app.callbacks;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class BypassBlockChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	public final List bypassList;
	public final List blockList;
	public final String[] items;

	public BypassBlockChoiceListener(String[] items, ArrayList bypassList, ArrayList blockList)
	{
		this.items = items;
		this.bypassList = bypassList;
		this.blockList = blockList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		// Each item must read "ruleType,appName". An item without a comma throws
		// ArrayIndexOutOfBoundsException, and fields after a second comma are ignored.
		var item = items[which].split(",");
		var ruleType = item[0];
		var appName = item[1];

		// A rule type other than bypass or block leaves both lists unchanged. add() does not check
		// for duplicates.
		if (isChecked)
		{
			/* Add app name to their respective list depending on their current rule type chosen. */
			if (ruleType.equals("bypass"))
				bypassList.add(appName);
			else if (ruleType.equals("block"))
				blockList.add(appName);
		}
		else
		{
			/* Remove app name from their respective list depending on their current rule type chosen. */
			if (ruleType.equals("bypass"))
				bypassList.remove(appName);
			else if (ruleType.equals("block"))
				blockList.remove(appName);
		}
	}
}
