/*
 * Shows the privacy policy in a WebView, loaded from the app's base URL and chosen by the stored
 * language. For example, language "de" loads /privacy_policy_de.html. PageFinishedWebViewClient
 * switches to the English page when the title reads 404 and hides the loading bar.
 */
package org.brividex.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppPreferences;
import app.config.AppUtils;
import constants.IntentCodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivacyPolicyActivity extends AbstractBaseActivity
{
    /**
     * Also used by ConsoleLogChromeClient and PageFinishedWebViewClient for their debug output.
     */
    public static final Logger log = LoggerFactory.getLogger(PrivacyPolicyActivity.class);

    @Override
    public final String getScreenTitle()
    {
        return AppUtils.getString(R.string.privacy_title);
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_privacy_and_policy;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = findViewById(R.id.privacy_loading);
        WebView webView = findViewById(R.id.privacy_webview);

        // JavaScript is enabled for the policy page, and ConsoleLogChromeClient sends the page's
        // console output to this class's log.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ConsoleLogChromeClient());
        webView.setWebViewClient(new PageFinishedWebViewClient(progressBar));
        webView.loadUrl(IntentCodes.getBaseUrl() + "/privacy_policy_" + AppPreferences.getLanguage() + ".html");
    }
}
