package app.callbacks;

import android.content.DialogInterface;

/*
* A common no-operation listener for click event on dialog.
* */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;

	public EmptyDialogClickListener(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Every button index gets the same empty handling.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing to do, the dialog just closes.
	}
}
