/*
 * Runs the input dialog's OK button. It reads the field's text once, then by the action string
 * opens or saves a Wi-Fi scan file, saves the shell log, or sets or clears the cellular tab's log
 * file.
 */
package com.fenmenix.iwscan;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The input dialog's OK button: hands the field's text to the job the action names.
 */
final class ScanDialogClickListener implements DialogInterface.OnClickListener {
	private ScanActivity activity;
	private final String action;
	private final EditText field;

	ScanDialogClickListener(ScanActivity activity, String action, EditText field) {
		this.activity = activity;
		this.action = action;
		this.field = field;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String text = field.getText().toString();
		// An action that matches no case does nothing. stopmon ignores the field and passes an
		// empty path, which the cellular tab takes as the order to stop monitoring.
		switch (action) {
			case "openscan":
				activity.wifiTab.loadFromFile(text);
				break;
			case "savescan":
				activity.wifiTab.saveToFile(text);
				break;
			case "saveshell":
				activity.shellTab.saveLog(text);
				break;
			case "startmon":
				activity.cellularTab.setLogFile(text);
				break;
			case "stopmon":
				activity.cellularTab.setLogFile("");
				break;
		}
	}
}
