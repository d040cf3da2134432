package com.fenmenix.iwscan;

import android.widget.Toast;

/**
 * Shows s as a toast or, when s is null, the string resource id formatted with fmt; with neither,
 * nothing.
 */
final class ShowToastRunnable implements Runnable {
	private ScanActivity activity;
	private final int id;
	private final Object[] fmt;
	private final CharSequence s;

	ShowToastRunnable(ScanActivity activity, int id, Object[] fmt, CharSequence s) {
		this.activity = activity;
		this.id = id;
		this.fmt = fmt;
		this.s = s;
	}

	@Override
	public final void run() {
		if (s != null)
			Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
		else if (id != 0)
			Toast.makeText(activity, activity.getString(id, fmt), Toast.LENGTH_SHORT).show();
	}
}
