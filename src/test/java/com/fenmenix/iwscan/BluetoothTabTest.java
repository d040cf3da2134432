/*
 * Robolectric tests of the Bluetooth tab. Each one starts the app with fine location granted and
 * opens tab 4 by clicking its status view. Devices arrive through ACTION_FOUND broadcasts or the
 * LE scan callback, and rounds end through ACTION_DISCOVERY_FINISHED. Results are checked by
 * reading the view's private devices field and the texts a software canvas records. Every
 * broadcast is followed by idling the main looper, so queued receivers and posted work have run
 * before anything is asserted.
 */
package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTabTest {
	ScanActivity activity;
	BluetoothAdapter adapter;

	@Before
	public void start() throws Exception {
		// The grant is made before startApp, so the activity sees the permission from its first
		// start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		adapter = BluetoothAdapter.getDefaultAdapter();
		activity = WifiTabsTest.startApp();
	}

	void showTab() {
		activity.findViewById(R.id.status3View).performClick();
		idle();
		assertEquals(4, activity.tabIndex);
	}

	/**
	 * Receivers and runnables posted to the main thread run only when the main looper is idled
	 * here.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The class is set through BluetoothClass's hidden int constructor, which is called by
	 * reflection.
	 */
	static BluetoothDevice device(String address, String name, int deviceClass) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
		return device;
	}

	void found(BluetoothDevice device, int rssi) {
		// RSSI goes in as a short, the type the EXTRA_RSSI extra of ACTION_FOUND carries.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
		idle();
	}

	void roundEnds() {
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
	}

	/** Addresses in drawing order, strongest first. */
	List<String> listed() {
		List<String> addresses = new ArrayList<>();
		// Reflection reaches the private devices field, so renaming that field breaks these tests
		// without any compile error.
		for (Object r : (List<?>) ReflectionHelpers.getField(activity.bluetoothTab.bluetooth, "devices"))
			addresses.add(((BluetoothScanResult) r).address);
		return addresses;
	}

	List<String> drawnTexts() {
		ScanBluetooth view = activity.bluetoothTab.bluetooth;
		view.layout(0, 0, 800, 1600);
		Canvas canvas = null;
		// labels rise from the bottom over the frames
		for (int i = 0; i < 30; i++) view.draw(canvas = new Canvas(Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888)));
		// Only the canvas of the last of the 30 frames is inspected; texts from earlier frames are
		// thrown away.
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	@Test
	public void discoveredDevicesAreDrawnStrongestFirstWithTheirCaptions() {
		shadowOf(adapter).setEnabled(true);
		showTab();
		// With the adapter already on, opening the tab starts discovery at once.
		assertTrue(adapter.isDiscovering());
		found(device("EC:43:F6:12:34:56", "Phone", BluetoothClass.Device.PHONE_SMART), -60);
		found(device("00:11:22:33:44:55", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH), -40);
		// Sorted by level, so -40 comes before -60. The first address was reported in upper case
		// and is kept in lower case.
		assertEquals(Arrays.asList("00:11:22:33:44:55", "ec:43:f6:12:34:56"), listed());
		List<String> texts = drawnTexts();
		// ZyXEL comes from MacVendor matching the ec:43:f6 prefix. PHONE_SMART and LE are the
		// captions for the device class and type.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phone", "ec:43:f6:12:34:56", "PHONE_SMART", "LE", "ZyXEL", "-60 dBm",
				"Watch", "WEARABLE_WRIST_WATCH", "-40 dBm", "11")));

		// a drag scrolls the level axis; the options switch the captions off
		int top = activity.bluetoothTab.bluetooth.range.top;
		WifiTabsTest.drag(activity.bluetoothTab.bluetooth, 100, 100, 100, 300);
		// A downward drag of 200 pixels moves range.top by exactly 5.
		assertEquals(top + 5, activity.bluetoothTab.bluetooth.range.top);
		ListView options = activity.resultList;
		// Row 0 of the options list switches showWifiDetails. Once it is off, the row has no
		// background, and the class caption is no longer drawn while the name still is.
		WifiTabsTest.pick(options, 0);
		assertFalse(activity.showWifiDetails);
		assertEquals(null, options.getAdapter().getView(0, null, options).getBackground());
		texts = drawnTexts();
		assertTrue(texts.contains("Phone") && !texts.contains("PHONE_SMART"));
	}

	@Test
	public void aBleResultFromTheScanThreadArrivesOnTheUiThread() throws Exception {
		shadowOf(adapter).setEnabled(true);
		showTab();
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		idle();
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
		// The LE callback is called off the main thread, the way a real scan thread would call it.
		Thread scan = new Thread(() -> callback.onLeScan(device("00:11:22:33:44:66", "Tag", BluetoothClass.Device.Major.MISC), -70, new byte[0]));
		scan.start();
		scan.join();
		// Nothing is listed yet, because the result reaches the list only through the main looper.
		assertEquals(0, listed().size());
		idle();
		assertEquals(Arrays.asList("00:11:22:33:44:66"), listed());
		// the round's end stops the BLE scan
		roundEnds();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void aDeviceNoLongerFoundAgesOutAndTheScanButtonRescans() {
		shadowOf(adapter).setEnabled(true);
		showTab();
		found(device("00:11:22:33:44:77", "Gone", BluetoothClass.Device.PHONE_SMART), -50);
		// After twelve rounds without a sighting the device is still listed but its level is no
		// longer drawn; the thirteenth round drops it.
		for (int round = 0; round < 12; round++) roundEnds();
		assertEquals(1, listed().size());
		assertFalse(drawnTexts().contains("-50 dBm"));
		roundEnds();
		assertEquals(0, listed().size());
		// the scan button starts the next discovery
		adapter.cancelDiscovery();
		activity.findViewById(R.id.scanButton).performClick();
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void anAdapterThatWasOffIsSwitchedOnAndDiscoveryStartsOnStateOn() {
		// The adapter starts off, so the tab has to switch it on itself.
		shadowOf(adapter).setEnabled(false);
		// switched on and off in the system settings before the tab was ever opened: nothing starts
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertFalse(adapter.isDiscovering());
		showTab();
		// Opening the tab enabled the adapter, but discovery waits for a STATE_ON broadcast that
		// arrives after the tab is open.
		assertTrue(adapter.isEnabled());
		assertFalse(adapter.isDiscovering());
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertTrue(adapter.isDiscovering());
		// released, it switches off only the adapter it switched on
		activity.bluetoothTab.release();
		assertFalse(adapter.isEnabled());
	}
}
