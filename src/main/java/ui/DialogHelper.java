/*
 * Thin wrappers around Toast.makeText for the app's message kinds. None of them shows the toast;
 * the caller must call show().
 */
package ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages as toasts, by kind. The kinds differ only in name here; each returns the toast
 * for the caller to show.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * The overloads without a duration use Toast.LENGTH_SHORT.
     */
    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * normal has no overload with a duration; it is always short.
     */
    public static Toast normal(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
