/*
 * Adapter for the expandable scan results list. Group rows summarise an entry with name, label,
 * channel, MHz, dBm, a load count and icons, and child rows show text lines. The superclass builds
 * or recycles each row from the lists passed in, then the helpers overwrite its contents with
 * values read back from ScanListController and mark the selected group or child as activated.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

final class ScanResultsExpandableAdapter extends SimpleExpandableListAdapter
{
	private ScanListController owner;

	ScanResultsExpandableAdapter(ScanListController owner, Context context
			, List groupData, int groupLayout
			, String[] groupFrom, int[] groupTo
			, List childData, int childLayout
			, String[] childFrom, int[] childTo)
	{
		// the given layouts are ignored, fixed group and child layouts are used
		super(context, groupData, R.layout.scan_item_2, groupFrom, groupTo
				, childData, R.layout.scan_item_3, childFrom, childTo);
		this.owner = owner;
	}

	private static class Helper
	{
		/**
		 * Splits the child's line for buildStyledText into a label up to and including its first
		 * colon, a fixed int, and the value after the colon. A line starting with "BSS" uses index
		 * 3 instead, so the label is "BSS" plus the next character. For example, "freq: 2412"
		 * gives label "freq:" and value " 2412".
		 */
		private static View doChildView(View view, int groupPosition, int childPosition, ScanResultsExpandableAdapter adapter)
		{
			TextView retView = (TextView) view;
			String line = adapter.owner.getChildValue(groupPosition, childPosition, null);
			// colonIndex is -1 when there is no colon and 0 when the line starts with one; in both
			// cases the whole line becomes the label and the value is null.
			int colonIndex = line.startsWith("BSS") ? 3 : line.indexOf(':');
			// A line that ends at its colon, or contains a colon, a tab, a space and an asterisk
			// in sequence, is passed whole together with true instead of being split.
			Object[] styledArgs = colonIndex == line.length() - 1 || line.indexOf(":\t *") > 0 ? new Object[]{line, true} :
					new Object[]{colonIndex > 0 ? line.substring(0, colonIndex + 1) : line, -8064
							, colonIndex > 0 ? line.substring(colonIndex + 1) : null};

			retView.setText(adapter.owner.activity.buildStyledText(styledArgs));
			// Only the child at the selected group and child indices is activated, so a recycled
			// view also loses an earlier highlight.
			retView.setActivated(adapter.owner.selectedGroup == groupPosition &&
					adapter.owner.selectedChild == childPosition);
			return retView;
		}

		/**
		 * Fills the nine child views of the group layout by position from group values keyed by
		 * digit strings, so that layout must keep this child order.
		 */
		private static View doGroupView(View view, int groupPosition, ScanResultsExpandableAdapter adapter)
		{
			ViewGroup retView = (ViewGroup) view;

			// Child 1 shows MacVendor's label for value "4", or value "4" itself when the label is
			// empty. The icons are cleared with resource 0 when their condition fails: the lock
			// needs a non-empty value "5", the antenna needs value "6" equal to "ESS", and the WPS
			// icon needs a non-empty value "7".
			String vendor = MacVendor.label(adapter.owner.getGroupValue(groupPosition, "4"));

			((TextView) retView.getChildAt(0)).setText(adapter.owner.getGroupValue(groupPosition, "0"));
			((TextView) retView.getChildAt(1)).setText(vendor.isEmpty() ? adapter.owner.getGroupValue(groupPosition, "4") : vendor);
			((TextView) retView.getChildAt(2)).setText(adapter.owner.getGroupValue(groupPosition, "1") + "\n    Ch");
			((TextView) retView.getChildAt(3)).setText(adapter.owner.getGroupValue(groupPosition, "8") + "\n    MHz");
			((TextView) retView.getChildAt(4)).setText(adapter.owner.getGroupValue(groupPosition, "3") + "\n    dBm");
			((TextView) retView.getChildAt(5)).setText(adapter.owner.getGroupValue(groupPosition, "9") + "\n    Loaded");
			((ImageView) retView.getChildAt(6)).setImageResource(adapter.owner.getGroupValue(groupPosition, "5").length() > 0
					? R.drawable.ic_button_lock : 0);
			((ImageView) retView.getChildAt(7)).setImageResource(adapter.owner.getGroupValue(groupPosition, "6").equals("ESS")
					? R.drawable.ic_button_antenna : 0);
			((ImageView) retView.getChildAt(8)).setImageResource(adapter.owner.getGroupValue(groupPosition, "7").length() > 0
					? R.drawable.ic_button_wps : 0);
			// The whole group row is activated only when it is the selected group.
			retView.setActivated(adapter.owner.selectedGroup == groupPosition);
			// The Loaded column shows when value "9" is non-empty. When it is empty, the column is
			// GONE under shell "sh", giving up its space, and INVISIBLE otherwise, keeping the
			// column width.
			retView.getChildAt(5).setVisibility(adapter.owner.getGroupValue(groupPosition, "9").isEmpty() ?
					(adapter.owner.activity.shell.equals("sh") ? View.GONE : View.INVISIBLE) : View.VISIBLE);
			return retView;
		}
	}

	@Override public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		// super inflates scan_item_3 or reuses convertView; the helper then replaces the text it
		// bound.
		return Helper.doChildView(view, groupPosition, childPosition, ScanResultsExpandableAdapter.this);
	}

	@Override public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		return Helper.doGroupView(view, groupPosition, ScanResultsExpandableAdapter.this);
	}
}
