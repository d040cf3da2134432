/*
 * Maps frequencies in MHz, as boxed Integer keys, to channel strings where channel equals
 * frequency minus 2401, e.g. 2437 gives 36; keys step by 5 up to 2472, then 2480.
 */
package com.fenmenix.iwscan;

import java.util.HashMap;

/**
 * Channel frequency map
 */

final class BluetoothChannelMap extends HashMap
{
  BluetoothChannelMap()
  {
    this.put(2402, "1");
    this.put(2407, "6");
    this.put(2412, "11");
    this.put(2417, "16");
    this.put(2422, "21");
    this.put(2427, "26");
    this.put(2432, "31");
    this.put(2437, "36");
    this.put(2442, "41");
    this.put(2447, "46");
    this.put(2452, "51");
    this.put(2457, "56");
    this.put(2462, "61");
    this.put(2467, "66");
    this.put(2472, "71");
    this.put(2480, "79");
  }
}
