/*
 * Rebuilds the stored-networks list with a fresh StoredNetworkAdapter over the controller's
 * cursor, then scrolls back to the row that was first visible.
 */
package com.fenmenix.iwscan;

final class ListRefreshTask implements Runnable {
    QueryTask owner;

    ListRefreshTask(QueryTask task) { owner = task; }

    @Override
	public final void run() {
	int topRow = owner.controller.storedList.getFirstVisiblePosition();
	owner.controller.storedList.setAdapter(new StoredNetworkAdapter(this, owner.controller.activity, R.layout.line, owner.controller.cursor, new String[0], new int[0], 0));
    owner.controller.storedList.setSelection(topRow);
    }
}
