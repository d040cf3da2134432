/*
 * Tracks nearby mobile cells by listening to telephony callbacks and turning each GSM, WCDMA, LTE
 * or CDMA report into a CellRecord. onCellInfoChanged, and the null-location path of
 * onCellLocationChanged, check each record, merge it with any equal stored record, move it to the
 * front of cells, and pass the list with the count of fresh entries to the ResultCallback. A
 * Handler reschedules refreshTask after location and signal events, and loss of service reports a
 * null list. When saving is enabled, cells is restored from SharedPreferences in the constructor
 * and written back when a hit counter reaches 10 and in stop().
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class CellInfoMonitor extends PhoneStateListener {
    private SharedPreferences prefs = null;
    TelephonyManager telephony = null;
    private ResultCallback listener = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction needs a thread with a Looper, and refreshTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Newest or most recently merged cell sits at index 0; indexOf relies on CellRecord equality to
     * find duplicates.
     */
    private ArrayList cells = new ArrayList();
    /**
     * Number of records accepted in the latest update; accepted records are inserted at index 0,
     * so it tells the callback how many leading entries of cells are fresh.
     */
    private int cellCount = 0;
    /**
     * Each record built in onCellLocationChanged starts as a merge from this seed before its
     * fields are filled in.
     */
    private CellRecord lastCell = new CellRecord();
    /**
     * When true, cells is restored in the constructor and written back by saveCells.
     */
    private boolean saveEnabled = false;
    /**
     * Passed to listen() in the constructor to receive cell info, cell location, signal strength
     * and service state callbacks.
     */
    private int listenEvents = LISTEN_CELL_INFO | LISTEN_CELL_LOCATION | LISTEN_SIGNAL_STRENGTHS | LISTEN_SERVICE_STATE;
    private Runnable pollTask = new IdleRunnable(this);
    /**
     * Posted by the constructor, onCellLocationChanged and onSignalStrengthsChanged, and removed
     * in stop().
     */
    private Runnable refreshTask = new CellInfoPoller(this);

    /**
     * Maps a TelephonyManager network type code to a label; any code not listed, such as 19 or a
     * negative value, yields an empty string.
     */
    public static String networkTypeName(int type) {
        /*NETWORK_TYPE_UNKNOWN*/return (type == 0 ? "UNKNOWN" : (/*NETWORK_TYPE_GPRS*/type == 1 ? "GPRS" : (/*NETWORK_TYPE_EDGE*/type == 2 ? "EDGE" : (/*NETWORK_TYPE_UMTS*/type == 3 ? "UMTS" : (/*NETWORK_TYPE_CDMA*/type == 4 ? "CDMA" : (/*NETWORK_TYPE_EVDO_0*/type == 5 ? "EVDO_0" : (/*NETWORK_TYPE_EVDO_A*/type == 6 ? "EVDO_A" : (/*NETWORK_TYPE_1xRTT*/type == 7 ? "1xRTT" : (/*NETWORK_TYPE_HSDPA*/type == 8 ? "HSDPA" : (/*NETWORK_TYPE_HSUPA*/type == 9 ? "HSUPA" : (/*NETWORK_TYPE_HSPA*/type == 10 ? "HSPA" : (/*NETWORK_TYPE_IDEN*/type == 11 ? "IDEN" : (/*NETWORK_TYPE_EVDO_B*/type == 12 ? "EVDO_B" : (/*NETWORK_TYPE_LTE*/type == 13 ? "LTE" : (/*NETWORK_TYPE_EHRPD*/type == 14 ? "eHRPD" : (/*NETWORK_TYPE_HSPAP*/type == 15 ? "HSPA+" : (/*NETWORK_TYPE_GSM*/type == 16 ? "GSM" : (/*NETWORK_TYPE_TD_SCDMA*/type == 17 ? "TD_SCDMA" : (/*NETWORK_TYPE_IWLAN*/type == 18 ? "IWLAN" : (/*NETWORK_TYPE_NR*/type == 20 ? "NR_5G" : ""))))))))))))))))))));
    }

    // formats a cell id for display according to the network type
    public static String formatCellValue(int networkType, int value) {
        // Most types keep only the low 16 bits; NETWORK_TYPE_LTE (13) is shown as high part and low
        // byte, e.g. 0x1234 gives "18-52".
        return networkType == 0 ? Integer.toString(value & 0xffff) : (networkType == 1 ? Integer.toString(value & 0xffff) : (networkType == 2 ? Integer.toString(value & 0xffff) : (networkType == 3 ? Integer.toString(value & 0xffff) : (networkType == 4 ? Integer.toString(value) : (networkType == 5 ? Integer.toString(value) : (networkType == 6 ? Integer.toString(value) : (networkType == 7 ? Integer.toString(value & 0xffff) : (networkType == 8 ? Integer.toString(value & 0xffff) : (networkType == 9 ? Integer.toString(value & 0xffff) : (networkType == 10 ? Integer.toString(value & 0xffff) : (networkType == 11 ? Integer.toString(value & 0xffff) : (networkType == 12 ? Integer.toString(value) : (networkType == 13 ? Integer.toString(value >> 8) + "-" + Integer.toString(value & 0xff) : (networkType == 14 ? Integer.toString(value & 0xffff) : (networkType == 15 ? Integer.toString(value & 0xffff) : (networkType == 16 ? Integer.toString(value & 0xffff) : (networkType == 17 ? Integer.toString(value) : (networkType == 18 ? Integer.toString(value) : Integer.toString(value)))))))))))))))))));
    }

    /**
     * Brings a signal reading to a negative dBm value, with Integer.MAX_VALUE, the platform's
     * marker for an unavailable reading, becoming 0.
     */
    private static int normalizeDbm(int signal) {
        if (signal == Integer.MAX_VALUE) signal = 0;
        // A positive reading is negated, e.g. 85 becomes -85.
        if (signal > 0) signal = -signal;
        // Runs after negation, so -1050 and 1050 both end as -105.
        if (signal < -300) signal /= 10;
        return signal;
    }

    /**
     * Rebuilds cells from the "cells" preference, one record per line; when the preference is
     * absent, the single empty line that split returns is skipped.
     */
    private void loadCells() {
        for (String line : prefs.getString("cells", "").split("\n")) {
            String[] fields = line.split(" ");
            // Lines without exactly eight fields are skipped, but a non-numeric field throws
            // NumberFormatException out of this method and the constructor.
            if (fields.length != 8) continue;
            cells.add(new CellRecord(new int[] { Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]), Integer.parseInt(fields[7]) }));
        }
    }

    /**
     * Serializes the stored records one per line in the layout loadCells parses; apply() writes
     * asynchronously, so the data may not be on disk when stop() returns.
     */
    private void saveCells() {
        StringBuffer sb = new StringBuffer();
        for (Object cell : cells) {
            CellRecord cr = (CellRecord)cell;
            // Records whose networkType is Integer.MAX_VALUE are not saved.
            if (cr.networkType == Integer.MAX_VALUE) continue;
            // The field order networkType, cid, lacOrTac, mnc, mcc and the three hit counters
            // matches the array index order loadCells passes to the CellRecord constructor.
            sb.append(String.format("%d %d %d %d %d %d %d %d\n", cr.networkType, cr.cid, cr.lacOrTac, cr.mnc, cr.mcc, cr.networkTypeHits, cr.cidHits, cr.mncHits));
        }
        prefs.edit().putString("cells", sb.toString()).apply();
    }

    /**
     * Saved cells are loaded before listen() so the first callback can merge with them;
     * refreshTask is first posted three seconds after construction.
     */
    public CellInfoMonitor(Context context, ResultCallback callback, boolean save) {
        prefs = context.getSharedPreferences("cells", Context.MODE_PRIVATE);
        telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        saveEnabled = save;
        if (saveEnabled) loadCells();
        listener = callback;
        telephony.listen(this, listenEvents);
        handler.postDelayed(refreshTask, 3000);
    }

    /**
     * Saving has to come before clear(), otherwise an empty list would be written.
     */
    public final void stop() {
        telephony.listen(this, LISTEN_NONE);
        handler.removeCallbacks(refreshTask);
        if (saveEnabled) saveCells();
        cells.clear();
    }

    /**
     * Walks sites until two records have been accepted, so later entries are not examined. A
     * failure on one entry is swallowed and the loop goes on with the next. A null list reports
     * count 0 with the stored list.
     */
    @Override
    public final void onCellInfoChanged(List sites) {
        cellCount = 0;
        if (sites != null)
            for (int ix = 0; ix < sites.size() && cellCount < 2; ++ix)
                try {
                    CellInfo site = (CellInfo)sites.get(ix);
                    CellRecord rec = new CellRecord();
                    if (site instanceof CellInfoCdma) {
                        CellIdentityCdma cid = ((CellInfoCdma)site).getCellIdentity();
                        CellSignalStrengthCdma cs = ((CellInfoCdma)site).getCellSignalStrength();
                        // CDMA reports carry no cid or lac here; clearing valid makes the
                        // acceptance test rely on baseStationId instead.
                        rec.valid = false;
                        rec.dbm = normalizeDbm(cs.getDbm());
                        rec.networkType = TelephonyManager.NETWORK_TYPE_CDMA;
                        rec.baseStationId = cid.getBasestationId();
                        rec.nid = cid.getNetworkId();
                        rec.sid = cid.getSystemId();
                        rec.cdmaEcio = cs.getCdmaEcio();
                        rec.evdoEcio = cs.getEvdoEcio();
                        rec.evdoSnr = cs.getEvdoSnr();
                    } else if (site instanceof CellInfoGsm) {
                        CellIdentityGsm cid = ((CellInfoGsm)site).getCellIdentity();
                        CellSignalStrengthGsm cs = ((CellInfoGsm)site).getCellSignalStrength();
                        rec.bandTable = 2;
                        rec.dbm = normalizeDbm(cs.getDbm());
                        rec.networkType = TelephonyManager.NETWORK_TYPE_EDGE;
                        rec.cid = cid.getCid();
                        rec.lacOrTac = cid.getLac();
                        rec.mcc = cid.getMcc();
                        rec.mnc = cid.getMnc();
                        // The ARFCN goes into the field named privacy; before API 24, privacy and
                        // bsic both hold Integer.MAX_VALUE.
                        rec.privacy = android.os.Build.VERSION.SDK_INT >= 24 ? cid.getArfcn() : Integer.MAX_VALUE;
                        rec.bsic = android.os.Build.VERSION.SDK_INT >= 24 ? cid.getBsic() : Integer.MAX_VALUE;
                    } else if (android.os.Build.VERSION.SDK_INT >= 18 && site instanceof CellInfoWcdma) {
                        CellIdentityWcdma cid = ((CellInfoWcdma)site).getCellIdentity();
                        CellSignalStrengthWcdma cs = ((CellInfoWcdma)site).getCellSignalStrength();
                        rec.bandTable = 3;
                        rec.dbm = normalizeDbm(cs.getDbm());
                        rec.networkType = TelephonyManager.NETWORK_TYPE_UMTS;
                        rec.cid = cid.getCid();
                        rec.lacOrTac = cid.getLac();
                        rec.mcc = cid.getMcc();
                        rec.mnc = cid.getMnc();
                        rec.privacy = android.os.Build.VERSION.SDK_INT >= 24 ? cid.getUarfcn() : Integer.MAX_VALUE;
                        rec.psc = cid.getPsc();
                    } else if (site instanceof CellInfoLte) {
                        CellIdentityLte cid = ((CellInfoLte)site).getCellIdentity();
                        CellSignalStrengthLte cs = ((CellInfoLte)site).getCellSignalStrength();
                        // Before API 26 CellSignalStrengthLte has no public getters for CQI, RSRP,
                        // RSRQ and RSSNR, so the private fields are read by reflection; any
                        // failure leaves that field at its CellRecord default.
                        try {
                            Field field = CellSignalStrengthLte.class.getDeclaredField("mCqi");
                            field.setAccessible(true);
                            rec.cqi = field.getInt(cs);
                        } catch (Exception e) {
                        }
                        try {
                            Field field = CellSignalStrengthLte.class.getDeclaredField("mRsrp");
                            field.setAccessible(true);
                            rec.rsrp = field.getInt(cs);
                        } catch (Exception e) {
                        }
                        try {
                            Field field = CellSignalStrengthLte.class.getDeclaredField("mRsrq");
                            field.setAccessible(true);
                            rec.rsrq = field.getInt(cs);
                        } catch (Exception e) {
                        }
                        try {
                            Field field = CellSignalStrengthLte.class.getDeclaredField("mRssnr");
                            field.setAccessible(true);
                            rec.rssnr = field.getInt(cs);
                        } catch (Exception e) {
                        }
                        rec.bandTable = 4;
                        rec.dbm = normalizeDbm(cs.getDbm());
                        rec.networkType = TelephonyManager.NETWORK_TYPE_LTE;
                        rec.cid = cid.getCi();
                        rec.lacOrTac = cid.getTac();
                        rec.mcc = cid.getMcc();
                        rec.mnc = cid.getMnc();
                        rec.privacy = android.os.Build.VERSION.SDK_INT >= 24 ? cid.getEarfcn() : Integer.MAX_VALUE;
                        // From API 26 the public getters overwrite the reflected values; on older
                        // versions the reflected values are kept.
                        rec.cqi = android.os.Build.VERSION.SDK_INT >= 26 ? cs.getCqi() : rec.cqi;
                        rec.rsrp = android.os.Build.VERSION.SDK_INT >= 26 ? cs.getRsrp() : rec.rsrp;
                        rec.rsrq = android.os.Build.VERSION.SDK_INT >= 26 ? cs.getRsrq() : rec.rsrq;
                        rec.rssnr = android.os.Build.VERSION.SDK_INT >= 26 ? cs.getRssnr() : rec.rssnr;
                        rec.pci = cid.getPci();
                        rec.timingAdvance = cs.getTimingAdvance();
                    }
                    // Because && binds tighter than ||, records with valid set need cid in
                    // 1..268435454 and lacOrTac in 1..65534, while records with valid cleared need
                    // baseStationId above 0; e.g. an LTE ci of 268435455 or a tac of 65535 is
                    // rejected.
                    if (rec.valid && rec.cid > 0 && rec.cid < 268435455 && rec.lacOrTac > 0 && rec.lacOrTac < 65535 || !rec.valid && rec.baseStationId > 0) {
                        // indexOf compares with CellRecord.equals; on a match the stored record's
                        // merge result replaces rec, and the old entry is removed so the record
                        // appears once, at index 0.
                        int oldix = cells.indexOf(rec);
                        if (oldix != -1) rec = ((CellRecord)cells.get(oldix)).merge(rec);
                        if (oldix != -1) cells.remove(oldix);
                        cells.add(0, rec);
                        ++cellCount;
                        // Saves only when a hit counter equals exactly 10, so routine updates do
                        // not rewrite the preference.
                        if (saveEnabled && (rec.networkTypeHits == 10 || rec.cidHits == 10)) saveCells();
                    }
                } catch (Exception e) {
                }
        // The callback receives the cells list itself; an exception it throws is swallowed here.
        if (listener != null)
            try {
                listener.onResults(cells, cellCount);
            } catch (Exception e) {
            }
    }

    /**
     * A non-null location only posts an immediate refreshTask run. A null location makes this
     * method read the current location from TelephonyManager and build one record, which is
     * accepted and merged by the same rules as onCellInfoChanged.
     */
    @Override
		public final void onCellLocationChanged(CellLocation location) {
        if (location != null) {
            handler.post(refreshTask);
        } else {
            location = telephony.getCellLocation();
            if (location != null)
                try {
                    CellRecord rec = new CellRecord().merge(lastCell);
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation gsmLocation = (GsmCellLocation)location;
                        int type = telephony.getNetworkType();
                        // When cid fits in 16 bits, any type other than GSM, EDGE or GPRS is
                        // recorded as EDGE; e.g. cid 1234 reported under UMTS becomes EDGE, while
                        // cid 70000 keeps UMTS.
                        if (gsmLocation.getCid() <= 65535) switch (type) {
	                        case TelephonyManager.NETWORK_TYPE_GSM:
	                        case TelephonyManager.NETWORK_TYPE_EDGE:
	                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            break;
	                        default:
	                            type = TelephonyManager.NETWORK_TYPE_EDGE;
                        }
                        rec.networkType = type;
                        rec.cid = gsmLocation.getCid();
                        rec.lacOrTac = gsmLocation.getLac();
                        rec.psc = gsmLocation.getPsc();
                        // The operator string holds the MCC then the MNC, e.g. "23415" gives mcc
                        // 234 and mnc 15; a short or non-numeric string throws, and the outer
                        // catch drops this update.
                        rec.mcc = Integer.parseInt(telephony.getNetworkOperator().substring(0, 3));
                        rec.mnc = Integer.parseInt(telephony.getNetworkOperator().substring(3));
                    } else if (location instanceof CdmaCellLocation) {
                        // A failure here leaves rec partly filled, and it still goes through the
                        // acceptance check below.
                        try {
                            CdmaCellLocation cdmaLocation = (CdmaCellLocation)location;
                            rec.valid = false;
                            rec.networkType = telephony.getNetworkType();
                            rec.sid = cdmaLocation.getSystemId();
                            rec.nid = cdmaLocation.getNetworkId();
                            rec.baseStationId = cdmaLocation.getBaseStationId();
                            rec.mcc = Integer.parseInt(telephony.getNetworkOperator().substring(0, 3));
                            rec.mnc = Integer.parseInt(telephony.getNetworkOperator().substring(3));
                        } catch (Exception e) {
                        }
                    }
                    if (rec.valid && rec.cid > 0 && rec.cid < 268435455 && rec.lacOrTac > 0 && rec.lacOrTac < 65535 || !rec.valid && rec.baseStationId > 0) {
                        int oldix = cells.indexOf(rec);
                        if (oldix != -1) rec = ((CellRecord)cells.get(oldix)).merge(rec);
                        if (oldix != -1) cells.remove(oldix);
                        cells.add(0, rec);
                        // This path yields one record, so the count is set to 1 rather than
                        // incremented; if the callback throws, the save below is skipped.
                        cellCount = 1;
                        if (listener != null) listener.onResults(cells, cellCount);
                        if (saveEnabled && (rec.networkTypeHits == 10 || rec.cidHits == 10)) saveCells();
                    }
                } catch (Exception e) {
                }
        }
    }

    @Override
	public final void onDataConnectionStateChanged(int state, int networkType) {
    }

    /**
     * Any state other than STATE_IN_SERVICE resets cellCount and reports a null list with count 0;
     * a return to service reports nothing here.
     */
    @Override
	public final void onServiceStateChanged(ServiceState serviceState) {
        if (serviceState.getState() != ServiceState.STATE_IN_SERVICE && listener != null) listener.onResults(null, cellCount = 0);
    }

    /**
     * Each signal update schedules one more refreshTask run three seconds later.
     */
    @Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
	handler.postDelayed(refreshTask, 3000);
    }
}
