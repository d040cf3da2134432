/*
 * Runnable that calls invalidate on the ScanCellular it was built with, each time it runs.
 */
package com.fenmenix.iwscan;

/**
 * Cellular redraw timer task
 */

final class CellularRedrawTask implements Runnable
{
  private ScanCellular view = null;

  CellularRedrawTask(ScanCellular target)
  {
    view = target;
  }

  @Override
  public final void run()
  {
    view.invalidate();
  }
}
