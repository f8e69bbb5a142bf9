/*
 * Handles a main-screen dialog button by acting on an object passed in with the mode. Mode 0
 * launches that object as an intent. Any other mode reads a package name from
 * version-not-supported settings and opens the store page for it.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import app.config.AppUtils;
import org.brividex.android.activities.MainActivity;
import remote.config.VersionNotSupportedSettings;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * Must be an Intent for mode 0 and a VersionNotSupportedSettings otherwise; a mismatch throws
     * ClassCastException when the button is clicked.
     */
    public final Object dialogInfo;

    public DialogActionListener(MainActivity activity, Object dialogInfo, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialogInfo = dialogInfo;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                final Intent intent = (Intent)dialogInfo;
                activity.startActivity(intent);
                return;
            }
            default: {
                final VersionNotSupportedSettings versionNotSupportedSettings = (VersionNotSupportedSettings)dialogInfo;
                AppUtils.openPlayStore(activity, versionNotSupportedSettings.getGooglePlayPkg());
                return;
            }
        }
    }
}
