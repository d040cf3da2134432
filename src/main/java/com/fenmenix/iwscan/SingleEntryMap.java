/*
 * A string map created with one entry stored under the null key, which HashMap allows, and a
 * ScanListController reference.
 */
package com.fenmenix.iwscan;

import java.util.HashMap;

final class SingleEntryMap extends HashMap<String, String>
{
	private ScanListController owner;
	SingleEntryMap(ScanListController owner, String string)
	{
		super();
		this.owner = owner;
		put(null, string);
	}
}
