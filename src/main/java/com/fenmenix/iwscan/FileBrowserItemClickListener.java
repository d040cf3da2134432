package com.fenmenix.iwscan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The input dialog's file list. Position -1 lists the folder of the path in the field; a tap on a
 * folder (shown with a trailing "/", ".." going up) lists it, a tap on a file ending in ext puts
 * its path in the field.
 */
final class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
	private ScanActivity activity;
	private final EditText path;
	private final ArrayList entries;
	private final String ext;
	private final ListView list;
	private File folder = null;

	FileBrowserItemClickListener(ScanActivity activity, EditText path, ArrayList entries, String ext, ListView list) {
		this.activity = activity;
		this.path = path;
		this.entries = entries;
		this.ext = ext;
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// folder stays null until a call with -1, so that call must come first. The absolute path
		// gives a relative one a parent. A "name/" entry still resolves, because File drops the
		// trailing separator.
		File file = pos < 0 ? new File(path.getText().toString()).getAbsoluteFile().getParentFile()
				: entries.get(pos).equals("..") ? folder.getParentFile() : new File(folder, (String) entries.get(pos));
		// A file tap only fills the field; the listing stays.
		if (pos >= 0 && file.isFile()) {
			path.setText(file.getPath());
			return;
		}
		folder = file;
		entries.clear();
		// A root folder has no parent and so gets no ".." row.
		if (folder.getParentFile() != null) entries.add("..");
		// list() gives null for an unreadable folder or a non-folder; the listing is then at most
		// "..".
		String[] names = folder.list();
		if (names != null) Arrays.sort(names);
		if (names != null) for (String name : names) {
			if (new File(folder, name).isDirectory()) entries.add(name + "/");
			else if (name.endsWith(ext)) entries.add(name);
		}
		list.setAdapter(new ArrayAdapter(activity, R.layout.icon_list_item, entries));
	}
}
