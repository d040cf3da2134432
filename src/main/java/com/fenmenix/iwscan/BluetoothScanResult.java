package com.fenmenix.iwscan;

/**
 * Bluetooth scanning result
 */

final class BluetoothScanResult
{
  public String address = null;

  public String name = null;

  /** Color taken from the parent's palette */
  public int color = 0;

  public int rank = 0;

  public String[] capabilities = null;

  /** Last displayed dBm level */
  public float signal = 0f;

  /** Animation bottom position */
  public float bottomPosition = 0f;

  public int lifetime = 0;

  public int bandwidth = 0;

  /** Selection state */
  private boolean selected = false;

  /** True when lifetime is negative */
  public final boolean isInvalid()
  {
    return lifetime < 0;
  }

  /** Parent bluetooth view */
  private ScanBluetooth bluetooth = null;

  /** Bluetooth scan result constructor */
  private BluetoothScanResult(ScanBluetooth service)
  {
    bluetooth = service;
    selected = false;
    // Colors cycle through the palette in creation order, e.g. the fourth result on a 3-color
    // palette reuses the first color.
    color = ScanBluetooth.palette[bluetooth.counter++ % ScanBluetooth.palette.length];
    rank = service.randomOffset(79);
    // Starts at the view's bottom edge so the bar animates upward.
    bottomPosition = bluetooth.range.bottom;
  }

  /**
   * The byte argument is ignored; it only gives package code a way past the private constructor.
   */
  BluetoothScanResult(ScanBluetooth service, byte unused)
  {
    this(service);
  }
}
