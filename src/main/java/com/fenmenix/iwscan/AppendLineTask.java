/*
 * Adds one output line to the panel's shared list on the UI thread and keeps that list at no more
 * than 1000 lines.
 */
package com.fenmenix.iwscan;

final class AppendLineTask implements Runnable {
  private ScanPanel panel;
  private final CharSequence line;

  AppendLineTask(ScanPanel scanpanel, CharSequence charsequence) {
    panel = scanpanel;
    line = charsequence;
  }

  public final void run() {
    boolean trim = panel.lines.add(line);
    // Dropping the oldest line shifts every index down by one. So selectedIndex 5 becomes 4, and 0
    // becomes -1, meaning no selection.
    if ((panel.lines.size() > 1000) && trim) {
      panel.lines.remove(0);
      panel.selectedIndex -= 1;
    }
    panel.adapter.notifyDataSetChanged();
    if (panel.autoScroll) {
      panel.outputList.setSelection(panel.lines.size() - 1);
    }
  }
}
