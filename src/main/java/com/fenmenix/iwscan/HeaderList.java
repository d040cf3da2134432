/*
 * A string list that starts with the single entry "# text" and keeps a ScanListController
 * reference.
 */
package com.fenmenix.iwscan;

import java.util.ArrayList;

final class HeaderList extends ArrayList<String>
{
	private ScanListController owner;
	HeaderList(ScanListController owner)
	{
		super();
		this.owner = owner;
		add("# text");
	}
}
