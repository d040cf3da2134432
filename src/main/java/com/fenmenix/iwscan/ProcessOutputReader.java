package com.fenmenix.iwscan;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Started by runShell: appends each output line of the process to the shell tab until it ends.
 */
final class ProcessOutputReader implements Runnable {
	private ScanActivity activity;
	private final Process[] process;

	ProcessOutputReader(ScanActivity activity, Process[] process) {
		this.activity = activity;
		this.process = process;
	}

	@Override
	public final void run() {
		// Reads only standard output until it closes. process[0] must be set before this thread
		// starts.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process[0].getInputStream()))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				activity.shellTab.appendLine(line);
		} catch (Exception e) {
			// A read failure ends the loop; lines after it are not appended.
			activity.showMessage(e.getMessage(), 0);
		}
	}
}
