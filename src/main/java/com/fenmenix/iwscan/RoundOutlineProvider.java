package com.fenmenix.iwscan;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The popup list's outline: its bounds with corners rounded by 8 dp.
 */
final class RoundOutlineProvider extends ViewOutlineProvider {
	private ScanActivity activity;

	RoundOutlineProvider(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void getOutline(View view, Outline outline) {
		// The radius is 8 dp in pixels, e.g. 8 × density 2.0 gives 16 px.
		outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8 * activity.getResources().getDisplayMetrics().density);
	}
}
