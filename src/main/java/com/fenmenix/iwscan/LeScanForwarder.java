/*
 * Receives LE scan results and posts each one to the UI thread as a DeviceFoundRunnable, so
 * reportDevice and the view update run there.
 */
package com.fenmenix.iwscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanForwarder implements BluetoothAdapter.LeScanCallback {

    BluetoothScanPanel panel = null;

    LeScanForwarder(BluetoothScanPanel holderPanel) {
        this.panel = holderPanel;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] data) {
        this.panel.activity.runOnUiThread(new DeviceFoundRunnable(this, device,
                rssi));
    }

}
