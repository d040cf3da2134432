/*
 * Puts the tapped suggestion's text into the panel's input field, with the cursor at its end.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.TextView;

final class SuggestionClickListener implements View.OnClickListener {
  private ScanPanel panel;

  SuggestionClickListener(ScanPanel scanpanel) {
    panel = scanpanel;
  }

  public final void onClick(View v) {
    panel.setInput(((TextView)v).getText().toString());
  }
}
