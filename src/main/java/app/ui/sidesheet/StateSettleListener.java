/*
 * Moves a side sheet to a requested state as an m_2 action on a view, returning true whenever it
 * does not throw. It refuses states 1 and 2. When the behavior's o reference still holds a view,
 * the move is wrapped in a StateSettleRunnable, which is posted to that view if its parent has
 * requested layout and j0_2.g_2.b(child) is true, and otherwise run at once. With no live view,
 * the state goes straight to s.
 */
package app.ui.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import p0.j0_2;

import q0.m_2;

import app.text.NameBuilder;

public final class StateSettleListener implements m_2 {
    public final SideSheetBehavior behavior;
    public final int state;

    public StateSettleListener(SideSheetBehavior sideSheetBehavior, int i) {
        behavior = sideSheetBehavior;
        state = i;
    }

    @Override // q0.m_2
    public final boolean a(View view) {
        SideSheetBehavior sideSheetBehavior = behavior;
        int newState = state;
        // States 1 and 2 are refused with an IllegalArgumentException whose message names DRAGGING
        // or SETTLING respectively.
        if (newState == 1 || newState == 2) {
            throw new IllegalArgumentException(NameBuilder.build(new StringBuilder("STATE_"),
                    newState == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference viewRef = sideSheetBehavior.o;
        if (viewRef != null && viewRef.get() != null) {
            View child = (View) sideSheetBehavior.o.get();
            StateSettleRunnable settleRunnable = new StateSettleRunnable(sideSheetBehavior, newState);
            ViewParent parent = child.getParent();
            // Wait for a pending layout pass of an attached view before settling
            boolean postLater;
            if (parent != null && parent.isLayoutRequested()) {
                postLater = j0_2.g_2.b(child);
            } else {
                postLater = false;
            }
            if (postLater) {
                child.post(settleRunnable);
            } else {
                settleRunnable.run();
            }
        } else {
            // A null reference or a cleared one both land here, so the state is still applied even
            // without a view.
            sideSheetBehavior.s(newState);
        }
        return true;
    }
}
