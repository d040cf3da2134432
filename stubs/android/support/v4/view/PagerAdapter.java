// Stand-in for the support library's android.support.v4.view.PagerAdapter, with the members the
// stand-in ViewPager calls: the page count and the page View of each position.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
	public abstract int getCount();

	// Returns the page View of position; a page not yet in container is added to it by the pager.
	public abstract Object instantiateItem(ViewGroup container, int position);
}
