/*
 * On a click, it calls acceptTerms(false) on the terms screen; everything that follows a decline
 * happens inside that method.
 */
package app.callbacks;

import android.view.View;

import org.brividex.android.activities.TermsOfServiceActivity;

public final class TermsDeclineClickListener implements View.OnClickListener {
    public final TermsOfServiceActivity activity;

    public TermsDeclineClickListener(final TermsOfServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.acceptTerms(false);
    }
}
