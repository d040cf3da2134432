/*
 * Handles taps on the cellular option list by flipping the display flag for the tapped position on
 * the shared activity, or by opening the monitor-file dialog. It then redraws the list so
 * CellularOptionAdapter shows the new state.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class CellularOptionClickListener implements
        AdapterView.OnItemClickListener {

    private CellularPanel panel = null;

    private final ListView list;

    CellularOptionClickListener(CellularPanel holderPanel, ListView optList) {
        this.panel = holderPanel;
        this.list = optList;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {
        if (pos == 0)
            this.panel.activity.showWifiDetails = !this.panel.activity.showWifiDetails;
        // Positions 1 to 4 are a group: each flips its own flag and clears the other three.
        // Example: with showColumns on, tapping position 1 sets showContour and clears
        // showColumns.
        if (pos == 1) {
            this.panel.activity.showContour = !this.panel.activity.showContour;
            this.panel.activity.showContourAlt = this.panel.activity.showContourThird = this.panel.activity.showColumns = false;
        }
        if (pos == 2) {
            this.panel.activity.showContourAlt = !this.panel.activity.showContourAlt;
            this.panel.activity.showContour = this.panel.activity.showContourThird = this.panel.activity.showColumns = false;
        }
        if (pos == 3) {
            this.panel.activity.showContourThird = !this.panel.activity.showContourThird;
            this.panel.activity.showContour = this.panel.activity.showContourAlt = this.panel.activity.showColumns = false;
        }
        if (pos == 4) {
            this.panel.activity.showColumns = !this.panel.activity.showColumns;
            this.panel.activity.showContour = this.panel.activity.showContourAlt = this.panel.activity.showContourThird = false;
        }
        if (pos == 5)
            this.panel.activity.showGradient = !this.panel.activity.showGradient;
        if (pos == 6)
            this.panel.activity.showMinorLines = !this.panel.activity.showMinorLines;
        if (pos == 7)
            this.panel.activity.monochrome = !this.panel.activity.monochrome;
        if (pos == 8)
            this.panel.activity.togglePanels(true);
        // Position 9 passes null, which makes setLogFile open the dialog to start or stop
        // CellService.
        if (pos == 9)
            this.panel.setLogFile(null);
        // Re-running getView makes the highlights follow the flags just changed.
        this.list.invalidateViews();
    }

}
