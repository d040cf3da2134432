// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout, with the members
// the app calls: setOnRefreshListener(K) and, under its shortened name, a(boolean) setRefreshing.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A downward pull while the child cannot scroll up sets the refreshing state and calls K.a().
 */
public class SwipeRefreshLayout extends FrameLayout {
	private K listener = null;
	private boolean refreshing = false;
	private float downX, downY;
	private final int touchSlop;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(K listener) {
		this.listener = listener;
	}

	// Sets or clears the refreshing state.
	public void a(boolean refreshing) {
		this.refreshing = refreshing;
	}

	private boolean isPull(MotionEvent event) {
		float dy = event.getY() - downY;
		return dy > touchSlop && dy > Math.abs(event.getX() - downX)
				&& getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && isPull(event)) {
			refreshing = true;
			if (listener != null) listener.a();
		}
		return true;
	}
}
