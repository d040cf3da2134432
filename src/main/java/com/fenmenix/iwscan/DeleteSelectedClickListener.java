/*
 * Dialog button handler that calls the owning StoredNetworksController's deleteSelected(false),
 * whatever dialog or button id it receives.
 */
package com.fenmenix.iwscan;

import android.content.DialogInterface;

final class DeleteSelectedClickListener implements DialogInterface.OnClickListener {
    private StoredNetworksController owner;

    DeleteSelectedClickListener(StoredNetworksController owner) {
        this.owner = owner;
    }

    @Override
	public final void onClick(DialogInterface aDialog, int id) { owner.deleteSelected(false); }
}
