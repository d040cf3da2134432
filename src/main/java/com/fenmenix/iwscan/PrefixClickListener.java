/*
 * Makes the tapped popup entry's text the new command prefix, through the panel's setPrompt.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.TextView;

final class PrefixClickListener implements View.OnClickListener {
  private ScanPanel panel;

  PrefixClickListener(ScanPanel scanpanel) {
    panel = scanpanel;
  }

  public final void onClick(View v) {
    panel.setPrompt(((TextView)v).getText().toString());
  }
}
