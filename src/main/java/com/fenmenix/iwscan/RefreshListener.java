package com.fenmenix.iwscan;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements android.support.v4.widget.K
{
	private ScanListController owner;

	RefreshListener(ScanListController owner)
	{
		this.owner = owner;
	}

	@Override public final void a()
	{
		((SwipeRefreshLayout) owner.listView.getParent()).a(false);
		owner.startScan(false);
	}
}
