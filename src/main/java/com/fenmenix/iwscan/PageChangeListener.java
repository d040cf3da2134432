package com.fenmenix.iwscan;

import android.support.v4.view.ViewPager;

/**
 * A page reached by swiping becomes the tab; setTab moving the pager to its own tab is ignored.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private ScanActivity activity;

	PageChangeListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		// setTab must set tabIndex before it moves the pager; otherwise this call re-enters
		// setTab.
		if (position != activity.tabIndex) activity.setTab(position, false);
	}
}
