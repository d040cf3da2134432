/*
 * Array adapter for the lists built by ScanControls.showMenu that lights active rows with a circle
 * background. With a negative mode, each of positions 0 to 12 is lit from its matching state, and
 * row 0 follows scanView.hasSelected. In mode 1, a row is lit when scanView.isSelected accepts its
 * text.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class ToggleListAdapter extends ArrayAdapter<Object>
{
	private final int mode;
	private ScanControls owner;

	ToggleListAdapter(ScanControls owner, Context context, int resId, String[] items, int mode)
	{
		// resId is ignored; the menu_item layout is always used, and the label array backs the
		// list.
		super(context, R.layout.menu_item, items);
		this.owner = owner;
		this.mode = mode;
	}

	private static class Helper
	{
		private static View getView(View view, int modeCopy, int position, ToggleListAdapter adapterCopy)
		{
			// The background is set on every call, 0 when off, so recycled rows carry no old
			// highlight; a mode that is neither negative nor 1 leaves the background as super
			// produced it.
			if (modeCopy < 0)
				view.setBackgroundResource(position == 0 && adapterCopy.owner.scanView.hasSelected() || position == 1 && adapterCopy.owner.activity.hideBelow75
						|| position == 2 && adapterCopy.owner.activity.hideBelow85
						|| position == 3 && adapterCopy.owner.activity.showWifiDetails
						|| position == 4 && adapterCopy.owner.activity.showContour || position == 5 && adapterCopy.owner.activity.showContourAlt
						|| position == 6 && adapterCopy.owner.activity.showContourThird
						|| position == 7 && adapterCopy.owner.activity.showColumns
						|| position == 8 && adapterCopy.owner.activity.showGradient || position == 9 && adapterCopy.owner.activity.showChannel1
						|| position == 10 && adapterCopy.owner.activity.showMinorLines || position == 11 && adapterCopy.owner.activity.monochrome
						|| position == 12 && adapterCopy.owner.activity.isLeftPanelHidden() ? R.drawable.btn_circle_light : 0);
			else if (modeCopy == 1)
				view.setBackgroundResource(adapterCopy.owner.scanView.isSelected((String) adapterCopy.getItem(position)) ? R.drawable.btn_circle_light : 0);
			return view;
		}
	}

	@Override public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		return Helper.getView(view, mode, position, ToggleListAdapter.this);
	}
}
