/*
 * Shows the panel's output lines one per row and marks as activated the row whose position equals
 * the panel's selectedIndex.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

final class HistoryAdapter extends ArrayAdapter {
  private ScanPanel panel;

  HistoryAdapter(ScanPanel scanpanel, Context context, int resource, List list) {
    // The resource argument is ignored. Rows always use the line layout, with the text in its
    // lineText view.
    super(context, R.layout.line, R.id.lineText, list);
    panel = scanpanel;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    View result = super.getView(position, convertView, parent);
    // Set on every bind, because a recycled row would otherwise keep its old activated state.
    result.setActivated(panel.selectedIndex == position);
    return result;
  }
}
