package com.fenmenix.iwscan;

import android.widget.Toast;

/**
 * Shows text as a toast or, when text is null, the string resource id formatted with formatArgs;
 * with neither, nothing.
 */
final class ShowToastRunnable implements Runnable {
	/**
	 * Toast.makeText needs a thread with a Looper, so run this on the UI thread.
	 */
	private ScanActivity activity;
	private final int id;
	private final Object[] formatArgs;
	private final CharSequence text;

	ShowToastRunnable(ScanActivity activity, int id, Object[] formatArgs, CharSequence text) {
		this.activity = activity;
		this.id = id;
		this.formatArgs = formatArgs;
		this.text = text;
	}

	@Override
	public final void run() {
		if (text != null)
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		else if (id != 0)
			Toast.makeText(activity, activity.getString(id, formatArgs), Toast.LENGTH_SHORT).show();
	}
}
