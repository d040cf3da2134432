/*
 * Copies the text of a clicked view, which must be a TextView, into the scan list controller's
 * search text.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.TextView;

final class ItemClickListener implements View.OnClickListener {
    private ScanListController controller;
    ItemClickListener(ScanListController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void onClick(View v) {
        controller.setSearchText(((TextView)v).getText().toString());
    }
}
