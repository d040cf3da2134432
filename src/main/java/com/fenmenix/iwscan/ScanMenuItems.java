package com.fenmenix.iwscan;

import java.util.ArrayList;

/**
 * Option labels for the scan list menu. The position of each label is its index, so inserting or
 * reordering entries shifts every later index.
 */
final class ScanMenuItems extends ArrayList {
    private ScanListController activity;
    ScanMenuItems(ScanListController scanner) {
    		activity = scanner;
        add(scanner.activity.getString(R.string.scanWindow));
    	  add(scanner.activity.getString(R.string.announce));
        add(scanner.activity.getString(R.string.andValues));
        add(scanner.activity.getString(R.string.orValues));
        add(scanner.activity.getString(R.string.scanSorted));        
        add(scanner.activity.getString(R.string.graph));
        add(scanner.activity.getString(R.string.onMap));
        add(scanner.activity.getString(R.string.clear));
        add(scanner.activity.getString(R.string.instance));
        // The scanSet entry is added last, and only when no licence is held. The list then has ten
        // items instead of nine.
        if (scanner.activity.license == null) {
        	  add(scanner.activity.getString(R.string.scanSet));
        }
    }
}
