package com.fenmenix.iwscan;

import java.util.HashMap;

/**
 * A map from string keys to display values for one cell: name, addr, info, bandw and signal.
 */
final class ScanEntry extends HashMap {
    private CellInfoReporter owner;
    ScanEntry(CellInfoReporter reporter, CellRecord resultRecord, StringBuffer description) {
        super();
        owner = reporter;
        // When valid is set, cid is used as the identifier. Otherwise baseStationId is used.
        // The same choice is made for both name and addr, so the two always agree.
        put("name", CellInfoMonitor.networkTypeName(resultRecord.networkType) + " " + 
                    CellInfoMonitor.formatCellValue(resultRecord.networkType,                                                                            
                                                    resultRecord.valid ? resultRecord.cid : resultRecord.baseStationId));
        put("addr", resultRecord.valid ? String.valueOf(resultRecord.cid) : String.valueOf(resultRecord.baseStationId));
        put("info", description.toString());
        // bandw is fixed at 1 for every cellular entry.
        put("bandw", Integer.valueOf(1));
        // Only negative readings are kept as the signal. Zero and positive values are stored as 0.
        put("signal", Integer.valueOf((resultRecord.dbm < 0) ? resultRecord.dbm : 0));
    }
}
