/*
 * Runnable that offers a plain-text file to other apps through an ACTION_SEND intent. The target
 * activity is the context, and the argument is the file name inside the app's private shareable
 * folder. Every kind takes the same branch.
 */
package app.tasks;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import org.brividex.android.activities.AboutActivity;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(kind) {
            default:
                AboutActivity activity = (AboutActivity)target;
		        String filename = (String)argument;

		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
		        // outside the provider's configured roots, so the file must sit under
		        // filesDir/shareable.
		        String shareDir = activity.getFilesDir().toString() + File.separator + "shareable";
		        File file = new File(shareDir, filename);

		        Uri fileURI = FileProvider.getUriForFile(activity, "org.brividex.android.provider", file);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
		        // Without this grant, the receiving app could not open the content URI.
		        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing logs from Hyper VPN");
		        // Starting the intent only when some app can handle it avoids
		        // ActivityNotFoundException.
		        if (shareIntent.resolveActivity(activity.getPackageManager()) != null)
		            activity.startActivity(shareIntent);
		        break;
        }

    }
}
