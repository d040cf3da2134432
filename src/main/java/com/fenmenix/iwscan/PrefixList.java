/*
 * Holds the two prefix choices shown in the prefix popup.
 */
package com.fenmenix.iwscan;

import java.util.ArrayList;

final class PrefixList extends ArrayList {
  private ScanPanel panel;

  PrefixList(ScanPanel scanpanel) {
    panel = scanpanel;
    add("# iw");
    add("# su");
  }
}
