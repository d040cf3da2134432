package com.fenmenix.iwscan;

/**
 * One cell as the monitor keeps it; Integer.MAX_VALUE in a field means the value is not available.
 * valid is cleared for CDMA cells, which are known by their base station id.
 */
final class ApRecord {
    public boolean valid = true;
    /** dBm */
    public int seenCount = Integer.MAX_VALUE;
    /** network type */
    public int ssid = Integer.MAX_VALUE;
    /** CID */
    public int bssid = Integer.MAX_VALUE;
    /** LAC or TAC */
    public int channel = Integer.MAX_VALUE;
    /** MCC */
    public int bandwidth = Integer.MAX_VALUE;
    /** MNC */
    public int frequency = Integer.MAX_VALUE;
    /** ARFCN */
    public int privacy = Integer.MAX_VALUE;
    /** BSIC */
    public int signalLevel = Integer.MAX_VALUE;
    /** PSC */
    public int wps = Integer.MAX_VALUE;
    /** base station id */
    public int protectedSetup = Integer.MAX_VALUE;
    /** NID */
    public int maxRate = Integer.MAX_VALUE;
    /** SID */
    public int vendorId = Integer.MAX_VALUE;
    /** EcIo */
    public int latitude = Integer.MAX_VALUE;
    /** EcIo */
    public int longitude = Integer.MAX_VALUE;
    /** SNR */
    public int altitude = Integer.MAX_VALUE;
    /** band table: 2 GSM, 3 UMTS, 4 LTE */
    public int minLevel = Integer.MAX_VALUE;
    /** CQI */
    public int speed = Integer.MAX_VALUE;
    /** RSRP */
    public int heading = Integer.MAX_VALUE;
    /** RSRQ */
    public int hits = Integer.MAX_VALUE;
    /** RSSNR */
    public int misses = Integer.MAX_VALUE;
    /** PCI */
    public int accuracy = Integer.MAX_VALUE;
    /** TA */
    public int lastSeen = Integer.MAX_VALUE;
    /** Merged sightings that carried a network type */
    public int ssidHits = 0;
    /** Merged sightings that carried a cell id */
    public int bssidHits = 0;
    /** Merged sightings that carried an MNC */
    public int frequencyHits = 0;

    ApRecord() {
    }

    /** The values in the order saveCells writes them. */
    ApRecord(int[] saved) {
        ssid = saved[0];
        bssid = saved[1];
        channel = saved[2];
        frequency = saved[3];
        bandwidth = saved[4];
        ssidHits = saved[5];
        bssidHits = saved[6];
        frequencyHits = saved[7];
    }

    /** The same cell: the same cid and LAC/TAC, or the same base station id. */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ApRecord)) return false;
        ApRecord other = (ApRecord)o;
        return valid == other.valid && bssid == other.bssid && channel == other.channel && protectedSetup == other.protectedSetup;
    }

    @Override
    public final int hashCode() {
        return bssid ^ channel ^ protectedSetup;
    }

    /** Takes the other record's available values and counts the sighting. */
    final ApRecord merge(ApRecord other) {
        if (other.seenCount != Integer.MAX_VALUE) seenCount = other.seenCount;
        if (other.ssid != Integer.MAX_VALUE) ssid = other.ssid;
        if (other.bssid != Integer.MAX_VALUE) bssid = other.bssid;
        if (other.channel != Integer.MAX_VALUE) channel = other.channel;
        if (other.bandwidth != Integer.MAX_VALUE) bandwidth = other.bandwidth;
        if (other.frequency != Integer.MAX_VALUE) frequency = other.frequency;
        if (other.privacy != Integer.MAX_VALUE) privacy = other.privacy;
        if (other.signalLevel != Integer.MAX_VALUE) signalLevel = other.signalLevel;
        if (other.wps != Integer.MAX_VALUE) wps = other.wps;
        if (other.protectedSetup != Integer.MAX_VALUE) protectedSetup = other.protectedSetup;
        if (other.maxRate != Integer.MAX_VALUE) maxRate = other.maxRate;
        if (other.vendorId != Integer.MAX_VALUE) vendorId = other.vendorId;
        if (other.latitude != Integer.MAX_VALUE) latitude = other.latitude;
        if (other.longitude != Integer.MAX_VALUE) longitude = other.longitude;
        if (other.altitude != Integer.MAX_VALUE) altitude = other.altitude;
        if (other.minLevel != Integer.MAX_VALUE) minLevel = other.minLevel;
        if (other.speed != Integer.MAX_VALUE) speed = other.speed;
        if (other.heading != Integer.MAX_VALUE) heading = other.heading;
        if (other.hits != Integer.MAX_VALUE) hits = other.hits;
        if (other.misses != Integer.MAX_VALUE) misses = other.misses;
        if (other.accuracy != Integer.MAX_VALUE) accuracy = other.accuracy;
        if (other.lastSeen != Integer.MAX_VALUE) lastSeen = other.lastSeen;
        if (other.ssid != Integer.MAX_VALUE) ++ssidHits;
        if (other.bssid != Integer.MAX_VALUE) ++bssidHits;
        if (other.frequency != Integer.MAX_VALUE) ++frequencyHits;
        return this;
    }
}
