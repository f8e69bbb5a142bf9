/*
 * Forwards each JavaScript console message from a WebView to PrivacyPolicyActivity's debug log,
 * then keeps the default WebChromeClient handling.
 */
package org.brividex.android.activities;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient
{
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        PrivacyPolicyActivity.log.debug(consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
}
