/*
 * Runnable that calls invalidate on the ScanBluetooth it was built with, each time it runs.
 */
package com.fenmenix.iwscan;

/**
 * Bluetooth redraw timer task
 */

final class BluetoothRedrawTask implements Runnable
{
  private ScanBluetooth view = null;

  BluetoothRedrawTask(ScanBluetooth target)
  {
    view = target;
  }

  @Override
  public final void run()
  {
    view.invalidate();
  }
}
