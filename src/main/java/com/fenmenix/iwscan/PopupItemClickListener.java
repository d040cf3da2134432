package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * A tap on a popup row dismisses the popup and hands the row's view to the action.
 */
final class PopupItemClickListener implements AdapterView.OnItemClickListener {
	private ScanActivity activity;
	private final View.OnClickListener action;
	private final PopupWindow window;

	PopupItemClickListener(ScanActivity activity, View.OnClickListener action, PopupWindow window) {
		this.activity = activity;
		this.action = action;
		this.window = window;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// Dismissed first, so a dialog or popup the action opens is not covered by this one.
		window.dismiss();
		action.onClick(view);
	}
}
