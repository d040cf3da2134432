package com.fenmenix.iwscan;

/**
 * One cell as the monitor keeps it; Integer.MAX_VALUE in a field means the value is not available.
 * valid is cleared for CDMA cells, which are known by their base station id.
 */
final class CellRecord {
    /**
     * valid is part of equals, so a CDMA record never equals a non-CDMA record, even with the same
     * ids.
     */
    public boolean valid = true;
    /** dBm */
    public int dbm = Integer.MAX_VALUE;
    /** network type */
    public int networkType = Integer.MAX_VALUE;
    /** CID */
    public int cid = Integer.MAX_VALUE;
    /** LAC or TAC */
    public int lacOrTac = Integer.MAX_VALUE;
    /** MCC */
    public int mcc = Integer.MAX_VALUE;
    /** MNC */
    public int mnc = Integer.MAX_VALUE;
    /** ARFCN */
    public int privacy = Integer.MAX_VALUE;
    /** BSIC */
    public int bsic = Integer.MAX_VALUE;
    /** PSC */
    public int psc = Integer.MAX_VALUE;
    /** base station id */
    public int baseStationId = Integer.MAX_VALUE;
    /** NID */
    public int nid = Integer.MAX_VALUE;
    /** SID */
    public int sid = Integer.MAX_VALUE;
    /** EcIo */
    public int cdmaEcio = Integer.MAX_VALUE;
    /** EcIo */
    public int evdoEcio = Integer.MAX_VALUE;
    /** SNR */
    public int evdoSnr = Integer.MAX_VALUE;
    /** band table: 2 GSM, 3 UMTS, 4 LTE */
    public int bandTable = Integer.MAX_VALUE;
    /** CQI */
    public int cqi = Integer.MAX_VALUE;
    /** RSRP */
    public int rsrp = Integer.MAX_VALUE;
    /** RSRQ */
    public int rsrq = Integer.MAX_VALUE;
    /** RSSNR */
    public int rssnr = Integer.MAX_VALUE;
    /** PCI */
    public int pci = Integer.MAX_VALUE;
    /** TA */
    public int timingAdvance = Integer.MAX_VALUE;
    /** Merged sightings that carried a network type */
    public int networkTypeHits = 0;
    /** Merged sightings that carried a cell id */
    public int cidHits = 0;
    /** Merged sightings that carried an MNC */
    public int mncHits = 0;

    /**
     * Every field starts as unavailable and every counter at zero, so merge fills in only what a
     * sighting reports.
     */
    CellRecord() {
    }

    /** The values in the order saveCells writes them. */
    CellRecord(int[] saved) {
        // saved needs at least eight entries. saved[3] is mnc and saved[4] is mcc, the reverse of
        // the field order. Fields not saved, such as dbm, stay unavailable.
        networkType = saved[0];
        cid = saved[1];
        lacOrTac = saved[2];
        mnc = saved[3];
        mcc = saved[4];
        networkTypeHits = saved[5];
        cidHits = saved[6];
        mncHits = saved[7];
    }

    /** The same cell: the same cid and LAC/TAC, or the same base station id. */
    @Override
    public final boolean equals(Object o) {
        // All four must match: valid, cid, LAC/TAC and base station id. An unavailable value
        // matches only another unavailable one.
        if (!(o instanceof CellRecord)) return false;
        CellRecord other = (CellRecord)o;
        return valid == other.valid && cid == other.cid && lacOrTac == other.lacOrTac && baseStationId == other.baseStationId;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since equal records share all three fields. A CDMA record with
        // cid and LAC/TAC unavailable hashes to its base station id, because MAX_VALUE ^ MAX_VALUE
        // is 0.
        return cid ^ lacOrTac ^ baseStationId;
    }

    /** Takes the other record's available values and counts the sighting. */
    final CellRecord merge(CellRecord other) {
        // Later sightings overwrite, but an unavailable value never erases a known one.
        if (other.dbm != Integer.MAX_VALUE) dbm = other.dbm;
        if (other.networkType != Integer.MAX_VALUE) networkType = other.networkType;
        // Merging can change cid, LAC/TAC and base station id, and so the hash. A record used as a
        // set element or map key must come out before it is merged.
        if (other.cid != Integer.MAX_VALUE) cid = other.cid;
        if (other.lacOrTac != Integer.MAX_VALUE) lacOrTac = other.lacOrTac;
        if (other.mcc != Integer.MAX_VALUE) mcc = other.mcc;
        if (other.mnc != Integer.MAX_VALUE) mnc = other.mnc;
        if (other.privacy != Integer.MAX_VALUE) privacy = other.privacy;
        if (other.bsic != Integer.MAX_VALUE) bsic = other.bsic;
        if (other.psc != Integer.MAX_VALUE) psc = other.psc;
        if (other.baseStationId != Integer.MAX_VALUE) baseStationId = other.baseStationId;
        if (other.nid != Integer.MAX_VALUE) nid = other.nid;
        if (other.sid != Integer.MAX_VALUE) sid = other.sid;
        if (other.cdmaEcio != Integer.MAX_VALUE) cdmaEcio = other.cdmaEcio;
        if (other.evdoEcio != Integer.MAX_VALUE) evdoEcio = other.evdoEcio;
        if (other.evdoSnr != Integer.MAX_VALUE) evdoSnr = other.evdoSnr;
        if (other.bandTable != Integer.MAX_VALUE) bandTable = other.bandTable;
        if (other.cqi != Integer.MAX_VALUE) cqi = other.cqi;
        if (other.rsrp != Integer.MAX_VALUE) rsrp = other.rsrp;
        if (other.rsrq != Integer.MAX_VALUE) rsrq = other.rsrq;
        if (other.rssnr != Integer.MAX_VALUE) rssnr = other.rssnr;
        if (other.pci != Integer.MAX_VALUE) pci = other.pci;
        if (other.timingAdvance != Integer.MAX_VALUE) timingAdvance = other.timingAdvance;
        // The counters count sightings that carry a value, not changes: merging the same record
        // twice counts twice.
        if (other.networkType != Integer.MAX_VALUE) ++networkTypeHits;
        if (other.cid != Integer.MAX_VALUE) ++cidHits;
        if (other.mnc != Integer.MAX_VALUE) ++mncHits;
        return this;
    }
}
