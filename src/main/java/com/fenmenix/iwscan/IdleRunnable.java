package com.fenmenix.iwscan;

/**
 * A task that does nothing when run.
 */
final class IdleRunnable implements Runnable {
    private CellInfoMonitor monitor;
    IdleRunnable(CellInfoMonitor cellInfoMonitor) {
        monitor = cellInfoMonitor;
    }

    @Override
    public final void run() {
    }
}
