/*
 * Collects Wi-Fi scan results as text in the layout of iw's scan output, then hands the text to
 * ScanResultPoster on the UI thread. With the "sh" shell, it formats WifiManager results into BSS
 * blocks marked NO ROOT in a single pass. Otherwise it runs the iw binary and retries until the
 * output starts with "BSS".
 */
package com.fenmenix.iwscan;

import android.net.wifi.ScanResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class WifiScanTask implements Runnable {
    final ScanListController controller;

    WifiScanTask(ScanListController sc) { controller = sc; }

    @Override
	public final void run() {
	StringBuffer sb = new StringBuffer(32768);
	// up to 5 iw scans, retried until the output starts with a BSS entry
	for (int tries = 5; --tries >= 0;) {
	    // Cleared on each attempt, so only the last attempt's output is posted.
	    sb.setLength(0);
	    // This branch ends with the break after its catch, so the "sh" path never retries.
	    if (controller.activity.shell.equals("sh")) {
			try {
			    // From API 23 a scan needs location permission; without it a message is shown, but
			    // the cached getScanResults are still formatted.
			    if (ScanActivity.sdkInt < 23 || controller.activity.getLocationTracker().hasPermissions()) {
				// Waits only when startScan returns true. wait must hold the WifiManager monitor
				// or it throws IllegalMonitorStateException, and it returns after five seconds
				// unless notified sooner.
				if (controller.activity.getWifiManager().startScan())
				    synchronized (controller.activity.getWifiManager()) {
				        controller.activity.getWifiManager().wait(5000);
				}
			    } else
				controller.activity.showMessage(null, R.string.permission_location, new Object[0]);
			    for (ScanResult result : controller.activity.getWifiManager().getScanResults()) {
			        // Capability is ESS unless only IBSS appears, plus Privacy when WEP or WPA
			        // appears. The secondary offset is "below" only when centerFreq0 is under the
			        // primary frequency, e.g. 5180 with 5190 gives "above". VHT width is
			        // channelWidth minus one, e.g. 2 gives 1.
			        sb.append("BSS " + result.BSSID + "\n")
			          .append("\tfreq: " + result.frequency + "\n")
			          .append("\tcapability: " + (result.capabilities.contains("ESS") ? "ESS " : (result.capabilities.contains("IBSS") ? "IBSS " : "ESS ")) + (result.capabilities.contains("WEP") || result.capabilities.contains("WPA") ? "Privacy" : "") + "\n")
			          .append("\tsignal: " + result.level + " dBm\n")
			          .append("\tSSID: " + result.SSID + "\n")
			          .append("\tDS Parameter set: channel " + ScanWiFi.frequencyLabel(result.frequency) + "\n")
			          .append(ScanActivity.sdkInt >= 23 && result.channelWidth >= 0 ? "\tChannel width: " + ScanListController.channelWidths[result.channelWidth] + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.centerFreq0 > 0 ? "\tCenter freq 0: " + result.centerFreq0 + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.centerFreq1 > 0 ? "\tCenter freq 1: " + result.centerFreq1 + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.centerFreq0 > 0 ? "\tHT operation:\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.centerFreq0 > 0 ? "\t\t * primary channel: " + ScanWiFi.frequencyLabel(result.frequency) + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.centerFreq0 > 0 ? "\t\t * secondary channel offset: " + (result.centerFreq0 < result.frequency ? "below" : "above") + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.channelWidth >= 2 ? "\tVHT operation:\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.channelWidth >= 2 ? "\t\t * channel width: " + (Math.max(0, result.channelWidth - 1)) + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.channelWidth >= 2 ? "\t\t * center freq segment 1: " + ScanWiFi.frequencyLabel(result.centerFreq0) + "\n" : "")
			          .append(ScanActivity.sdkInt >= 23 && result.channelWidth >= 2 ? "\t\t * center freq segment 2: " + ScanWiFi.frequencyLabel(result.centerFreq1) + "\n" : "")
			          .append(result.capabilities.contains("WPA-") ? "\tWPA:\t" + controller.annotateCapabilities(result.capabilities.split("]"), "WPA-") + "\n" : "")
			          .append(result.capabilities.contains("WPA2") ? "\tRSN:\t" + controller.annotateCapabilities(result.capabilities.split("]"), "WPA2") + "\n" : "")
			          .append(result.capabilities.contains("WPS") ? "\tWPS:\t\n" : "")
			          .append("\tNO ROOT\n");
			    }
			} catch (Exception e) {
			    // Any failure shows its message; the break still follows, so partial output is
			    // posted.
			    controller.activity.showMessage(e.getMessage(), 0, new Object[0]);
			}
	        break;
	    }
	    try {
		// Runs "<iwFile> <wifiInterface> scan" through the activity's runShell.
		Process process = controller.activity.runShell(controller.activity.iwFile + " " + controller.activity.wifiInterface + " scan", false);
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
		    // Reads the whole output; the finally block closes the reader and destroys the process
		    // even if reading throws.
		    for (String line; (line = in.readLine()) != null;) sb.append(line).append('\n');
		} finally {
		    in.close();
		    process.destroy();
		}
	    } catch (Exception e) {
		// A failure starting or reading the process ends the retries, and whatever was read is
		// posted.
		controller.activity.showMessage(e.getMessage(), 0, new Object[0]);
                break;
	    }
	    // The pre-decrement runs the body with tries 4, 3, 2, 1 and 0, five attempts in all, and
	    // the last attempt leaves here without sleeping.
	    if (sb.indexOf("BSS") == 0 || tries <= 0) break;
	    try {
            // Pauses one second before the next attempt.
            Thread.sleep(1000);
	    } catch (Exception e) {
		controller.activity.showMessage(e.getMessage(), 0, new Object[0]);
                break;
	    }
	}
	// Every way out of the loop reaches this post, even when sb is empty.
	controller.activity.runOnUiThread(new ScanResultPoster(this, sb));
    }
}
