/*
 * Runs the options menu action for the tapped row, then redraws the list so OptionsAdapter
 * re-reads which rows are highlighted. Rows 0 to 8 are chosen by position. Two further actions are
 * chosen by matching the tapped row's text against string resources, so they fire wherever those
 * rows sit in the list.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

final class OptionsItemClickListener implements AdapterView.OnItemClickListener
{
	private final ListView listView;
	private ScanListController owner;

	OptionsItemClickListener(ScanListController owner, ListView listView)
	{
		this.owner = owner;
		this.listView = listView;
	}

	private static class Helper
	{
		private static void doSelect(OptionsItemClickListener optionsItemClickListener, int pos, TextView tv)
		{
			if (pos == 0)
				optionsItemClickListener.owner.activity.
						showAbout(optionsItemClickListener.owner.activity.getText(R.string.about_text), true);
			if (pos == 1)
				optionsItemClickListener.owner.loadFromFile(null);
			if (pos == 2)
				optionsItemClickListener.owner.saveToFile(null);
			// Saves to the fixed name iwscan.txt in the app cache directory, where rows 1 and 2
			// pass null.
			if (pos == 3)
				optionsItemClickListener.owner.saveToFile(optionsItemClickListener.owner.activity.getCacheDir() + "/iwscan.txt");
			// Rows 4 to 6 each toggle one rescan interval. The assignment sets rescanDelay to 0 if
			// it already held that row's value and to the value otherwise, and startScan gets true
			// only when the result is 0. For example, rescanDelay 3000 and a tap on row 4 set 1000
			// and pass false, while a second tap sets 0 and passes true.
			if (pos == 4)
				optionsItemClickListener.owner.startScan(
						(optionsItemClickListener.owner.activity.rescanDelay = optionsItemClickListener
								.owner.activity.rescanDelay == 1000
								? 0 : 1000) == 0);
			if (pos == 5)
				optionsItemClickListener.owner.startScan(
						(optionsItemClickListener.owner.activity.rescanDelay = optionsItemClickListener
								.owner.activity.rescanDelay == 3000
								? 0 : 3000) == 0);
			if (pos == 6)
				optionsItemClickListener.owner.startScan(
						(optionsItemClickListener.owner.activity.rescanDelay = optionsItemClickListener
								.owner.activity.rescanDelay == 10000
								? 0 : 10000) == 0);
			// Swaps "sh" for "su"; any value other than "sh" becomes "sh".
			if (pos == 7)
				optionsItemClickListener.owner.activity.shell = optionsItemClickListener
						.owner.activity.shell.equals("sh") ? "su" : "sh";
			if (pos == 8)
				optionsItemClickListener.owner.openAppSettings();
			// These text checks run after the position checks, so a row matching both a position
			// and one of these texts triggers both actions.
			if (tv.getText().equals(optionsItemClickListener.owner.activity.getString(R.string.item_13_full_version)))
				optionsItemClickListener.owner.activity.checkPurchase("fullv");
			if (tv.getText().equals(optionsItemClickListener.owner.activity.getString(R.string.item_14_full_version_install)))
				optionsItemClickListener.owner.activity.
						showAbout(optionsItemClickListener.owner.activity.getText(R.string.app_name), true);
		}
	}

	@Override public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Helper.doSelect(OptionsItemClickListener.this, position, (TextView) view);
		// invalidateViews makes the adapter draw every row again, so highlights follow the changed
		// state.
		listView.invalidateViews();
	}
}
