package com.fenmenix.iwscan;

import java.util.ArrayList;

/**
 * The product ids of a purchase look-up: the one sku.
 */
final class ScanPermissionList extends ArrayList<String> {
	private ScanActivity activity;

	ScanPermissionList(ScanActivity activity, String sku) {
		super();
		this.activity = activity;
		// The look-up asks for this single product id.
		add(sku);
	}
}
