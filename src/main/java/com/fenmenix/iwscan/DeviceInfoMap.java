/*
 * Builds the key-value record for one Bluetooth device that ScanBluetooth.updateDevices receives.
 */
package com.fenmenix.iwscan;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

final class DeviceInfoMap extends HashMap {

    private BluetoothScanPanel panel = null;

    DeviceInfoMap(BluetoothScanPanel holderPanel, BluetoothDevice device,
            int signal) {
        this.panel = holderPanel;
        // A device without a name gets "?".
        this.put("name",
                device.getName() != null ? device.getName() : "?");
        // Lowercase so that classic and LE sightings of one device give the same string.
        this.put("addr", device.getAddress().toLowerCase());
        this.put("signal", signal);
        this.put("class", ScanBluetooth
                .deviceClassName(device.getBluetoothClass()
                        .getDeviceClass()));
        this.put("type",
                ScanBluetooth.deviceTypeName(device.getType()));
        this.put("vendor", MacVendor.vendor(device.getAddress()));
        // Every Bluetooth entry stores a fixed 1 under "bandw".
        this.put("bandw", 1);
    }

}
