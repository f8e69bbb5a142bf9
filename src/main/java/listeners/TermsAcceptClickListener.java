/*
 * Click handler that forwards a tap to the terms screen's acceptTerms with true; the screen
 * decides what accepting does.
 */
package listeners;

import android.view.View;

import org.brividex.android.activities.TermsOfServiceActivity;

/**
 * Click handler for accepting the terms; it calls acceptTerms with true.
 */
public final class TermsAcceptClickListener implements View.OnClickListener {
    public final TermsOfServiceActivity activity;

    public TermsAcceptClickListener(final TermsOfServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.acceptTerms(true);
    }
}
