/*
 * Array adapter for the options menu that highlights the rows whose setting is active, reading
 * rescanDelay and shell from the owner's activity each time a row is drawn.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

final class OptionsAdapter extends ArrayAdapter<String>
{
	private ScanListController owner;

	OptionsAdapter(ScanListController owner, Context context, int resId, List<String> list)
	{
		// resId is ignored; rows always use the menu_item layout.
		super(context, R.layout.menu_item, list);
		this.owner = owner;
	}

	@Override public final View getView(int position, View convertView, ViewGroup parent)
	{
		// super builds or recycles the row; the background is then set on every call, including to
		// 0, so a recycled row never keeps an old highlight.
		View view = super.getView(position, convertView, parent);
		// Rows 4 to 6 are on when rescanDelay equals their value (1000, 3000, 10000); row 7 is on
		// when shell is "sh".
		view.setBackgroundResource((position == 4 && owner.activity.rescanDelay == 1000
				|| position == 5 && owner.activity.rescanDelay == 3000
				|| position == 6 && owner.activity.rescanDelay == 10000
				|| position == 7 && owner.activity.shell.equals("sh")) ? R.drawable.btn_circle_light : 0);
		return view;
	}
}
