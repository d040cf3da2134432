/*
 * Tests the Wi-Fi list, the graph, the shell tab and the drawer options against one known iw scan
 * text. Every test starts through startApp, which writes SCAN to the file named by IW_SCAN_FILE,
 * points the shell preference at a su that does not exist, and waits for the first scan to end.
 * Scans run off the main thread, so waitFor and waitScan poll the main looper. Tests rescan by
 * rewriting that file and pulling the list or pressing the stop button. pickPopup and answerDialog
 * answer the latest popup and file dialog, and graphTexts gathers the text the graph draws.
 */
package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiTabsTest {
	// iw text: a 5 GHz network, then a 2.4 GHz one with an "above" HT offset and a BSS load
	static final String SCAN = "BSS 00:11:22:33:44:55(on wlan0)\n\tfreq: 5180\n\tcapability: ESS Privacy (0x0011)\n"
			+ "\tsignal: -70.00 dBm\n\tSSID: Five\n\tDS Parameter set: channel 36\n\tRSN:\t * Version: 1\n\t\t * Group cipher: CCMP\n"
			+ "BSS ec:43:f6:00:00:01(on wlan0)\n\tfreq: 2437\n\tcapability: ESS Privacy ShortSlotTime (0x0411)\n"
			+ "\tsignal: -50.00 dBm\n\tSSID: Six\n\tDS Parameter set: channel 6\n\tHT operation:\n\t\t * primary channel: 6\n"
			+ "\t\t * secondary channel offset: above\n\tBSS Load:\n\t\t * station count: 3\n\t\t * channel utilisation: 128/255\n"
			+ "\tWMM:\t * Parameter version: 1\n";
	/**
	 * Rebuilt before each test by start; list is the activity's Wi-Fi tab controller.
	 */
	ScanActivity activity;
	ScanListController list;

	@Before
	public void start() throws Exception {
		activity = startApp();
		list = activity.wifiTab;
	}

	/**
	 * Starts the app on a device without su, whatever this machine has: the first activation's
	 * scan runs iw through the root shell, which falls back to sh.
	 */
	static ScanActivity startApp() throws Exception {
		// IW_SCAN_FILE must be set in the environment, or new File fails on a null path; later
		// tests rewrite this file to change what the next scan finds.
		Files.write(new File(System.getenv("IW_SCAN_FILE")).toPath(), SCAN.getBytes());
		// Committed before the activity is built, so the first scan already tries this su and
		// falls back to sh.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("shell", "no-such-su").commit();
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		waitScan(activity);
		return activity;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitScan(ScanActivity activity) throws InterruptedException {
		TextView title = activity.findViewById(R.id.titleView);
		// The title reads scanning while a scan runs and the app name otherwise, so the app name
		// marks a finished scan; it also passes at once when no scan has started.
		waitFor(() -> title.getText().toString().equals(activity.getString(R.string.app_name)));
	}

	int groups() {
		// One group per network, each built from one BSS block of the scan text.
		return list.listView.getExpandableListAdapter().getGroupCount();
	}

	/**
	 * The children of a group are that network's detail lines from the scan.
	 */
	List<String> children(int group) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.listView.getExpandableListAdapter().getChildrenCount(group); i++)
			rows.add(list.getChildValue(group, i, null));
		return rows;
	}

	/**
	 * A fast drag of 30 ms: down, a move to the midpoint, a move to the end, then up.
	 */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	// The pull asks for a scan once the spinner's move has ended on the frames drawn
	void pull() {
		// Drags from y 20 to 400 on the list's parent, the view that turns a pull into a scan.
		drag((View) list.listView.getParent(), 100, 20, 100, 400);
		TextView title = activity.findViewById(R.id.titleView);
		// Up to 60 frames, about a second, stopping as soon as the title reads scanning, so the
		// caller can see that state before the scan ends.
		for (int i = 0; i < 60; i++) {
			ScanActivityTest.drawFrame(title);
			if (title.getText().toString().equals(activity.getString(R.string.scanning))) break;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	static View pick(ListView l, int pos) {
		// The adapter's row view is passed to the click, so a listener that reads it gets a real
		// row; it is returned so its text can be checked.
		View row = l.getAdapter().getView(pos, null, l);
		l.performItemClick(row, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** Taps the popup row showing text. */
	static void pickPopup(String text) {
		// The application's latest popup is the one just opened by the previous click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = popup.getContentView().findViewById(R.id.popupList);
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItemAtPosition(i).toString().equals(text)) {
				pick(rows, i);
				return;
			}
		// Fails the test when no popup row shows text.
		throw new AssertionError(text + " not in popup");
	}

	/** Types path into the open file dialog and presses OK. */
	static void answerDialog(String path) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.inputMount)).setText(path);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> graphTexts() {
		ScanWiFi view = activity.findViewById(R.id.scanWiFi);
		// An 8000 by 1200 layout gives the graph room to draw every label.
		view.layout(0, 0, 8000, 1200);
		Canvas canvas = null;
		// labels rise from the bottom over the frames
		for (int i = 0; i < 30; i++) view.draw(canvas = new Canvas(Bitmap.createBitmap(8000, 1200, Bitmap.Config.ARGB_8888)));
		// ShadowCanvas records each text drawn on it; only the last of the 30 canvases is read,
		// once the labels have settled.
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	void assertListed() {
		assertEquals(2, groups());
		// sorted by frequency; the "above" offset makes "6,10", width 40 and a centre 10 MHz up
		assertEquals(Arrays.asList("Six", "6,10", "2437", "-50", "40", "2447"), Arrays.asList(list.getGroupValue(0, "0"),
				list.getGroupValue(0, "1"), list.getGroupValue(0, "2"), list.getGroupValue(0, "3"), list.getGroupValue(0, "8"), list.getGroupValue(0, "11")));
		// Keys 0, 1, 2, 3 and 5 give SSID, channel, frequency, signal and security; above, keys 8
		// and 11 give width and centre. Six's centre is 2437 + 10 = 2447, and its channels run
		// from 6 to 6 + 4 = 10.
		assertEquals(Arrays.asList("Five", "36", "5180", "-70", "WPA2"), Arrays.asList(list.getGroupValue(1, "0"),
				list.getGroupValue(1, "1"), list.getGroupValue(1, "2"), list.getGroupValue(1, "3"), list.getGroupValue(1, "5")));
	}

	@Test
	public void rootScanListsNetworksAndFeedsTheGraphAndAPullRescans() throws Exception {
		// sh shows that the failed su start fell back.
		assertEquals("sh", activity.shell);
		assertListed();
		// Key 9 is the BSS load: 3 stations and a utilisation of 128/255, which rounds to 50%.
		assertEquals("3/50%", list.getGroupValue(0, "9"));
		assertTrue(children(0).contains("\t\t * station count: 3"));
		// the vendor lookup names a known prefix in the row and leaves an unknown one as the address
		ViewGroup row0 = (ViewGroup) list.listView.getExpandableListAdapter().getGroupView(0, false, null, list.listView);
		ViewGroup row1 = (ViewGroup) list.listView.getExpandableListAdapter().getGroupView(1, false, null, list.listView);
		// Child 1 of a group row is the address: the prefix ec:43:f6 is one the lookup knows, so
		// it shows a vendor name joined to the last three octets, while 00:11:22 is unknown and
		// stays the full address.
		assertEquals("ZyXEL_00:00:01", ((TextView) row0.getChildAt(1)).getText().toString());
		assertEquals("00:11:22:33:44:55", ((TextView) row1.getChildAt(1)).getText().toString());
		// the graph gets the same networks (the sh scan feeds it even without a licence)
		assertEquals(Arrays.asList(". .", "ec:43:f6:00:00:01", "00:11:22:33:44:55"), Arrays.asList(activity.graphTab.scanView.collectNames(". .")));
		List<String> texts = graphTexts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Six", "Five", "ec:43:f6:00:00:01", "6")));

		activity.shell = "no-such-su";
		// the text now ends on a line the parser reads, the BSS load's utilisation
		Files.write(new File(System.getenv("IW_SCAN_FILE")).toPath(), SCAN.substring(SCAN.indexOf("BSS ec"), SCAN.indexOf("\tWMM")).getBytes());
		pull();
		// The title is read while the scan still runs, before waitScan waits for it to end.
		assertEquals(activity.getString(R.string.scanning), ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
		waitScan(activity);
		assertEquals(1, groups());
		assertEquals("3/50%", list.getGroupValue(0, "9"));
	}

	@Test
	public void wifiManagerScanGivesTheSameListWithItsWpaLines() throws Exception {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Six gets the same 40 MHz width and 2447 centre that the iw offset gave, so the shared
		// assertListed checks hold for this path too.
		ScanResult six = ShadowScanResult.newInstance("Six", "ec:43:f6:00:00:01", "[WPA2-PSK-CCMP+TKIP][ESS]", -50, 2437);
		six.channelWidth = ScanResult.CHANNEL_WIDTH_40MHZ;
		six.centerFreq0 = 2447;
		ScanResult five = ShadowScanResult.newInstance("Five", "00:11:22:33:44:55", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", -70, 5180);
		five.centerFreq0 = 0;
		shadowOf(wifi).setScanResults(Arrays.asList(five, six));
		// With the shell at sh and the permission granted, the pull takes its results from
		// WifiManager instead of iw.
		activity.shell = "sh";
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		pull();
		waitScan(activity);
		assertListed();
		// The capability strings become iw-style lines: "[WPA2-PSK-CCMP+TKIP]" gives an RSN block
		// with CCMP and TKIP pairwise ciphers and PSK authentication, while "[WPA-PSK-TKIP]" gives
		// a WPA block with TKIP.
		assertTrue(children(0).containsAll(Arrays.asList("\tRSN:\t * Version: 1", "\t\t * Group cipher: CCMP",
				"\t\t * Pairwise ciphers: CCMP TKIP", "\t\t * Authentication suites: PSK")));
		assertTrue(children(1).containsAll(Arrays.asList("\tWPA:\t * Version: 1", "\t\t * Pairwise ciphers: TKIP")));

		// without the permission it is asked for and counted, and the cached results still show
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// permissionState is static, so the test compares it with its value just before this pull
		// rather than with a fixed number.
		int asked = ScanActivity.permissionState;
		pull();
		waitScan(activity);
		assertEquals(asked + 1, ScanActivity.permissionState);
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		assertEquals(activity.getString(R.string.permission_location), ShadowToast.getTextOfLatestToast());
		// The denied scan still lists the two cached networks.
		assertEquals(2, groups());
	}

	@Test
	public void scansWithoutThePermissionLeaveTheShellTabLaidOutAndWorking() throws Exception {
		// the failed su start left the shell at sh, and the location permission is not granted
		assertEquals("sh", activity.shell);
		// statusText opens tab 3; the stop button starts a scan there, twice, without the location
		// permission.
		activity.findViewById(R.id.statusText).performClick();
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.stopButton).performClick();
			waitScan(activity);
		}
		// toggle_button opens tab 0; a height above zero on the prompt's parent shows the shell
		// row was laid out.
		activity.findViewById(R.id.toggle_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((View) activity.findViewById(R.id.prefix_view).getParent()).getHeight() > 0);
		((EditText) activity.findViewById(R.id.input_field)).setText("wlan0 scan");
		activity.findViewById(R.id.enter_button).performClick();
		ListView output = activity.shellTab.outputList;
		// Output row 0 echoes the command, and row 1 is the first line of the scan text.
		waitFor(() -> output.getCount() > 1 && output.getItemAtPosition(1).toString().equals("BSS 00:11:22:33:44:55(on wlan0)"));
	}

	// a screen tall enough to show every row: the list's smooth scroll to a row it cannot bring
	// to the wanted offset would poll frame after frame, and idle() would never end
	@Test
	@Config(qualifiers = "h1200dp")
	public void listExpandsSearchesWithWrapAndCopiesAnItem() throws Exception {
		// The first click expands every group and the second collapses every group.
		View toggle = activity.findViewById(R.id.toggleButton);
		toggle.performClick();
		assertTrue(list.listView.isGroupExpanded(0) && list.listView.isGroupExpanded(1));
		toggle.performClick();
		assertFalse(list.listView.isGroupExpanded(0) || list.listView.isGroupExpanded(1));

		EditText field = activity.findViewById(R.id.searchField);
		// The search ignores case: "ssid:" finds the "\tSSID: Six" line of group 0, and the next
		// search finds group 1.
		field.setText("ssid:");
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals(0, list.selectedGroup);
		assertEquals("\tSSID: Six", list.getChildValue(0, list.selectedChild, null));
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals(1, list.selectedGroup);
		// Enter searches again and wraps to the top
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(0, list.selectedGroup);
		field.setText("nowhere");
		activity.findViewById(R.id.searchButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("nowhere not found"));
		// the history popup puts an earlier search back, the title popup sets the title
		activity.findViewById(R.id.historyButton).performClick();
		pickPopup("ssid:");
		assertEquals("ssid:", field.getText().toString());
		activity.findViewById(R.id.titleView).performClick();
		pickPopup("# text");
		assertEquals("# text", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());

		// a long press copies the line (trimmed) and shows it
		int flat = list.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4));
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, flat, list.listView.getItemIdAtPosition(flat));
		assertEquals("SSID: Six", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		// The same trimmed text goes as the info extra of the activity started to show it.
		assertEquals("SSID: Six", shadowOf(activity).getNextStartedActivity().getStringExtra("info"));
	}

	@Test
	public void drawerSavesSharesAndLoadsAScan() throws Exception {
		// On tab 1 the drawer rows used here are 1 to load, 2 to save and 3 to share the scan.
		ListView drawer = activity.resultList;
		File saved = new File(activity.getFilesDir(), "saved.txt");
		pick(drawer, 2);
		answerDialog(saved.getPath());
		// Saving writes the iw text exactly as it was read.
		assertEquals(SCAN, new String(Files.readAllBytes(saved.toPath())));
		pick(drawer, 3);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Sharing sends the saved scan as a content URI.
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// Parsing an empty text clears the list, so only the load that follows can refill it.
		list.parseScanResults("", false, false, false);
		assertEquals(0, groups());
		pick(drawer, 1);
		answerDialog(saved.getPath());
		assertListed();
	}

	@Test
	public void optionRowsRepeatSwitchTheShellAndOfferTheFullVersion() throws Exception {
		ListView drawer = activity.resultList;
		TextView title = activity.findViewById(R.id.titleView);
		// granted, so that the repeated sh scans don't ask again while the first request is open:
		// its immediate empty answer would force tab 1, whose empty list scans at once
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Row 4 is a repeat interval; its background marks it chosen, and row 5 stays plain.
		pick(drawer, 4);
		assertNotNull(drawer.getAdapter().getView(4, null, drawer).getBackground());
		assertNull(drawer.getAdapter().getView(5, null, drawer).getBackground());
		waitScan(activity);
		// the finished scan schedules the next one a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(activity.getString(R.string.scanning), title.getText().toString());
		waitScan(activity);
		// choosing the same interval again stops the repeat
		pick(drawer, 4);
		// Three seconds pass and no new scan begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(activity.getString(R.string.app_name), title.getText().toString());
		assertNull(drawer.getAdapter().getView(4, null, drawer).getBackground());

		String shell = activity.shell;
		// Row 7 switches the shell; it is highlighted exactly when the new shell is sh.
		pick(drawer, 7);
		assertFalse(shell.equals(activity.shell));
		assertEquals(activity.shell.equals("sh"), drawer.getAdapter().getView(7, null, drawer).getBackground() != null);

		// without a licence the last row buys the full version; the purchase ends unpaid
		assertEquals(10, drawer.getCount());
		assertEquals(activity.getString(R.string.item_13_full_version), ((TextView) pick(drawer, 9)).getText().toString());
		assertEquals(activity.getString(R.string.error_not_licensed), ShadowToast.getTextOfLatestToast());
		assertNull(activity.license);

		// Row 0 starts the about screen with about_text as its info extra.
		pick(drawer, 0);
		assertEquals(activity.getText(R.string.about_text), shadowOf(activity).getNextStartedActivity().getCharSequenceExtra("info"));
		// app settings open once the location permission was turned down
		int asked = ScanActivity.permissionState;
		// permissionState is static and shared, so the value 2 is set only around the click and
		// restored right after it.
		ScanActivity.permissionState = 2;
		pick(drawer, 8);
		ScanActivity.permissionState = asked;
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void shellTabRunsCommandsOffersPrefixesAndSuggestionsAndSavesClearsAndCopiesLines() throws Exception {
		activity.findViewById(R.id.toggle_button).performClick();
		assertEquals(0, activity.tabIndex);
		ScanPanel shell = activity.shellTab;
		TextView prompt = activity.findViewById(R.id.prefix_view);
		EditText input = activity.findViewById(R.id.input_field);
		// The prompt opens a popup of prefixes; with "# iw" chosen, the input is run as iw's
		// arguments.
		prompt.performClick();
		pickPopup("# iw");
		assertEquals("# iw", prompt.getText().toString());
		input.setText("wlan0 scan");
		activity.findViewById(R.id.enter_button).performClick();
		// Waits until the last line is SCAN's WMM line, so every output line has arrived.
		waitFor(() -> shell.lines.size() > 5 && shell.lines.get(shell.lines.size() - 1).toString().equals("\tWMM:\t * Parameter version: 1"));
		assertEquals("# iw wlan0 scan", shell.lines.get(0).toString());
		// Joining the lines after the echo with newlines and adding a final newline gives back
		// SCAN exactly.
		assertEquals(SCAN, String.join("\n", shell.lines.subList(1, shell.lines.size())) + "\n");

		input.setText("");
		// With the input empty, the suggestion popup's chosen entry fills the field.
		activity.findViewById(R.id.suggestion_button).performClick();
		pickPopup("wlan0 scan");
		assertEquals("wlan0 scan", input.getText().toString());

		// maskhw 1 turns on masking of the last three octets, and maskhw 0 turns it off; Enter and
		// the enter button both submit the line.
		input.setText("maskhw 1");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("ec:43:f6:00:00:00", activity.maskMac("ec:43:f6:12:34:56"));
		input.setText("maskhw 0");
		activity.findViewById(R.id.enter_button).performClick();
		assertEquals("ec:43:f6:12:34:56", activity.maskMac("ec:43:f6:12:34:56"));

		// Position 5 is "\tSSID: Five": row 0 is the command, and rows 1 to 5 are SCAN's first
		// five lines; unlike the list's copy, this one keeps the tab.
		shell.outputList.getOnItemLongClickListener().onItemLongClick(shell.outputList, null, 5, 5);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("\tSSID: Five", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("\tSSID: Five", shadowOf(activity).getNextStartedActivity().getStringExtra("info"));

		File log = new File(activity.getFilesDir(), "shell.txt");
		// On tab 0 drawer row 1 saves the log and row 0 clears it.
		pick(activity.resultList, 1);
		answerDialog(log.getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("# iw wlan0 scan\nBSS 00:11:22:33:44:55"));
		pick(activity.resultList, 0);
		assertEquals(0, shell.lines.size());
	}

	@Test
	public void graphTabRescansZoomsOnDragsAndSwitchesItsDisplay() throws Exception {
		// statusText moves to tab 3, the graph, where the stop button scans the rewritten text
		// with Five renamed Other.
		activity.findViewById(R.id.statusText).performClick();
		assertEquals(3, activity.tabIndex);
		activity.shell = "no-such-su";
		Files.write(new File(System.getenv("IW_SCAN_FILE")).toPath(), SCAN.replace("Five", "Other").getBytes());
		activity.findViewById(R.id.stopButton).performClick();
		waitScan(activity);
		ScanWiFi graph = activity.graphTab.scanView;
		assertTrue(graphTexts().containsAll(Arrays.asList("Six", "Other")));

		int top = graph.frequencyRange.top;
		// A 200 px downward drag on the graph container raises frequencyRange.top by exactly 5
		// from wherever it was.
		drag(activity.findViewById(R.id.scanContainer), 200, 100, 200, 300);
		assertEquals(top + 5, graph.frequencyRange.top);
		// On this tab toggleButton turns showSignals on.
		activity.findViewById(R.id.toggleButton).performClick();
		assertTrue(activity.showSignals);

		// switch list: details off hides the address lines
		ListView drawer = activity.resultList;
		// In the switch list, row 3 turns showWifiDetails off, and the addresses leave the graph.
		pick(drawer, 3);
		assertFalse(activity.showWifiDetails);
		assertFalse(graphTexts().contains("ec:43:f6:00:00:01"));
		// names list: hiding one network leaves the other drawn, row 0 goes back
		pick(drawer, 0);
		// Row 0 opens the names list, whose row 1 is the first network's address.
		assertEquals("ec:43:f6:00:00:01", drawer.getItemAtPosition(1));
		pick(drawer, 1);
		// A background marks that network as hidden, so Six is no longer drawn while Other still
		// is.
		assertNotNull(drawer.getAdapter().getView(1, null, drawer).getBackground());
		List<String> texts = graphTexts();
		assertTrue(texts.contains("Other") && !texts.contains("Six"));
		pick(drawer, 0);
		assertEquals(activity.getString(R.string.item_1_names), drawer.getItemAtPosition(0));
	}
}
