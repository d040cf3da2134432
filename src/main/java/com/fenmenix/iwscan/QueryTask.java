package com.fenmenix.iwscan;

/**
 * Queries the stored networks, newest first, off the UI thread and hands the cursor to the UI
 * thread's list refresh.
 */
final class QueryTask implements Runnable {
    final StoredNetworksController controller;

    QueryTask(StoredNetworksController sc) { controller = sc; }

    @Override
	public final void run() {
	// Assigned on this worker thread; ListRefreshTask then shows it on the UI thread.
	controller.cursor = controller.activity.getScanDatabase().queryMatching(null, false, "_id DESC");
	controller.activity.runOnUiThread(new ListRefreshTask(this));
    }
}
