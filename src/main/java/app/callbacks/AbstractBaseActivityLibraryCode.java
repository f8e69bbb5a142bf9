/*
 * Builds and queues a Snackbar showing a message. It climbs from the coordinator view to find a
 * parent, picks a content layout from two theme attributes, and inflates it into a Snackbar. It
 * then hands the Snackbar's duration and callback to the g_2 instance from g_2.b() while holding
 * manager.a. The parent walk and layout choice finish before any queue state is touched, so a
 * missing parent throws with the queue unchanged.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Library code that R8 merged into AbstractBaseActivity
 * (Material Snackbar internals: parent lookup, layout inflation and the SnackbarManager queue);
 * kept out of the build: it does not compile against the public library API.
 */
final class AbstractBaseActivityLibraryCode {
	/**
	 * The walk stops at the first CoordinatorLayout or the content frame. A plain FrameLayout is
	 * only kept as a fallback while the walk goes on. Called before onCreate sets coordinator, the
	 * walk finds nothing and this throws.
	 */
	void showSnackbarInternals(String message)
	{
		/* Find the parent view for the snackbar, starting from the coordinator. */
		View view = coordinator;
		ViewGroup parentGroup = null;
		do
		{
			if (view instanceof CoordinatorLayout)
			{
				parentGroup = (ViewGroup) view;
				break;
			}
			if (view instanceof FrameLayout)
			{
				if (view.getId() == android.R.id.content)
				{
					parentGroup = (ViewGroup) view;
					break;
				}
				// The walk keeps climbing after a plain FrameLayout. For example, a LinearLayout
				// inside FrameLayout A inside the content frame first keeps A, then the content
				// frame replaces A and ends the walk. With no better match, the outermost
				// FrameLayout seen wins.
				parentGroup = (ViewGroup) view;
			}
			if (view != null)
			{
				// A parent that is not a View, such as the view root, ends the walk.
				ViewParent parent = view.getParent();
				if (parent instanceof View)
					view = (View) parent;
				else
					view = null;
			}
		}
		while (view != null);
		if (parentGroup == null)
			throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");

		Context context = parentGroup.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray array = context.obtainStyledAttributes(Snackbar.B);
		// -1 marks a theme attribute that is not set. Only when both are set is the mtrl layout
		// used, otherwise the design layout.
		int resourceId = array.getResourceId(0, -1);
		int resourceId1 = array.getResourceId(1, -1);
		array.recycle();
		int layoutId = resourceId != -1 && resourceId1 != -1
				? dev.doubledot.doki.R.layout.mtrl_layout_snackbar_include
				: dev.doubledot.doki.R.layout.design_layout_snackbar_include;
		// attachToRoot is false, so the inflater uses parentGroup only for layout params and does
		// not add the content to it.
		SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(layoutId, parentGroup, false);
		Snackbar snackbar = new Snackbar(context, parentGroup, content, content);
		((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(message);
		snackbar.k = 0;

		/* Queue the snackbar at the snackbar manager. */
		com.google.android.material.snackbar.g_2 manager = com.google.android.material.snackbar.g_2.b();
		// Duration and callback are read once, before the lock, and used by every branch below.
		int duration = snackbar.g();
		BaseTransientBottomBar.c callback = snackbar.t;
		// All reads and writes of the current and next entries happen while holding this monitor.
		synchronized (manager.a)
		{
			// On a match, the existing current entry takes the new duration and no new entry is
			// queued.
			if (manager.c(callback))
			{
				com.google.android.material.snackbar.g_2.c_2 current = manager.c;
				current.b = duration;
				manager.b.removeCallbacksAndMessages(current);
				manager.f(manager.c);
			}
			else
			{
				com.google.android.material.snackbar.g_2.c_2 next = manager.d;
				// A waiting entry for the same callback only gets the new duration. Otherwise it
				// is replaced, so at most one entry waits.
				if (next != null && callback != null && next.a.get() == callback)
					manager.d.b = duration;
				else
					manager.d = new com.google.android.material.snackbar.g_2.c_2(duration, callback);

				com.google.android.material.snackbar.g_2.c_2 current = manager.c;
				// With no current entry, or when this check fails, the pending entry is promoted.
				// If its callback's get() returns null, current is cleared again.
				if (current == null || !manager.a(current, 4))
				{
					// manager.c is cleared before promotion, so when no entry is pending, nothing
					// is current afterwards.
					manager.c = null;
					com.google.android.material.snackbar.g_2.c_2 pending = manager.d;
					if (pending != null)
					{
						manager.c = pending;
						// manager.d is emptied as the entry moves up, so the same entry is never
						// both waiting and current.
						manager.d = null;
						com.google.android.material.snackbar.g_2.b_2 pendingCallback = pending.a.get();
						if (pendingCallback != null)
							pendingCallback.a();
						else
							manager.c = null;
					}
				}
			}
		}
	}
}
