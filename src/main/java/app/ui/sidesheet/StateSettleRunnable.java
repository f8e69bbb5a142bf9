/*
 * Deferred half of a side sheet state change: on run it reads the view from the behavior's o
 * reference and passes it, with the stored state and false, to t.
 */
package app.ui.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class StateSettleRunnable implements Runnable {
    public final SideSheetBehavior behavior;
    public final int state;

    public StateSettleRunnable(SideSheetBehavior sideSheetBehavior, int i) {
        behavior = sideSheetBehavior;
        state = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SideSheetBehavior sideSheetBehavior = behavior;
        View view = (View) sideSheetBehavior.o.get();
        // The reference may have been cleared between posting and running, in which case nothing
        // happens.
        if (view != null) {
            sideSheetBehavior.t(state, view, false);
        }
    }
}
