package com.fenmenix.iwscan;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer listener: an opened drawer redraws its menu rows with the current switch states.
 */
final class RefreshListener2 extends DrawerLayout.SimpleDrawerListener {
	private ScanActivity activity;

	RefreshListener2(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened(View drawer) {
		activity.resultList.invalidateViews();
	}
}
