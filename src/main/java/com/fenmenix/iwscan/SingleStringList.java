/*
 * A string list created holding only the given string, with a ScanWiFi view reference.
 */
package com.fenmenix.iwscan;

import java.util.ArrayList;

final class SingleStringList extends ArrayList<String>
{
	private ScanWiFi view;
	SingleStringList(ScanWiFi view, String string)
	{
		super();
		this.view = view;
		add(string);
	}
}
