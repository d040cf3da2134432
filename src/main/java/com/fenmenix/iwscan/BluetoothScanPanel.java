/*
 * Drives the Bluetooth tab. It gets the default adapter, switches it on or starts classic
 * discovery, and hears discovery, state and device-found broadcasts through a
 * BluetoothEventReceiver. Each start of discovery also launches an LE scan, and LeScanForwarder
 * posts its results back to the UI thread. Classic and LE results both reach reportDevice, which
 * wraps them in a DeviceInfoMap for the ScanBluetooth view. The scan and toggle buttons are shared
 * with other panels, so setActive rebinds them, and release unregisters the receiver, stops the LE
 * scan and switches off an adapter this panel enabled.
 */
package com.fenmenix.iwscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public final class BluetoothScanPanel implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Package-visible because the option adapter, the click listener and LeScanForwarder reach the
     * activity's flags and UI thread through it.
     */
    ScanActivity activity = null;
    ScanBluetooth bluetooth = null;
    /**
     * Stays null until startScan runs, and stays null after it on a device without Bluetooth, so
     * later activations call startScan again.
     */
    private BluetoothAdapter adapter = null;
    // set when the adapter was switched on here, so release() switches it off again
    private boolean enabledByUs = false;
    /**
     * The same callback object must be handed to stopLeScan, so it is kept when discovery finishes
     * or on release.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = null;
    private BroadcastReceiver receiver = null;
    private TextView scanButton = null;
    private TextView toggleButton = null;
    private TextView statusView = null;
    private boolean firstRun = true;
    /**
     * Y position of the touch-down or of the last drag that scrolled; onTouch measures each drag
     * from here.
     */
    private float lastTouchY;

    public BluetoothScanPanel(ScanActivity activity) {
        this.activity = activity;
        // firstRun holds when the stored app version is older than the current one, so the first
        // activation after an update refreshes tab 1.
        firstRun = this.activity.appVersionBefore(this.activity.getString(R.string.version));
        this.scanButton = this.activity.findViewById(R.id.scanButton);
        this.scanButton.setOnClickListener(this);
        this.toggleButton = this.activity.findViewById(R.id.toggle2Button);
        this.toggleButton.setOnClickListener(this);
        this.statusView = this.activity.findViewById(R.id.status3View);
        this.statusView.setOnClickListener(this.activity);
        this.bluetooth = this.activity.findViewById(R.id.bluetoothView);
        this.bluetooth.setOnTouchListener(this);
        // The receiver stays registered for the panel's whole life, not just while it is active.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        this.receiver = new BluetoothEventReceiver(this);
        this.activity.registerReceiver(this.receiver, filter);
    }

    /**
     * Reached both from ACTION_FOUND broadcasts and, through DeviceFoundRunnable, from LE results,
     * so both kinds arrive in the same map layout.
     */
    void reportDevice(BluetoothDevice device, int rssi) {
        this.bluetooth.updateDevices(new DeviceInfoMap(this, device, rssi), 0);
    }

    private void startScan() {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (this.adapter == null)
            return;
        try {
            // Below API 23 discovery goes ahead without asking the location tracker; from 23 on, a
            // missing permission only brings up a hint.
            if (ScanActivity.sdkInt < 23 || this.activity.getLocationTracker().hasPermissions()) {
                // If the adapter is off, enable() is called and its result stored. Discovery then
                // waits for STATE_ON in handleIntent. If the adapter is already on,
                // short-circuiting leaves enabledByUs untouched and discovery starts unless one is
                // running. If enable() returns false, neither branch does anything.
                if (!this.adapter.isEnabled()
                        && (this.enabledByUs = this.adapter.enable())) {
                    this.activity.setTitle(this.activity
                            .getString(R.string.status_waiting));
                } else if (this.adapter.isEnabled() && !this.adapter.isDiscovering())
                    this.adapter.startDiscovery();
            } else {
                this.activity.showMessage(null,
                        R.string.info_wifi_location_needed, new Object[0]);
            }
        } catch (Exception e) {
            // Exceptions from the adapter calls are shown as a message rather than reaching the
            // click or activation handler.
            this.activity.showMessage(e.getMessage(), 0, new Object[0]);
        }
    }

    public final View getPanelView() {
        return this.activity.findViewById(R.id.bluetoothContainer);
    }

    /**
     * force triggers a tab 2 refresh; every activation rebinds both shared buttons to this panel,
     * since other panels reuse them.
     */
    public final void setActive(boolean active, boolean force) {
        this.statusView.setActivated(active);
        if (active && this.firstRun) {
            this.activity.refreshTab(1);
            this.firstRun = false;
        }
        if (active && force)
            this.activity.refreshTab(2);
        // Only an activation with no adapter yet starts a scan; later ones rely on the scan
        // button.
        if (active && this.adapter == null)
            startScan();
        if (active)
            this.scanButton.setOnClickListener(this);
        if (active)
            this.toggleButton.setOnClickListener(this);
        if (active)
            this.scanButton.setText(R.string.bluetooth_scanStart);
        if (active)
            this.toggleButton.setText(R.string.bluetooth_toggle);
    }

    /**
     * The actions are distinct, so at most one branch matches a broadcast, and the result is true
     * in every case.
     */
    public final boolean handleIntent(Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            // The LE scan runs alongside each classic discovery round from API 21 on. A new
            // forwarder replaces the stored callback, and failures are ignored so classic results
            // still arrive.
            if (ScanActivity.sdkInt >= 21)
                try {
                    this.adapter.startLeScan(this.leScanCallback = new LeScanForwarder(
                            this));
                } catch (Exception e) {
                }
            this.activity.setTitle(this.activity
                    .getString(R.string.status_active));
        }
        if (intent.getAction()
                .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            // Stopping is tried from API 18, and failures are ignored here as they are at start.
            if (ScanActivity.sdkInt >= 18)
                try {
                    this.adapter.stopLeScan(this.leScanCallback);
                } catch (Exception e) {
                }
            this.activity.setTitle(this.activity.getString(R.string.app_name));
            // The view receives null once a discovery round ends, after that round's found
            // devices.
            this.bluetooth.updateDevices(null, 0);
        }
        // This finishes the path begun in startScan: once enable() brings the adapter to STATE_ON,
        // discovery starts here. The null check covers a state broadcast that arrives before
        // startScan has run.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON
                && this.adapter != null)
            this.adapter.startDiscovery();
        // RSSI comes from the short extra and defaults to 0 when the extra is absent.
        if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND))
            reportDevice((BluetoothDevice) intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), intent
                    .getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0));
        return true;
    }

    /**
     * Label order sets the positions that BluetoothOptionAdapter and BluetoothOptionClickListener
     * test, so reordering the labels needs the same change in both.
     */
    public final boolean setupOptions(ListView optList) {
        String[] list = new String[] { this.activity.getString(R.string.view),
                this.activity.getString(R.string.contour_set_medium),
                this.activity.getString(R.string.contour_set_coarse),
                this.activity.getString(R.string.contour_set_fine),
                this.activity.getString(R.string.columns),
                this.activity.getString(R.string.gradient),
                this.activity.getString(R.string.minor_lines),
                this.activity.getString(R.string.mono),
                this.activity.getString(R.string.hide_panels) };
        optList.setAdapter(new BluetoothOptionAdapter(this, activity,
                R.layout.option_list_item, list));
        optList.setOnItemClickListener(new BluetoothOptionClickListener(this,
                optList));
        return true;
    }

    public final void release() {
        if (this.receiver != null)
            this.activity.unregisterReceiver(this.receiver);
        // The field is cleared after unregistering, so a second release skips unregisterReceiver.
        if (this.receiver != null)
            this.receiver = null;
        // With the receiver gone, the end of discovery no longer stops the BLE scan, so it is
        // stopped here.
        if (this.leScanCallback != null)
            try {
                this.adapter.stopLeScan(this.leScanCallback);
            } catch (Exception e) {
            }
        // Only an adapter this panel switched on is switched off; one that was already on stays
        // on.
        if (this.enabledByUs)
            this.adapter.disable();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanButton:
                // Each press fetches the default adapter again and retries enabling it or starting
                // discovery.
                startScan();
                break;
            case R.id.toggle2Button:
                // Only the shared flag flips; nothing in this method redraws the view.
                this.activity.showSignals = !this.activity.showSignals;
                break;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            this.lastTouchY = event.getY();
        // a vertical drag of more than 100 px scrolls the view by one step
        if (event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(this.lastTouchY - event.getY()) > 100.0F) {
            // Example: touch-down at y=400 and a move to 280 is a 120 px upward drag, giving
            // scrollRange(-5). lastTouchY becomes 280, so the next step needs another 100 px.
            this.bluetooth
                    .scrollRange(this.lastTouchY > event.getY() ? -5 : 5);
            this.lastTouchY = event.getY();
        }
        // Returning true consumes every touch event on the view.
        return true;
    }
}
