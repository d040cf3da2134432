package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Highlights the storage switches that are on; row order must match StoredNetworksController.setupMenu.
 */
final class StoredOptionAdapter extends ArrayAdapter<String> {

    private StoredNetworksController owner = null;

    StoredOptionAdapter(StoredNetworksController owner, Context context, int rID, String[] list) {
        // rID is not used; option_list_item is always inflated.
        super(context, R.layout.option_list_item, list);
        this.owner = owner;
    }

    @Override
    public final View getView(int pos, View view, ViewGroup parent) {
        // Resource 0 clears a highlight left on a recycled row.
        view = super.getView(pos, view, parent);
        // Rows 0 and 1 are actions and never highlighted.
        view.setBackgroundResource(((pos == 2 && this.owner.activity.storageEnabled)
                || (pos == 3 && this.owner.activity.storageLocation)) ? R.drawable.option_selected : 0);
        return view;
    }

}
