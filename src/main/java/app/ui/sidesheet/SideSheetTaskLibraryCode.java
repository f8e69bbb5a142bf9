/*
 * For type 0, the settle task clears its flag b. It then calls its own a with its a when
 * sideSheetBehavior.i exists and its g() returns true, or else calls s with that value on the
 * behaviour when h equals 2.
 */
package app.ui.sidesheet;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Library code that R8 merged into SideSheetTask
 * (Material SideSheetBehavior settle runnable);
 * kept out of the build: it does not compile against the public library API.
 */
final class SideSheetTaskLibraryCode {
    void case0() {
        // Any other type leaves the switch with no effect.
        switch (this.type) {
            case 0:{
                SideSheetBehavior.c_2 settleTask = (SideSheetBehavior.c_2) target;
                // b is cleared before either branch, so it is false on every return from this
                // case.
                settleTask.b = false;
                SideSheetBehavior sideSheetBehavior = settleTask.this$0;
                x0.c_2 dragHelper = sideSheetBehavior.i;
                if (dragHelper == null || !dragHelper.g()) {
                    // With no drag helper, or g() false, state a is applied only if h is still 2.
                    // Otherwise nothing changes.
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.s(settleTask.a);
                    }
                    return;
                }
                settleTask.a(settleTask.a);
                return;
            }
        }
    }
}
