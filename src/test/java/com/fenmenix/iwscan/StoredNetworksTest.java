/*
 * Exercises the stored-networks tab, index 2, against the scan database: its first listing,
 * deleting rows from the drawer menu, column widths and sideways scrolling, and the switch that
 * adds the location fix. A query thread fills the list, so waitList polls the main looper until
 * the list holds a new adapter object. The menu is the drawer's resultList; its rows 0 to 3 are
 * this tab's options, and a row background marks a switch that is on.
 */
package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// real text metrics, so that the stored columns have their true widths
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoredNetworksTest {
	/**
	 * Set by start; each test calls start itself, because one test must grant a permission and
	 * preset the config before the activity reads them.
	 */
	ScanActivity activity;
	ListView stored;
	ListView menu;

	void start() {
		activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		stored = activity.findViewById(R.id.storedList);
		menu = activity.findViewById(R.id.resultList);
	}

	// Waits until the query thread has handed a new adapter to the list
	ListAdapter waitList(ListAdapter old) throws InterruptedException {
		// Polls every 20 ms for at most 20 seconds, running posted main-looper work each time,
		// until the list holds an adapter other than old; passing null waits for the first
		// adapter.
		for (long end = System.currentTimeMillis() + 20000; stored.getAdapter() == old; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return stored.getAdapter();
	}

	String ssid(int position) {
		// Child 1 of a stored row is its SSID column.
		return ((TextView) ((ViewGroup) stored.getAdapter().getView(position, null, stored)).getChildAt(1)).getText().toString();
	}

	void confirm(int row) {
		// A menu row that deletes first opens a confirmation; pressing OK there carries out the
		// deletion.
		menu.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean highlighted(int row) {
		// A background on the menu row's view marks its switch as on.
		return menu.getAdapter().getView(row, null, menu).getBackground() != null;
	}

	@Test
	public void newDatabaseListsItsExampleRowOnTab2() throws Exception {
		start();
		// No query has run before tab 2 is first shown, so the list has no adapter yet.
		assertNull(stored.getAdapter());
		activity.findViewById(R.id.status2View).performClick();
		assertEquals(2, activity.tabIndex);
		assertTrue(activity.findViewById(R.id.status2View).isActivated());
		ListAdapter rows = waitList(null);
		assertEquals(1, rows.getCount());
		// A new database holds only the EXAMPLE row.
		assertEquals("EXAMPLE", ssid(0));
		// the drawer holds this tab's menu: scans are stored by default, the location is not
		assertEquals(activity.getString(R.string.stored_delete), menu.getAdapter().getItem(0));
		assertTrue(highlighted(2));
		assertFalse(highlighted(3));
		// Tapping row 2 turns scan storing off: storageEnabled clears and the row loses its
		// highlight.
		menu.performItemClick(null, 2, 2);
		assertFalse(activity.storageEnabled);
		assertFalse(highlighted(2));
	}

	@Test
	public void deletesTheSelectedRowThenAllRowsAfterConfirmation() throws Exception {
		start();
		// A second network is saved before the tab opens, so the first listing already holds two
		// rows.
		activity.getScanDatabase().saveNetwork("00:11:22:33:44:55", "Newer", "ESS", "5180", "36", "20", "54", "-70",
				"WPA2", null, "2024.01.01, 10:00:00", "", "", "", null, "BSS 00:11:22:33:44:55(on wlan0)\n");
		activity.findViewById(R.id.status2View).performClick();
		ListAdapter rows = waitList(null);
		// newest first
		assertEquals(2, rows.getCount());
		assertEquals("Newer", ssid(0));
		assertEquals("EXAMPLE", ssid(1));

		// Clicking a stored row selects it: selectedPosition becomes 1 and only that row's view is
		// activated.
		stored.performItemClick(null, 1, rows.getItemId(1));
		assertEquals(1, activity.storedTab.selectedPosition);
		assertTrue(stored.getAdapter().getView(1, null, stored).isActivated());
		assertFalse(stored.getAdapter().getView(0, null, stored).isActivated());

		// Menu row 0 deletes the selected row, EXAMPLE, leaving Newer; the list then gets a new
		// adapter, which waitList(rows) waits for.
		confirm(0);
		rows = waitList(rows);
		assertEquals(1, rows.getCount());
		assertEquals("Newer", ssid(0));

		// Menu row 1 deletes every remaining row.
		confirm(1);
		rows = waitList(rows);
		assertEquals(0, rows.getCount());
	}

	// A slow drag across view at height y: it ends still, so a scroll view doesn't fling, and the
	// frames drawn after it let an edge stretch settle
	static void slide(View view, float x0, float x1, float y) {
		// Ten moves 200 ms apart, then the up 200 ms after the last move at the same point, so the
		// drag's speed at release is about zero.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x1, y, 0));
		View root = view.getRootView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty steps of 100 ms, two seconds in all, each followed by a full window draw so
		// scroll and stretch animations run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(new Canvas(frame));
		}
	}

	int windowX(View view) {
		int[] at = new int[2];
		// at[0] is the left edge in window pixels, so it changes as an ancestor scrolls sideways.
		view.getLocationInWindow(at);
		return at[0];
	}

	@Test
	public void rowsStayOneLineHighAndScrollSideways() throws Exception {
		start();
		// Two networks with a location, one with a long name and a channel pair, check that even
		// the widest cells stay on one line.
		activity.getScanDatabase().saveNetwork("12:34:56:78:9a:bc", "OldWEP", "ESS", "2437", "6", "22", "54", "-70", "WEP", null,
				"2024.01.01, 10:00:00", "52.520008", "13.404954", "", null, "BSS 12:34:56:78:9a:bc(on wlan0)\n");
		activity.getScanDatabase().saveNetwork("00:11:22:33:44:55", "A longer network name", "ESS", "5180", "36,40", "160", "1300",
				"-45", "WPA2", "WPS", "2024.01.02, 11:00:00", "52.520008", "13.404954", "", null, "BSS 00:11:22:33:44:55(on wlan0)\n");
		View pager = activity.findViewById(R.id.mainPager);
		int width = pager.getWidth();
		activity.findViewById(R.id.statusView).performClick();
		// A slow drag from near the right edge to the left moves the pager from tab 1 to tab 2.
		slide(pager, width - 20, 20, 200);
		assertEquals(2, activity.tabIndex);
		waitList(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Three row views: the two saved networks and the example row.
		assertEquals(3, stored.getChildCount());
		// Cells 0 to 14 of every row must each take exactly one text line.
		for (int row = 0; row < 3; row++)
			for (int cell = 0; cell < 15; cell++)
				assertEquals(1, ((TextView) ((ViewGroup) stored.getChildAt(row)).getChildAt(cell)).getLineCount());
		// the location columns lie past the screen's edge until a sideways drag brings them in
		View latitude = ((ViewGroup) stored.getChildAt(0)).getChildAt(13);
		assertTrue(windowX(latitude) > width);
		// Repeats the slide up to ten times until latitude lies in the left half; the stored list
		// takes these drags, so the tab stays 2.
		for (int i = 0; i < 10 && windowX(latitude) > width / 2; i++) slide(pager, width - 20, 20, 200);
		assertEquals(2, activity.tabIndex);
		assertTrue(windowX(latitude) >= 0 && windowX(latitude) < width / 2);
	}

	@Test
	public void storedLocationSwitchFollowsTheFixAndIsAppliedAtStart() throws Exception {
		// The permission and the stored location switch are set before start, so the activity
		// reads them at start and tracks location at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("stor.location", true).commit();
		start();
		LocationTracker tracker = activity.getLocationTracker();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.520008);
		fix.setLongitude(13.404954);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		// The fix reaches the tracker through the location manager once the main looper runs.
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("52.520008", tracker.getLatitude());
		assertEquals("13.404954", tracker.getLongitude());

		activity.findViewById(R.id.status2View).performClick();
		assertTrue(highlighted(3));
		// Row 3 turns the location off, and the tracker then reports both coordinates as empty
		// strings.
		menu.performItemClick(null, 3, 3);
		assertFalse(activity.storageLocation);
		assertFalse(highlighted(3));
		assertEquals("", tracker.getLatitude());
		assertEquals("", tracker.getLongitude());

		// Turning it on again lets a fix reach the tracker again; the same coordinates are resent
		// with a time 1000 ms later.
		menu.performItemClick(null, 3, 3);
		assertTrue(activity.storageLocation);
		fix.setTime(fix.getTime() + 1000);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("52.520008", tracker.getLatitude());
	}
}
