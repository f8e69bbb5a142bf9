/*
 * When mode is 0, hands the payload intent to the messaging service and then sets a null result on
 * the pending task source, so whoever waits on that task is released once the intent has been
 * handled.
 */
package app.service2;

import android.content.Intent;
import app.tasks.PendingTaskSource;

/**
 * Library code that R8 merged into ProxyImportTask
 * (Firebase Messaging intent handling on the binder);
 * kept out of the build: it does not compile against the public library API.
 */
final class ProxyImportTaskLibraryCode {
    void case0() {
        // Any mode other than 0 leaves the switch without doing anything.
        switch (this.mode) {
            case 0:
            {
                // Handle an intent delivered through the binder, then complete its task
                MessagingService tmp = (MessagingService) context;
                Intent intent = (Intent) payload;
                PendingTaskSource completionSource = (PendingTaskSource) extra;
                try {
                    tmp.handleIntent(intent);
                } finally {
                    // Completing in finally lets the waiting bound call finish even when
                    // handleIntent throws.
                    completionSource.setResult(null);
                }
            }
            break;
        }
    }
}
