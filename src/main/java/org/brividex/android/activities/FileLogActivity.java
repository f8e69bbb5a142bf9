package org.brividex.android.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.ActivityBackgroundTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File log viewer activity.
 */
public class FileLogActivity extends AbstractBaseActivity
{
    public static final Logger log = LoggerFactory.getLogger(FileLogActivity.class);

    /**
     * Web view that shows the log contents.
     */
    public WebView logWebView;

    /**
     * Background thread that loads the log file.
     */
    public Thread logThread;

    /**
     * Name of the log file to display, passed in the "file_name" extra.
     */
    public String logFileName;

    @Override
    public final String getScreenTitle()
    {
        return "Logs for " + logFileName;
    }

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_file_log;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The extra is read before super.onCreate so that a missing or empty name can end the
        // activity before any layout work is done.
        if (getIntent() != null && getIntent().getStringExtra("file_name") != null)
            logFileName = getIntent().getStringExtra("file_name");

        // Finishing here leaves logWebView and logThread unset.
        if (TextUtils.isEmpty(logFileName)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        this.logWebView = findViewById(R.id.file_log_webview);
        this.logWebView.setWebChromeClient(new WebChromeClient());
        // The log is loaded on a separate thread, off the UI thread.
        this.logThread = new Thread(new ActivityBackgroundTask(this, 0));
        this.logThread.start();
    }

    @Override
    public final void onDestroy()
    {
        // The loader is interrupted but not joined, so it may still be ending after the screen is
        // gone.
        if (this.logThread != null) this.logThread.interrupt();
        super.onDestroy();
    }
}
