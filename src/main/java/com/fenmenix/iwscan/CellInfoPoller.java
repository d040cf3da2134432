package com.fenmenix.iwscan;

import java.util.List;

/**
 * Polls the current cells; when none are reported it falls back to the legacy cell location.
 */
final class CellInfoPoller implements Runnable {
    private CellInfoMonitor monitor;
    CellInfoPoller(CellInfoMonitor cellInfoMonitor) {
        monitor = cellInfoMonitor;
    }

    @Override
    public final void run() {
        // Both a null and an empty list take the legacy path, with null as the location.
        List sites = monitor.telephony.getAllCellInfo();
        if (sites != null && !sites.isEmpty()) monitor.onCellInfoChanged(sites);
        else monitor.onCellLocationChanged(null);
    }
}
