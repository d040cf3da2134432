package com.fenmenix.iwscan;

/**
 * Runs on the UI thread with the finished scan text and schedules the next scan when repeating is
 * on.
 */
final class ScanResultPoster implements Runnable {
    private final StringBuffer output;
    private WifiScanTask task;

    ScanResultPoster(WifiScanTask task, StringBuffer output) {
        this.task = task;
        this.output = output;
    }

    @Override
	public final void run() {
	task.controller.activity.setTitle(task.controller.activity.getString(R.string.app_name));
	// The last flag is true with a license or when running without root.
	task.controller.parseScanResults(output.toString(), true, true, task.controller.activity.license != null || task.controller.activity.shell.equals("sh"));
	// rescanDelay serves as the delay in milliseconds before the scan tab runnable runs again;
	// zero or less means no repeat.
	if (task.controller.activity.rescanDelay > 0) task.controller.statusView.postDelayed(task.controller.activity.getScanTab(), task.controller.activity.rescanDelay);
    }
}
