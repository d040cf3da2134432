/*
 * Maps a centre frequency in MHz to its channel number as a string, filled by an instance
 * initialiser each time a map is created. Frequencies not listed, such as 2413, have no entry, so
 * get returns null for them.
 */
package com.fenmenix.iwscan;

import java.util.HashMap;

final class WifiChannelMap extends HashMap<Integer, String>
{
	// frequency in MHz to channel number
	{
		// Channels 1 to 13 are 5 MHz apart, with channel n at 2407 + 5n, so 2437 is channel 6;
		// channel 14 at 2484 breaks the pattern.
		put(2412, "1");
		put(2417, "2");
		put(2422, "3");
		put(2427, "4");
		put(2432, "5");
		put(2437, "6");
		put(2442, "7");
		put(2447, "8");
		put(2452, "9");
		put(2457, "10");
		put(2462, "11");
		put(2467, "12");
		put(2472, "13");
		put(2484, "14");

		// Every entry from here on follows channel n at 5000 + 5n, for example 5180 for 36 and
		// 5825 for 165. Numbers 7 to 16 repeat those of the first block, so "7" is the value for
		// both 2442 and 5035.
		put(5035, "7");
		put(5040, "8");
		put(5045, "9");
		put(5055, "11");
		put(5060, "12");
		put(5080, "16");
		put(5170, "34");
		put(5180, "36");
		put(5190, "38");
		put(5200, "40");
		put(5210, "42");
		put(5220, "44");
		put(5230, "46");
		put(5240, "48");
		put(5260, "52");
		put(5270, "54");
		put(5280, "56");
		put(5290, "58");
		put(5300, "60");
		put(5310, "62");
		put(5320, "64");
		put(5500, "100");
		put(5520, "104");
		put(5540, "108");
		put(5560, "112");
		put(5580, "116");
		put(5600, "120");
		put(5620, "124");
		put(5640, "128");
		put(5660, "132");
		put(5680, "136");
		put(5700, "140");
		put(5745, "149");
		put(5765, "153");
		put(5785, "157");
		put(5805, "161");
		put(5825, "165");
	}
}
