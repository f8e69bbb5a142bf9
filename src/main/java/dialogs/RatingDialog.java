/*
 * Builds the rating prompt each time the fragment asks for its dialog. The only state it leaves
 * behind is the submitted flag in AppPreferences, which the main screen checks before asking
 * again.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.config.AppPreferences;
import app.config.AppUtils;
import org.brividex.android.R;

/**
 * Asks for a rating. "Rate" opens the store page of the app and marks the rating as submitted,
 * so the main screen stops asking; "Later" only closes the dialog.
 */
public class RatingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireActivity())
            .setTitle(AppUtils.getString(R.string.rating_dialog_title))
            .setMessage(AppUtils.getString(R.string.rating_dialog_message))
            .setPositiveButton(AppUtils.getString(R.string.rating_dialog_positive_btn), (dialog, which) -> {
                // commit() writes synchronously, so the flag is stored before the store app takes
                // the foreground. The key string must match the one the main screen reads.
                AppPreferences.edit().putBoolean("is_rating_submitted_preference", true).commit();
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the button is tapped.
                AppUtils.openPlayStore(requireActivity(), requireActivity().getPackageName());
            })
            .setNegativeButton(AppUtils.getString(R.string.rating_dialog_negative_btn), null)
            .create();
    }
}
