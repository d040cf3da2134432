package com.fenmenix.iwscan;

import android.content.DialogInterface;

/**
 * Dialog confirm handler that clears all entries with false as the argument.
 */
final class SecondClickListener implements DialogInterface.OnClickListener {
    private ScanListController2 owner;

    SecondClickListener(ScanListController2 owner) {
        this.owner = owner;
    }

    @Override
	public final void onClick(DialogInterface aDialog, int id) { owner.clearAll(false); }
}
