/*
 * Turns a long press in an expandable list into a copy request on ScanListController.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	private ScanListController owner;

	ItemLongClickListener(ScanListController owner)
	{
		this.owner = owner;
	}

	@Override public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{
		// The id is a packed expandable-list position, unpacked here into group and child indices;
		// copyItem's boolean result tells the list whether the press was consumed.
		return owner.copyItem(ExpandableListView.getPackedPositionGroup(id),
				ExpandableListView.getPackedPositionChild(id));
	}
}
