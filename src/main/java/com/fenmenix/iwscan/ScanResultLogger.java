package com.fenmenix.iwscan;

import java.util.ArrayList;
import java.util.Date;

/**
 * Appends one CSV row per reported cell to the service's log buffer, with the columns of the
 * header that CellService.onStartCommand writes; unavailable values are left empty.
 */
final class ScanResultLogger implements ResultCallback {
    private CellService service;
    ScanResultLogger(CellService cellService) {
        service = cellService;
    }

    /**
     * An unavailable value becomes an empty field between the semicolons.
     */
    private static String value(int v) {
        return v == Integer.MAX_VALUE ? "" : Integer.toString(v);
    }

    @Override
    public final void onResults(ArrayList results, int numberOfResults) {
        // A null list, meaning out of service, writes no rows, but the buffer size is still
        // checked.
        for (int i = 0; results != null && i < numberOfResults; i++) {
            CellRecord record = (CellRecord)results.get(i);
            // Fourteen fields. For CDMA the fourth field formats the base station id instead of
            // the cid. MCC/MNC is zero-padded, e.g. 262 and 7 give "262 07".
            service.logBuffer.append(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s\n",
                    service.timestampFormat.format(new Date()),
                    CellInfoMonitor.networkTypeName(record.networkType),
                    value(record.cid),
                    CellInfoMonitor.formatCellValue(record.networkType, record.valid ? record.cid : record.baseStationId),
                    value(record.lacOrTac),
                    record.mcc != Integer.MAX_VALUE ? String.format("%03d %02d", record.mcc, record.mnc) : "",
                    value(record.dbm), value(record.psc), value(record.privacy), value(record.pci),
                    value(record.timingAdvance), value(record.cqi), value(record.rssnr), value(record.rsrq)));
        }
        // The buffer is written out once it passes bufferSize; onDestroy writes the rest.
        if (service.logBuffer.length() > CellService.bufferSize) {
            // Written only after a whole batch, so one batch can take the buffer well past
            // bufferSize.
            service.writeLog(service.logBuffer.toString());
            service.logBuffer.setLength(0);
        }
    }
}
