/*
 * Fills each list row by hand from the controller's shared cursor rather than through
 * SimpleCursorAdapter's column binding, which receives empty name and id arrays. Row children 1 to
 * 14 show cursor columns, and child 0 shows the row number.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class StoredNetworkAdapter extends SimpleCursorAdapter {
    private ListRefreshTask refresher;

    StoredNetworkAdapter(ListRefreshTask refresher, Context context, int line, Cursor cursor, String[] names, int[] ids, int arg) {
        super(context, R.layout.line, cursor, names, ids, 0);
        this.refresher = refresher;
    }

    @Override
	public final View getView(int position, View view, ViewGroup parent) {
	ViewGroup line = (ViewGroup) super.getView(position, view, parent);
	// Moves the shared cursor to the row. If the move fails, or any column read throws (e.g. a
	// null string on isEmpty), the remaining children keep whatever text the recycled view had.
	// Child 0 shows position plus one, so position 0 reads "1". Column 2 is lowercased and passed
	// through maskMac. Empty columns 5, 7, 8 and 9 give null text; otherwise each value gets its
	// unit (MHz, MHz, Mbps, dBm) via buildStyledText. Column 12 has dots replaced by slashes, so
	// "1.2" shows "1/2". Columns 13 and 14 get a degree sign.
	if (refresher.owner.controller.cursor.moveToPosition(position)) try {
	    ((TextView)line.getChildAt(0)).setText(Integer.toString(position + 1));
	    ((TextView)line.getChildAt(1)).setText(refresher.owner.controller.cursor.getString(3));
	    ((TextView)line.getChildAt(2)).setText(refresher.owner.controller.activity.maskMac(refresher.owner.controller.cursor.getString(2).toLowerCase()));
	    ((TextView)line.getChildAt(3)).setText(refresher.owner.controller.cursor.getString(1));
	    ((TextView)line.getChildAt(4)).setText(refresher.owner.controller.cursor.getString(4));
	    ((TextView)line.getChildAt(5)).setText(refresher.owner.controller.cursor.getString(5).isEmpty() ? null : refresher.owner.controller.activity.buildStyledText(new Object[] { refresher.owner.controller.cursor.getString(5), " MHz", 0xffe0e0e0 }));
	    ((TextView)line.getChildAt(6)).setText(refresher.owner.controller.cursor.getString(6));
	    ((TextView)line.getChildAt(7)).setText(refresher.owner.controller.cursor.getString(7).isEmpty() ? null : refresher.owner.controller.activity.buildStyledText(new Object[] { refresher.owner.controller.cursor.getString(7), " MHz", 0xffe0e0e0 }));
	    ((TextView)line.getChildAt(8)).setText(refresher.owner.controller.cursor.getString(8).isEmpty() ? null : refresher.owner.controller.activity.buildStyledText(new Object[] { refresher.owner.controller.cursor.getString(8), " Mbps", 0xffe0e0e0 }));
	    ((TextView)line.getChildAt(9)).setText(refresher.owner.controller.cursor.getString(9).isEmpty() ? null : refresher.owner.controller.activity.buildStyledText(new Object[] { refresher.owner.controller.cursor.getString(9), " dBm", 0xffe0e0e0 }));
	    ((TextView)line.getChildAt(10)).setText(refresher.owner.controller.cursor.getString(10));
	    ((TextView)line.getChildAt(11)).setText(refresher.owner.controller.cursor.getString(11));
	    ((TextView)line.getChildAt(12)).setText(refresher.owner.controller.cursor.getString(12).replace('.', '/'));
	    ((TextView)line.getChildAt(13)).setText(refresher.owner.controller.cursor.getString(13).isEmpty() ? null : refresher.owner.controller.cursor.getString(13) + "\u00b0");
	    ((TextView)line.getChildAt(14)).setText(refresher.owner.controller.cursor.getString(14).isEmpty() ? null : refresher.owner.controller.cursor.getString(14) + "\u00b0");
	} catch (Exception e) {
	}
	// Runs even when the cursor move fails, so the highlight always follows selectedPosition.
	line.setActivated(refresher.owner.controller.selectedPosition == position);
	return line;
    }
}
