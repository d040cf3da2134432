// Stand-in for the support library's android.support.v4.view.ViewPager, with the members the app
// calls under their shortened names: a(PagerAdapter), b(int) offscreen page limit,
// a(int, boolean) setCurrentItem, a(OnPageChangeListener), getCurrentItem().
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one page at a time. The pages are taken from the adapter when first needed, as the real
 * pager does on its layout pass; a horizontal swipe moves to the next or previous page, unless a
 * child under it can still scroll that way.
 */
public class ViewPager extends FrameLayout {
	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	private PagerAdapter adapter = null;
	private View[] pages = null;
	private OnPageChangeListener listener = null;
	private int currentItem = 0;
	private int offscreenLimit = 1;
	private float downX, downY;
	private final int touchSlop;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void a(PagerAdapter adapter) {
		this.adapter = adapter;
		pages = null;
	}

	public void b(int limit) {
		offscreenLimit = limit;
	}

	public void a(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// Shows page item; the listener hears of it when the item changes.
	public void a(int item, boolean smooth) {
		if (pages == null) {
			pages = new View[adapter.getCount()];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = (View) adapter.instantiateItem(this, i);
				if (pages[i].getParent() == null) addView(pages[i]);
			}
		}
		item = Math.max(0, Math.min(item, pages.length - 1));
		for (int i = 0; i < pages.length; i++) pages[i].setVisibility(i == item ? VISIBLE : GONE);
		boolean changed = item != currentItem;
		currentItem = item;
		if (changed && listener != null) listener.onPageSelected(item);
	}

	private boolean isSwipe(MotionEvent event) {
		float dx = event.getX() - downX;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		// As the support library's pager does, a drag is left to a child under it that can still
		// scroll that way.
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event)
				&& !canScroll(this, (int) (event.getX() - downX), (int) event.getX(), (int) event.getY());
	}

	private static boolean canScroll(View view, int dx, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			x += group.getScrollX();
			y += group.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom() && canScroll(child, dx, x - child.getLeft(), y - child.getTop()))
					return true;
			}
		}
		return view.canScrollHorizontally(-dx);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		// A swipe to the left shows the next page, one to the right the previous page.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && pages != null && isSwipe(event))
			a(currentItem + (event.getX() < downX ? 1 : -1), true);
		return true;
	}
}
