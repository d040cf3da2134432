/*
 * Shows menu entries as rows of the menuitem layout.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class MenuAdapter extends ArrayAdapter {
  private ScanPanel panel;

  MenuAdapter(ScanPanel scanpanel, Context context, int resource, String items[]) {
    // The resource argument is ignored here.
    super(context, R.layout.menuitem, items);
    panel = scanpanel;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    // Passing null instead of convertView inflates a new row every time rather than reusing an old
    // one.
    return super.getView(position, null, parent);
  }
}
