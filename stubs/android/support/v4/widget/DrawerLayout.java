// Stand-in for the support library's android.support.v4.widget.DrawerLayout, with the members the
// app calls under their shortened names: e(View) opens, a() closes, a(DrawerListener) registers.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content; every later child is a drawer, hidden until opened. As with the
 * real drawer, which opens on its next layout pass, e(View) shows the drawer only after it returns.
 */
public class DrawerLayout extends FrameLayout {
	public interface DrawerListener {
		void onDrawerOpened(View drawer);
		void onDrawerClosed(View drawer);
	}

	private DrawerListener listener = null;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (indexOfChild(child) > 0) child.setVisibility(GONE);
	}

	public void a(DrawerListener listener) {
		this.listener = listener;
	}

	// Opens the drawer holding view (the drawer itself or a view inside it).
	public void e(View view) {
		while (view.getParent() != this) view = (View) view.getParent();
		final View drawer = view;
		post(() -> {
			if (drawer.getVisibility() == VISIBLE) return;
			drawer.setVisibility(VISIBLE);
			if (listener != null) listener.onDrawerOpened(drawer);
		});
	}

	// Closes every open drawer at once.
	public void a() {
		for (int i = 1; i < getChildCount(); i++) {
			View drawer = getChildAt(i);
			if (drawer.getVisibility() != VISIBLE) continue;
			drawer.setVisibility(GONE);
			if (listener != null) listener.onDrawerClosed(drawer);
		}
	}
}
