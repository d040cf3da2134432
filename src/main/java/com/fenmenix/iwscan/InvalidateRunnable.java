/*
 * Runnable that asks the given ScanWiFi view to redraw by calling invalidate.
 */
package com.fenmenix.iwscan;

final class InvalidateRunnable implements Runnable
{
	private ScanWiFi view;
	InvalidateRunnable(ScanWiFi view)
	{
		this.view = view;
	}
	@Override public final void run()
	{
		view.invalidate();
	}
}
