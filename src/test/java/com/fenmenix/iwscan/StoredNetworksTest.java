package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoredNetworksTest {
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
		for (long end = System.currentTimeMillis() + 20000; stored.getAdapter() == old; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return stored.getAdapter();
	}

	String ssid(int position) {
		return ((TextView) ((ViewGroup) stored.getAdapter().getView(position, null, stored)).getChildAt(1)).getText().toString();
	}

	void confirm(int row) {
		menu.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean highlighted(int row) {
		return menu.getAdapter().getView(row, null, menu).getBackground() != null;
	}

	@Test
	public void newDatabaseListsItsExampleRowOnTab2() throws Exception {
		start();
		assertNull(stored.getAdapter());
		activity.findViewById(R.id.status2View).performClick();
		assertEquals(2, activity.tabIndex);
		assertTrue(activity.findViewById(R.id.status2View).isActivated());
		ListAdapter rows = waitList(null);
		assertEquals(1, rows.getCount());
		assertEquals("EXAMPLE", ssid(0));
		// the drawer holds this tab's menu: scans are stored by default, the location is not
		assertEquals(activity.getString(R.string.stored_delete), menu.getAdapter().getItem(0));
		assertTrue(highlighted(2));
		assertFalse(highlighted(3));
		menu.performItemClick(null, 2, 2);
		assertFalse(activity.storageEnabled);
		assertFalse(highlighted(2));
	}

	@Test
	public void deletesTheSelectedRowThenAllRowsAfterConfirmation() throws Exception {
		start();
		activity.getWifiScanner().saveNetwork("00:11:22:33:44:55", "Newer", "ESS", "5180", "36", "20", "54", "-70",
				"WPA2", null, "2024.01.01, 10:00:00", "", "", "", null, "BSS 00:11:22:33:44:55(on wlan0)\n");
		activity.findViewById(R.id.status2View).performClick();
		ListAdapter rows = waitList(null);
		// newest first
		assertEquals(2, rows.getCount());
		assertEquals("Newer", ssid(0));
		assertEquals("EXAMPLE", ssid(1));

		stored.performItemClick(null, 1, rows.getItemId(1));
		assertEquals(1, activity.graphTab.selectedPosition);
		assertTrue(stored.getAdapter().getView(1, null, stored).isActivated());
		assertFalse(stored.getAdapter().getView(0, null, stored).isActivated());

		confirm(0);
		rows = waitList(rows);
		assertEquals(1, rows.getCount());
		assertEquals("Newer", ssid(0));

		confirm(1);
		rows = waitList(rows);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void storedLocationSwitchFollowsTheFixAndIsAppliedAtStart() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("stor.location", true).commit();
		start();
		LocationTracker tracker = activity.getInfoPanel();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.520008);
		fix.setLongitude(13.404954);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("52.520008", tracker.getLatitude());
		assertEquals("13.404954", tracker.getLongitude());

		activity.findViewById(R.id.status2View).performClick();
		assertTrue(highlighted(3));
		menu.performItemClick(null, 3, 3);
		assertFalse(activity.storageLocation);
		assertFalse(highlighted(3));
		assertEquals("", tracker.getLatitude());
		assertEquals("", tracker.getLongitude());

		menu.performItemClick(null, 3, 3);
		assertTrue(activity.storageLocation);
		fix.setTime(fix.getTime() + 1000);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("52.520008", tracker.getLatitude());
	}
}
