/*
 * Shows a routing help HTML page from the app's assets in a WebView. It picks the page for the
 * current language and falls back to the English page. Checking for the localized file means
 * opening it and closing it straight away. Any exception there switches to the English name, and
 * then the whole file is read as a string and loaded.
 */
package org.brividex.android.activities;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.brividex.android.MainApplication;
import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.config.AppPreferences;
import app.config.AppUtils;
import app.config.IoUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutingHelpActivity extends AbstractBaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(RoutingHelpActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, language "de" gives localizations/router_help_de.html.
        String assetName = "localizations/router_help_" + AppPreferences.getLanguage() + ".html";

        // fall back to the English page when no localized one exists
        try {
            MainApplication.appContext.getAssets().open(assetName).close();
        } catch (Exception e) {
            assetName = "localizations/router_help_en.html";
        }

        LOG.debug("asset name: {}", assetName);
        String help = IoUtils.readAssetAsString(assetName);

        WebView webView = findViewById(R.id.routing_help_webview);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());
        // loadData takes the HTML inline along with its MIME type and encoding, so no URL is
        // loaded.
        webView.loadData(help, "text/html", "UTF-8");
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.routing_help_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_routing_help;
    }
}
