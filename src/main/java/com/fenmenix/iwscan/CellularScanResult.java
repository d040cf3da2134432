package com.fenmenix.iwscan;

/**
 * Cellular scanning result
 */

final class CellularScanResult
{
  public String name = null;

  public String address = null;

  public String addr = null;

  /** Color taken from the parent's palette */
  public int color = 0;

  public int rank = 0;
  
  public String[] capabilities = null;

  /** Last displayed dBm level */
  public float signal = 0f;

  /** Animation bottom position */
  public float bottomPosition = 0f;

  public int updated = 0;

  public int bandwidth = 0;

  /** Selection state */
  private boolean selected = false;

  /** True when updated is negative */
  public final boolean isInvalid()
  {
    return updated < 0;
  }

  /** Parent cellular view */
  private ScanCellular owner = null;

  /** Cellular scan result constructor */
  private CellularScanResult(ScanCellular parent)
  {
    owner = parent;
    selected = false;
    // Colors cycle through bandColors in creation order; the shared counter grows with every
    // result.
    color = ScanCellular.bandColors[owner.counter++ % ScanCellular.bandColors.length];
    bottomPosition = owner.viewport.bottom;
  }

  /**
   * The byte argument is ignored; it only gives package code a way past the private constructor.
   */
  CellularScanResult(ScanCellular parent, byte unused)
  {
    this(parent);
  }
}
