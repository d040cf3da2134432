/*
 * Sorts BluetoothScanResult objects by signal, strongest first: compare returns 1 when the second
 * is stronger, so -40 dBm comes before -70, and equal signals give 0.
 */
package com.fenmenix.iwscan;

import java.util.Comparator;

/**
 * Signal strength comparator (strongest first)
 */

final class SignalStrengthComparator implements Comparator
{
  private ScanBluetooth bluetooth = null;

  SignalStrengthComparator(ScanBluetooth service)
  {
    bluetooth = service;
  }

  @Override
  public final int compare(Object o1, Object o2)
  { 
    return (((BluetoothScanResult)o2).signal >
        ((BluetoothScanResult)o1).signal) ? (1) : (((BluetoothScanResult)o2).signal <
        ((BluetoothScanResult)o1).signal) ? (-1) : (0);
  }
}
