/*
 * Handles the swipe-to-refresh gesture on the scan list by hiding the refresh spinner at once and
 * starting a scan through the controller.
 */
package com.fenmenix.iwscan;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	private ScanListController owner;

	RefreshListener(ScanListController owner)
	{
		this.owner = owner;
	}

	@Override public final void onRefresh()
	{
		((SwipeRefreshLayout) owner.listView.getParent()).setRefreshing(false);
		owner.startScan(false);
	}
}
