/*
 * Handles taps in the panel's two-entry menu. Position 0 clears the output and position 1 starts
 * saving the log; any tap then redraws the menu.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
  private ScanPanel panel;
  private final ListView list;

  MenuItemClickListener(ScanPanel scanpanel, ListView listview) {
    panel = scanpanel;
    list = listview;
  }

  public final void onItemClick(AdapterView adapterview, View view, int pos, long id) {
    if (pos == 0) {
      panel.clearLines();
    }
    if (pos == 1) {
      // A null path makes saveLog ask for a file name first instead of writing.
      panel.saveLog(null);
    }
    list.invalidateViews();
  }
}
