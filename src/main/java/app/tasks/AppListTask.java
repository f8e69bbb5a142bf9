/*
 * Runnable that, when run, clears exitPending on the AppListActivity passed as target.
 */
package app.tasks;

import org.brividex.android.activities.AppListActivity;

public final class AppListTask implements Runnable {
    public final int kind;
    public final Object target;

    public AppListTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every kind falls to default, so target must be an AppListActivity or the cast throws.
        switch(kind) {
            default:
            	((AppListActivity)target).exitPending = false;
        }

    }
}
