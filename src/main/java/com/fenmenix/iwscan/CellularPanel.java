/*
 * Drives the cellular tab. On activation it creates a CellInfoMonitor that reports through a
 * CellInfoReporter, and it rebinds the scan and toggle buttons it shares with other panels. Its
 * option list adds a tenth entry that opens a file dialog to start or stop CellService, whose
 * running state is read from CellService.instance. Vertical drags scroll the ScanCellular view,
 * and release stops the monitor.
 */
package com.fenmenix.iwscan;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CellularPanel implements View.OnClickListener, View.OnTouchListener {

    ScanActivity activity = null;
    ScanCellular cellular = null;
    private CellInfoMonitor cellScanner = null;
    private TextView scanButton = null;
    private TextView toggleButton = null;
    private TextView statusView = null;
    /**
     * A 24-hour time-of-day pattern with a fixed locale, so the device language does not change
     * it.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss",
            Locale.US);
    private boolean firstRun = true;
    private float lastTouchY;

    public CellularPanel(ScanActivity activity) {
        this.activity = activity;
        // firstRun holds when the stored app version is older than the current one, so the first
        // activation after an update refreshes tab 1.
        firstRun = this.activity.appVersionBefore(this.activity.getString(R.string.version));
        this.scanButton = this.activity.findViewById(R.id.scanButton);
        this.scanButton.setOnClickListener(this);
        this.toggleButton = this.activity.findViewById(R.id.toggle2Button);
        this.toggleButton.setOnClickListener(this);
        this.statusView = this.activity.findViewById(R.id.status4View);
        this.statusView.setOnClickListener(this.activity);
        this.cellular = this.activity.findViewById(R.id.cellularView);
        this.cellular.setOnTouchListener(this);
    }

    public final View getPanelView() {
        return this.activity.findViewById(R.id.cellularContainer);
    }

    public final void setActive(boolean active, boolean force) {
        this.statusView.setActivated(active);
        if (active && this.firstRun) {
            this.activity.refreshTab(1);
            this.firstRun = false;
        }
        if (active && force)
            this.activity.refreshTab(2);
        if (active)
            this.scanButton.setOnClickListener(this);
        if (active)
            this.toggleButton.setOnClickListener(this);
        // This panel has no scan action, so the shared scan button gets no text, and onClick
        // ignores it.
        if (active)
            this.scanButton.setText(null);
        if (active)
            this.toggleButton.setText(R.string.bluetooth_toggle);
        // The monitor is created once and kept when the panel goes inactive. If construction
        // throws, the field stays null and the next activation tries again.
        if (active && this.cellScanner == null)
            try {
                this.cellScanner = new CellInfoMonitor(this.activity,
                        new CellInfoReporter(this), false);
            } catch (Exception e) {
                this.activity.showMessage(e.getMessage(), 0, new Object[0]);
            }
    }

    /**
     * The last label depends on whether CellService.instance is set when the list is built;
     * position 9 in CellularOptionClickListener leads to setLogFile(null).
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
                this.activity.getString(R.string.hide_panels),
                this.activity.getString(CellService.instance == null ? R.string.button_start_monitor
                        : R.string.button_stop_monitor) };
        optList.setAdapter(new CellularOptionAdapter(this, activity,
                R.layout.option_list_item, list));
        optList.setOnItemClickListener(new CellularOptionClickListener(this,
                optList));
        return true;
    }

    // null asks for a file name, an empty name stops the monitor service, any other starts it
    public final boolean setLogFile(String file) {
        // The dialog is prefilled with cells.txt in the storage directory, and its tag and title
        // follow the service state as the option label does; its result is returned directly.
        if (file == null)
            return this.activity
                    .showInputDialog(this.activity.storageDir + "/cells.txt",
                            CellService.instance == null ? "startmon"
                                    : "stopmon", ".txt",
                                    CellService.instance == null ? R.string.button_start_monitor
                                            : R.string.button_stop_monitor);
        if (file != null)
            try {
                // Example: a name such as cells.txt starts CellService with that name in the
                // "file" extra, while "" stops the service.
                if (!file.isEmpty())
                    this.activity.startService(new Intent(this.activity,
                            CellService.class).putExtra("file", file));
                if (file.isEmpty())
                    this.activity.stopService(new Intent(this.activity,
                            CellService.class));
                // Tab 0 is refreshed after a start or stop. Any exception is shown as a message,
                // and true is returned either way.
                this.activity.refreshTab(0);
            } catch (Exception e) {
                this.activity.showMessage(e.getMessage(), 0, new Object[0]);
            }
        return true;
    }

    /**
     * Only the monitor is stopped; nothing here stops CellService.
     */
    public final void release() {
        if (this.cellScanner != null)
            this.cellScanner.stop();
    }

    @Override
    public final void onClick(View v) {
        // Only the toggle button is handled, so the shared scan button does nothing while this
        // panel owns it.
        switch (v.getId()) {
            case R.id.toggle2Button:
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
            // Same 100 px rule as the Bluetooth panel, but in steps of 10. Example: a drag from
            // y=200 to 320 moves down and gives scroll(10).
            this.cellular.scroll(this.lastTouchY > event.getY() ? -10 : 10);
            this.lastTouchY = event.getY();
        }
        return true;
    }

}
