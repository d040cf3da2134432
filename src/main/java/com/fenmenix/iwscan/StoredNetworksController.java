package com.fenmenix.iwscan;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Drives the stored-networks tab: lists the rows of the scan database, selects and deletes them,
 * and holds the storage switches of its drawer menu.
 */
public final class StoredNetworksController implements AdapterView.OnItemClickListener
{
	ScanActivity activity = null;
	ListView storedList = null;
	private TextView statusView = null;
	Cursor cursor = null;
	/**
	 * -1 means no selection. It is reset after each delete so an old position is not applied to
	 * the new list.
	 */
	int selectedPosition = -1;

	public StoredNetworksController(ScanActivity owner)
	{
		activity = owner;
		storedList = (ListView) activity.findViewById(R.id.storedList);
		storedList.setOnItemClickListener(this);
		statusView = (TextView) activity.findViewById(R.id.status2View);
		statusView.setOnClickListener(activity);
		// The saved location switch takes effect at start (the activity creates the tracker first);
		// without the location permission it is asked for and the tracker stays off.
		if (activity.storageLocation && (ScanActivity.sdkInt < 23 || activity.getLocationTracker().hasPermissions()))
			activity.getLocationTracker().start(true);
	}

	/**
	 * Tab index 2 is this page in ScanPagerAdapter. cursor stays null until the first query
	 * finishes, and deleteSelected needs it set.
	 */
	public final void setActive(boolean active, boolean force)
	{
		statusView.setActivated(active);
		if (active && force)
			activity.refreshTab(2);
		// Queried again on each activation, so the list shows what the last scans stored.
		if (active)
			new Thread(new QueryTask(this)).start();
	}

	public final boolean setupMenu(ListView menu)
	{
		// Row order must match StoredOptionAdapter and onItemClick.
		menu.setAdapter(new StoredOptionAdapter(this, activity, R.layout.option_list_item, new String[] {
				activity.getString(R.string.stored_delete),
				activity.getString(R.string.stored_delete_all),
				activity.getString(R.string.stored_enable),
				activity.getString(R.string.stored_location) }));
		// The drawer menu shares this listener; onItemClick tells the two lists apart by comparing
		// parent with storedList.
		menu.setOnItemClickListener(this);
		return true;
	}

	public final boolean deleteSelected(boolean ask)
	{
		if (ask)
			new AlertDialog.Builder(activity, R.style.dialogTheme).setMessage(R.string.stored_delete).setPositiveButton(android.R.string.ok, new DeleteSelectedClickListener(this)).setNegativeButton(android.R.string.cancel, null).show();
		// Column 0 of the store table is _id; with no row selected nothing is deleted.
		else if (cursor.moveToPosition(selectedPosition))
		{
			// The delete runs on the UI thread; only the requery goes to a worker.
			activity.getScanDatabase().deleteById(cursor.getInt(0));
			selectedPosition = -1;
			// Requery so the list no longer shows the deleted row.
			new Thread(new QueryTask(this)).start();
		}
		return true;
	}

	public final boolean clearAll(boolean ask)
	{
		if (ask)
			new AlertDialog.Builder(activity, R.style.dialogTheme).setMessage(R.string.stored_delete_all).setPositiveButton(android.R.string.ok, new ClearAllClickListener(this)).setNegativeButton(android.R.string.cancel, null).show();
		else
		{
			activity.getScanDatabase().deleteMatching(null, false);
			// The old position would point into rows that are now gone.
			selectedPosition = -1;
			new Thread(new QueryTask(this)).start();
		}
		return true;
	}

	/**
	 * A tap on the stored list selects the row; a tap on the drawer menu runs or switches its row.
	 */
	@Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// For row 3 the new value is assigned before the permission check, so the switch flips
		// even when the tracker cannot start. Rows beyond 3 only redraw.
		if (parent == storedList)
			selectedPosition = position;
		else if (position == 0)
			deleteSelected(true);
		else if (position == 1)
			clearAll(true);
		else if (position == 2)
			activity.storageEnabled = !activity.storageEnabled;
		else if (position == 3)
			activity.getLocationTracker().start((activity.storageLocation = !activity.storageLocation) && (ScanActivity.sdkInt < 23 || activity.getLocationTracker().hasPermissions()));
		// Redraw so the selection and the highlights follow.
		((ListView) parent).invalidateViews();
	}
}
