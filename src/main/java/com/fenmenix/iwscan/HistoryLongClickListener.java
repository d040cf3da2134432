/*
 * Turns a long press on an output row into a copy of that row's line. The panel's result is
 * returned as the consumed flag.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;

final class HistoryLongClickListener implements AdapterView.OnItemLongClickListener {
  private ScanPanel panel;

  HistoryLongClickListener(ScanPanel scanpanel) {
    panel = scanpanel;
  }

  public final boolean onItemLongClick(AdapterView adapterview, View view, int pos, long id) {
    return panel.copyLine(pos);
  }
}
