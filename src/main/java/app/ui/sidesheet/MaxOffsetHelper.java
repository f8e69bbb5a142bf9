/*
 * Computes a side sheet's maximum offset from the behavior given at construction, never letting it
 * go below zero.
 */
package app.ui.sidesheet;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class MaxOffsetHelper extends SheetHelperBase {

    public final SideSheetBehavior<? extends View> sideSheet;

    @Override
    public final int getMaxOffset() {
        // Differences below zero are clamped by Math.max: with m 100, l_3 30 and n 80, the sum 100
        // - 30 - 80 = -10 returns 0.
        return Math.max(0, sideSheet.m - sideSheet.l_3 - sideSheet.n);
    }

    public MaxOffsetHelper(SideSheetBehavior<? extends View> behavior) {
        sideSheet = behavior;
    }
}
