/*
 * Every kind takes the default branch, which casts the target to ChooseLocationActivity and moves
 * its pager to page 1.
 */
package app.tasks;

import org.brividex.android.activities.ChooseLocationActivity;

/**
 * Posted by the location screen (kind 2): the screen opens on its VIP tab.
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
        // The switch holds only a default, so kind never changes what runs.
        switch (kind) {
            default:
                ((ChooseLocationActivity) target).viewPager.setCurrentItem(1);
                break;
        }
    }
}
