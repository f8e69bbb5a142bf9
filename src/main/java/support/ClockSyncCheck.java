/*
 * Makes a blocking HEAD request to the main server and compares the server's Date header with the
 * device clock. It must not be called on the UI thread.
 */
package support;

import java.io.IOException;
import java.util.Date;

import constants.IntentCodes;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Clock check behind the main screen's "time syncing" dialog: the device clock is compared with
 * the Date header of the main server, and a difference above MAX_SKEW_MS counts as not in sync.
 */
public final class ClockSyncCheck {
    public static final long MAX_SKEW_MS = 90_000L;

    private ClockSyncCheck() {
    }

    /**
     * True when the device clock is within MAX_SKEW_MS of the server's, or when the server sends
     * no date; IOException when the server cannot be reached.
     */
    public static boolean isInSync() throws IOException {
        // HEAD asks for headers only; the response has no body to read.
        Request request = new Request.Builder().head().url(IntentCodes.getMainServerUrl() + "/").build();
        // try-with-resources closes the response even when reading the header throws.
        try (Response response = new OkHttpClient.Builder().build().newCall(request).execute()) {
            // OkHttp returns null here when the header is absent or cannot be parsed.
            Date serverDate = response.headers().getDate("Date");
            if (serverDate == null) {
                return true;
            }
            // Example: a server at 12:00:00 and a device at 12:01:30 differ by 90,000 ms, which
            // still passes; 90,001 ms fails. Math.abs treats a device behind the server the same
            // way.
            return Math.abs(System.currentTimeMillis() - serverDate.getTime()) <= MAX_SKEW_MS;
        }
    }
}
