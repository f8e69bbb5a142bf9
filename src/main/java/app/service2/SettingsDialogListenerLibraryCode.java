/*
 * When its pending task finishes, takes the bound request it holds and completes that request's
 * completion with a null result.
 */
package app.service2;

import app.tasks.PendingTask;
import app.tasks.TaskCompleteListener;

/**
 * Library code that R8 merged into SettingsDialogListener
 * (Firebase Messaging bound-service connection);
 * kept out of the build: it does not compile against the public library API.
 */
final class SettingsDialogListenerLibraryCode {
    // TaskCompleteListener
    @Override
    public void onComplete(PendingTask task) {
        BindConnection.Request tmp = (BindConnection.Request) target;
        // Completes the bound call once its intent task has finished.
        tmp.completion.trySetResult(null);
    }
}
