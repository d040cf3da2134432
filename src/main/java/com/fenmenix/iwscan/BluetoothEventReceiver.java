/*
 * Hands every broadcast that BluetoothScanPanel registered it for straight to that panel's
 * handleIntent, which decides by action what to do.
 */
package com.fenmenix.iwscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothEventReceiver extends BroadcastReceiver {

    private BluetoothScanPanel panel = null;

    BluetoothEventReceiver(BluetoothScanPanel holderPanel) {
        this.panel = holderPanel;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.panel.handleIntent(intent);
    }

}
