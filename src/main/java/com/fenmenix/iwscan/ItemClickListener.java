package com.fenmenix.iwscan;

import android.view.View;
import android.widget.TextView;

/**
 * Clicking a text view copies its text into the search field.
 */
final class ItemClickListener implements View.OnClickListener {
    private ScanListController activity;
    ItemClickListener(ScanListController controller) {
        activity = controller;
    }
    
    @Override
    public final void onClick(View v) {
        // The cast assumes this listener is only attached to TextView instances. Any other view
        // throws ClassCastException.
        activity.setSearchText(((TextView)v).getText().toString());
    }
}
