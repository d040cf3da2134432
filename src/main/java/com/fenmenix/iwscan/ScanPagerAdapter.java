/*
 * Supplies the pager's six pages by returning views that already exist: 0 is the shell input, 1 to
 * 3 are pages found in the activity layout, 4 is the Bluetooth panel and 5 is the cellular panel.
 */
package com.fenmenix.iwscan;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The six tab pages in tab order.
 */
final class ScanPagerAdapter extends PagerAdapter {
	private ScanActivity activity;

	ScanPagerAdapter(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Must equal the number of pages the switch below returns. The tabIndex values 0 to 5 used
		// by setTab index these pages.
		return 6;
	}

	// The pages are the pager's own children, from the layout.
	@Override
	public final boolean isViewFromObject(View view, Object page) {
		return view == page;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// Nothing is created or added to the container here. Any position above 4 falls to the
		// cellular panel.
		switch (position) {
			case 0:
				return activity.shellTab.getInputContainer();
			case 1:
				return activity.findViewById(R.id.listPage);
			case 2:
				return activity.findViewById(R.id.storedPage);
			case 3:
				return activity.findViewById(R.id.scanContainer);
			case 4:
				return activity.bluetoothTab.getPanelView();
			default:
				return activity.cellularTab.getPanelView();
		}
	}
}
