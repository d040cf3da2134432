/*
 * Dialog button handler that calls the owning StoredNetworksController's clearAll(false), whatever
 * dialog or button id it receives.
 */
package com.fenmenix.iwscan;

import android.content.DialogInterface;

final class ClearAllClickListener implements DialogInterface.OnClickListener {
    private StoredNetworksController owner;

    ClearAllClickListener(StoredNetworksController owner) {
        this.owner = owner;
    }

    @Override
	public final void onClick(DialogInterface aDialog, int id) { owner.clearAll(false); }
}
