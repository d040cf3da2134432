package com.fenmenix.iwscan;

/**
 * Maker lookup by the OUI prefix (the first three octets) of a hardware address.
 */
final class MacVendor
{
	// prefix, maker
	private static final String[] TABLE = {
		"ec:43:f6", "ZyXEL",
		"00:03:93", "Apple",
		"00:10:18", "Broadcom",
		"00:1b:21", "Intel",
		"00:09:5b", "Netgear",
		"00:e0:4c", "Realtek",
		"00:50:f2", "Microsoft",
		"3c:5a:b4", "Google",
		"18:fe:34", "Espressif",
		"b8:27:eb", "RaspberryPi",
	};

	/** The maker's name, "" when the prefix is not in the table. */
	static String vendor(String mac)
	{
		// Only the input is lower-cased, so table prefixes must be lower-case and colon-separated.
		for (int i = 0; i < TABLE.length; i += 2)
			if (mac.toLowerCase().startsWith(TABLE[i]))
				return TABLE[i + 1];
		return "";
	}

	/** The list label: the maker in place of the prefix, e.g. "ZyXEL_00:00:00"; "" when unknown. */
	static String label(String mac)
	{
		String maker = vendor(mac);
		// substring(9) drops "xx:xx:xx:", e.g. "ec:43:f6:12:34:56" gives "ZyXEL_12:34:56". The
		// address must use colons.
		return maker.isEmpty() ? "" : maker + "_" + mac.substring(9);
	}
}
