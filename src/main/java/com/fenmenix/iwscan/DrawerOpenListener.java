package com.fenmenix.iwscan;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer listener: an opened drawer redraws its menu rows with the current switch states.
 */
final class DrawerOpenListener extends DrawerLayout.SimpleDrawerListener {
	private ScanActivity activity;

	DrawerOpenListener(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened(View drawer) {
		// Rebuilding the rows makes the highlights match settings changed since the last draw.
		activity.resultList.invalidateViews();
	}
}
