/*
 * Watches page loads for the privacy policy WebView. Each finished load is logged. A page titled
 * "404 Not Found" is replaced by the English policy; otherwise the progress bar is hidden.
 */
package org.brividex.android.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import constants.IntentCodes;

public final class PageFinishedWebViewClient extends WebViewClient
{
    public final ProgressBar progressBar;

    public PageFinishedWebViewClient(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        PrivacyPolicyActivity.log.debug("page loading finished, url: {}; title: {}", url, view.getTitle());
        // Fall back to the English page when the localized one does not exist
        if (view.getTitle().equals("404 Not Found")) {
            view.loadUrl(IntentCodes.getBaseUrl() + "/privacy_policy_en.html");
            // Returning here keeps the bar visible until the English page finishes and passes
            // through this method again.
            return;
        }
        progressBar.setVisibility(View.GONE);
    }
}
