/*
 * Applies taps on the lists filled by ScanControls.showMenu, then redraws the list so
 * ToggleListAdapter re-reads each row's highlight. With a negative mode, positions 0 to 12 flip
 * display flags on the activity or switch menus. In mode 1, position 0 returns to the toggle menu
 * and later rows toggle the selection of the tapped name in the scan view. Other modes do nothing.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ToggleItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * Equals the mode passed to showMenu for the same list, so taps are read against the labels
	 * that list was given.
	 */
	private final int mode;
	private final ListView listView;
	private ScanControls owner;

	ToggleItemClickListener(ScanControls owner, int mode, ListView listView)
	{
		this.owner = owner;
		this.mode = mode;
		this.listView = listView;
	}

	private static class Helper
	{
		static void doClick(ToggleItemClickListener toggleItemClickListener, AdapterView parent, View view, int position)
		{
			// A negative mode means the list holds the thirteen toggle labels, whose positions are
			// matched one by one below.
			if (toggleItemClickListener.mode < 0)
			{
				// Swaps the list to the names menu; the new listener replaces this one, and the
				// redraw in onItemClick still runs afterwards.
				if (position == 0)
					toggleItemClickListener.owner.showMenu(toggleItemClickListener.listView, 1);
				// Rows 1 and 2 are exclusive: tapping either flips its own flag and clears the
				// other, so after such a tap at most one of hideBelow75 and hideBelow85 is set.
				// For example, with hideBelow85 on, tapping row 1 sets hideBelow75 and clears
				// hideBelow85.
				if (position == 1)
				{
					toggleItemClickListener.owner.activity.hideBelow75 = !toggleItemClickListener.owner.activity.hideBelow75;
					toggleItemClickListener.owner.activity.hideBelow85 = false;
				}
				if (position == 2)
				{
					toggleItemClickListener.owner.activity.hideBelow85 = !toggleItemClickListener.owner
							.activity.hideBelow85;
					toggleItemClickListener.owner.activity.hideBelow75 = false;
				}
				if (position == 3)
					toggleItemClickListener.owner.activity.showWifiDetails = !toggleItemClickListener.owner
							.activity.showWifiDetails;
				// Rows 4 to 7 work like a radio group over showContour, showContourAlt,
				// showContourThird and showColumns: the tapped flag flips and the other three are
				// cleared, so tapping the active one leaves none set.
				if (position == 4)
				{
					toggleItemClickListener.owner.activity.showContour = !toggleItemClickListener.owner
							.activity.showContour;
					toggleItemClickListener.owner.activity.showContourAlt = toggleItemClickListener.owner.activity.showColumns
							= toggleItemClickListener.owner.activity.showContourThird = false;
				}
				if (position == 5)
				{
					toggleItemClickListener.owner.activity.showContourAlt = !toggleItemClickListener.owner
							.activity.showContourAlt;
					toggleItemClickListener.owner.activity.showColumns = toggleItemClickListener.owner.activity.showContour
							= toggleItemClickListener.owner.activity.showContourThird = false;
				}
				if (position == 6)
				{
					toggleItemClickListener.owner.activity.showContourThird = !toggleItemClickListener.owner
							.activity.showContourThird;
					toggleItemClickListener.owner.activity.showColumns = toggleItemClickListener.owner
							.activity.showContour = toggleItemClickListener.owner.activity.showContourAlt = false;
				}
				if (position == 7)
				{
					toggleItemClickListener.owner.activity.showColumns = !toggleItemClickListener.owner
							.activity.showColumns;
					toggleItemClickListener.owner.activity.showContour = toggleItemClickListener.owner.activity.showContourAlt
							= toggleItemClickListener.owner.activity.showContourThird = false;
				}
				if (position == 8)
					toggleItemClickListener.owner.activity.showGradient = !toggleItemClickListener.owner
							.activity.showGradient;
				if (position == 9)
					toggleItemClickListener.owner.activity.showChannel1 = !toggleItemClickListener.owner
							.activity.showChannel1;
				if (position == 10)
					toggleItemClickListener.owner.activity.showMinorLines = !toggleItemClickListener.owner
							.activity.showMinorLines;
				if (position == 11)
					toggleItemClickListener.owner.activity.monochrome = !toggleItemClickListener.owner
							.activity.monochrome;
				// Row 12 hands off to the activity's togglePanels; its highlight comes from
				// isLeftPanelHidden, not from a flag set here.
				if (position == 12)
					toggleItemClickListener.owner.activity.togglePanels(true);
			}
			else if (toggleItemClickListener.mode == 1 && position == 0)
				toggleItemClickListener.owner.showMenu(toggleItemClickListener.listView, -1);
			else if (toggleItemClickListener.mode == 1 && position > 0)
				toggleItemClickListener.owner.scanView.toggleSelection((String) parent.getItemAtPosition(position));
		}
	}

	@Override public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Helper.doClick(ToggleItemClickListener.this, parent, view, position);
		// Redraws after every tap, including after showMenu has swapped in a new adapter.
		listView.invalidateViews();
	}
}
