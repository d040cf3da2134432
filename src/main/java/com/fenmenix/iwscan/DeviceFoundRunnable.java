/*
 * Carries one LE scan result onto the UI thread and passes it to the owning forwarder's panel
 * through reportDevice.
 */
package com.fenmenix.iwscan;

import android.bluetooth.BluetoothDevice;

final class DeviceFoundRunnable implements Runnable {

    private LeScanForwarder owner = null;

    private final BluetoothDevice device;

    private final int rssi;

    DeviceFoundRunnable(LeScanForwarder holder, BluetoothDevice bluetoothDevice, int value) {
        this.owner = holder;
        this.device = bluetoothDevice;
        this.rssi = value;
    }

    @Override
    public final void run() {
        this.owner.panel.reportDevice(this.device, this.rssi);
    }

}
