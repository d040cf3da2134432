/*
 * Orders access points by signal, strongest first: a larger signal sorts earlier, and equal
 * signals compare as 0.
 */
package com.fenmenix.iwscan;

import java.util.Comparator;

final class SignalComparator implements Comparator<AccessPoint>
{
	private ScanWiFi view;
	SignalComparator(ScanWiFi view)
	{
		this.view = view;
	}
	@Override public final int compare(AccessPoint first, AccessPoint second)
	{
		return second.signal > first.signal ? +1 : second.signal < first.signal ? -1 : 0;
	}
}
