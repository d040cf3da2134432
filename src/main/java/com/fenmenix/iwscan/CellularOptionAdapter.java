/*
 * Draws the cellular panel's option rows and highlights each row whose matching display flag on
 * the shared activity is set.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class CellularOptionAdapter extends ArrayAdapter<String> {

    private CellularPanel panel = null;

    CellularOptionAdapter(CellularPanel holderPanel, Context context, int rID,
            String[] list) {
        super(context, R.layout.option_list_item, list);
        this.panel = holderPanel;
    }

    @Override
    public final View getView(int pos, View view, ViewGroup parent) {
        view = super.getView(pos, view, parent);
        // Rows 0 to 8 match the Bluetooth adapter's mapping. Row 9, the monitor start/stop entry,
        // has no condition here, so it is never highlighted; its label shows the state instead.
        // Resource 0 clears the background of a recycled view.
        view.setBackgroundResource(((pos == 0 && this.panel.activity.showWifiDetails)
                || (pos == 1 && this.panel.activity.showContour)
                || (pos == 2 && this.panel.activity.showContourAlt)
                || (pos == 3 && this.panel.activity.showContourThird)
                || (pos == 4 && this.panel.activity.showColumns)
                || (pos == 5 && this.panel.activity.showGradient)
                || (pos == 6 && this.panel.activity.showMinorLines)
                || (pos == 7 && this.panel.activity.monochrome)
                || (pos == 8 && this.panel.activity.isLeftPanelHidden())) ? R.drawable.option_selected
                : 0);
        return view;
    }

}
