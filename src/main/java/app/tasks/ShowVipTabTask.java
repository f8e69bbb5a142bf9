package app.tasks;

import org.brividex.android.activities.ChooseLocationActivity;

/**
 * Small jobs posted by screens, picked by kind. Kind 2: the location screen opens on its VIP tab.
 * (Kind 3, the proxy list sort, is ProxyListSortTask.)
 */
public final class ShowVipTabTask implements Runnable {
    public final int kind;
    public final Object target;

    public ShowVipTabTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                ((ChooseLocationActivity) target).viewPager.setCurrentItem(1);
                break;
        }
    }
}
