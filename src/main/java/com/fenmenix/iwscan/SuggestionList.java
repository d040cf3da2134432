/*
 * Builds the suggestions from the activity's shell history. It keeps entries that start with the
 * current prefix and removes the prefix and surrounding spaces.
 */
package com.fenmenix.iwscan;

import java.util.ArrayList;
import java.util.Iterator;

final class SuggestionList extends ArrayList {
  private ScanPanel panel;

  SuggestionList(ScanPanel scanpanel) {
    super();
    
    panel = scanpanel;
    for (Iterator iterator = panel.activity.shellHistory.iterator(); iterator.hasNext();) {
      String line = (String)iterator.next();
      if (line.startsWith(panel.activity.shellType)) {
        // With prefix "# iw", the entry "# iw wlan0 scan" becomes "wlan0 scan".
        add(line.substring(panel.activity.shellType.length()).trim());
      }
    }

  }
}
