/*
 * On each broadcast it receives, wakes one thread, if any, that is waiting on the WifiManager
 * object returned by the activity.
 */
package com.fenmenix.iwscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScanBroadcastReceiver extends BroadcastReceiver
{
	private ScanListController owner;

	ScanBroadcastReceiver(ScanListController owner)
	{
		super();
		this.owner = owner;
	}

	@Override public final void onReceive(Context context, Intent intent)
	{
		// notify throws IllegalMonitorStateException unless the caller holds that object's
		// monitor. It therefore relies on getWifiManager returning the same object in both calls.
		synchronized (owner.activity.getWifiManager())
		{
			owner.activity.getWifiManager().notify();
		}
	}
}
