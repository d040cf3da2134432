/*
 * Receives batches of cell scan records and turns each record into an entry for the cellular
 * panel. For every record it first derives a band label from the channel number and its table
 * selector. It then joins text lines for the fields that are set, chosen by network type and by
 * per-field bounds, adds the current time, and hands the result to the panel's cellular list
 * through updateCell. The panel given at construction is the only shared state: its cellular list
 * receives the entries and its timeFormat stamps them. Records are handled in index order, with
 * one updateCell call per record.
 */
package com.fenmenix.iwscan;

import android.telephony.TelephonyManager;
import java.util.ArrayList;
import java.util.Date;

/**
 * Turns each scan result into a ScanEntry with a multi-line text description and appends it to the
 * panel's cellular list. Integer.MAX_VALUE in any CellRecord field means the value is not available,
 * and that field's line is left out.
 */
final class CellInfoReporter implements ResultCallback {
    /**
     * The panel that receives this reporter's output. It is private and assigned only by the
     * constructor. onResults reads two of its members on every call: cellular, for clear and
     * updateCell, and timeFormat, for the timestamp that ends each description. Both must be ready
     * before the first batch arrives, because neither is checked here.
     */
    private CellularPanel controller;
    /**
     * Stores the given panel without checking it. A null panel is accepted here, but the first
     * null batch or the first record processed then fails with a NullPointerException when the
     * code reaches for cellular or timeFormat.
     */
    CellInfoReporter(CellularPanel cellularPanel) {
        // Each ScanEntry built in onResults also receives this reporter as its owner, so every
        // entry keeps a reference to the reporter and, through it, to this panel.
        controller = cellularPanel;
    }
    
    /**
     * Only the first numberOfResults items of results are read, so the list must hold at least
     * that many CellRecord objects or get throws. A null list (out of service) clears the view.
     */
    @Override
    public final void onResults(ArrayList results, int numberOfResults) {
        // On a null batch the list is cleared and numberOfResults is ignored. This is the only
        // clear call, so a non-null batch, however short or empty, does not clear the entries that
        // earlier batches passed to updateCell.
        if (results == null)
            controller.cellular.clear();
        // Exactly one of the two tests passes on any call, since results is not reassigned between
        // them. Inside, numberOfResults rather than results.size() bounds the work. Items past
        // that count are ignored, and a count of 0 or less processes nothing and leaves the
        // panel's list as it was, because no clearing happens on this path.
        if (results != null) {
            // Each pass works from the current record alone and hands its entry over before
            // reading the next one. An exception on record k therefore leaves records 0 to k-1
            // already passed to updateCell. Beyond the Integer.MAX_VALUE check, several lines
            // below have bounds of their own. PCI, PSC and BSIC need a value above 0, TA and CQI
            // need at least 0, RSRQ and RSSNR need anything but 0xff, and the plain dBm line needs
            // a negative dbm. RSSNR is held in tenths, so 125 prints as RSSNR: 12.5.
            for (int i = 0; i < numberOfResults; i++) {
                // The list is raw, so each element is cast here. An element of another type throws
                // ClassCastException and stops the rest of the batch. The band label is used only
                // inside the ARFCN line. That line needs privacy at least 0 and not
                // Integer.MAX_VALUE, and it is prefixed E for bandTable 4, U for bandTable 3 and
                // nothing otherwise. The band follows on its own line when it is non-null. With
                // bandTable 3, privacy 1887 matches no UMTS range, reaches the single-value lists
                // and gives UARFCN: 1887 then B4: 1700 AWS. With bandTable 4, privacy 5000 falls
                // between B11 and B12 and gives EARFCN: 5000 alone.
                CellRecord record = (CellRecord)results.get(i);
                // Maps the channel number held in privacy to a band label. bandTable picks the
                // table: 2 is the GSM table, 3 is the UMTS table and 4 is the LTE table. Any other
                // bandTable, or a channel outside every range, gives null, and then no band line is
                // printed. Each table is a chain of conditionals, so the first matching test wins.
                // Where ranges overlap, moving a line changes the label. For example, with
                // bandTable 2, channel 600 falls in 512..885 and is reported as DCS-1800 before the
                // PCS-1900 range is tested. With bandTable 4, channel 1300 lies in 1200..1949 and
                // gives "B3: 1800 DCS". In the UMTS table, the lists of single values after the
                // ranges are only reached when no range above matched.
                String band =
                       (record.bandTable == 2) ?
                          ((record.privacy > 0) && (record.privacy <= 124)) ? "GSM-900" :
                          ((record.privacy >=    0) && (record.privacy <=  124)) ? "GSM-900" :
                          ((record.privacy >=  975) && (record.privacy <= 1023)) ? "GSM-900" :
                          ((record.privacy >=    0) && (record.privacy <=  124)) ? "GSM-900" :
                          ((record.privacy >=  955) && (record.privacy <= 1023)) ? "GSM-900" :
                          ((record.privacy >=  512) && (record.privacy <=  885)) ? "DCS-1800" :
                          ((record.privacy >=  512) && (record.privacy <=  810)) ? "PCS-1900" :
                          ((record.privacy >=  128) && (record.privacy <=  251)) ? "GSM-850" :
                          ((record.privacy >=  259) && (record.privacy <=  293)) ? "GSM-450" :
                          ((record.privacy >=  306) && (record.privacy <=  340)) ? "GSM-480" :
                          ((record.privacy >=  438) && (record.privacy <=  511)) ? "GSM-750" : null :
                       (record.bandTable == 3) ?
                          ((record.privacy >= 10562) && (record.privacy <= 10838)) ? "B1: 2100 IMT" :  /* UMTS */
                          ((record.privacy >=  9662) && (record.privacy <=  9938)) ? "B2: 1900 PCS" : 
                          ((record.privacy >=  1162) && (record.privacy <=  1513)) ? "B3: 1800 DCS" : 
                          ((record.privacy >=  1537) && (record.privacy <=  1738)) ? "B4: 1700 AWS" : 
                          ((record.privacy >=  4357) && (record.privacy <=  4458)) ? "B5: 850 CLR" : 
                          ((record.privacy >=  4387) && (record.privacy <=  4413)) ? "B6: 850" : 
                          ((record.privacy >=  2237) && (record.privacy <=  2563)) ? "B7: 2600 IMT-E" : 
                          ((record.privacy >=  2937) && (record.privacy <=  3088)) ? "B8: 900 E-GSM" : 
                          ((record.privacy >=  9237) && (record.privacy <=  9387)) ? "B9: 1800" : 
                          ((record.privacy >=  3112) && (record.privacy <=  3388)) ? "B10: 1700 EAWS" : 
                          ((record.privacy >=  3712) && (record.privacy <=  3787)) ? "B11: 1500 LPDC" : 
                          ((record.privacy >=  3842) && (record.privacy <=  3903)) ? "B12: 700 LSMH" : 
                          ((record.privacy >=  4017) && (record.privacy <=  4043)) ? "B13: 700 USMH" :
                          ((record.privacy >=  4117) && (record.privacy <=  4143)) ? "B14: 700 USMH" :
                          ((record.privacy >=   712) && (record.privacy <=   763)) ? "B19: 800" :
                          ((record.privacy >=  4512) && (record.privacy <=  4638)) ? "B20: 800 EUDD" :
                          ((record.privacy >=   862) && (record.privacy <=   912)) ? "B21: 1500 UPDC" :
                          ((record.privacy >=  4662) && (record.privacy <=  5038)) ? "B22: 3500" :
                          ((record.privacy >=  5112) && (record.privacy <=  5413)) ? "B25: 1900 EPCS" :
                          ((record.privacy >=  5762) && (record.privacy <=  5913)) ? "B26: 850 ECLR" :
                          ((record.privacy >=  6617) && (record.privacy <=  6813)) ? "B32: 1500 L-band" :
                          ((record.privacy >=  9500) && (record.privacy <=  9600)) ? "B33: TD 1900" :    /* TDD */
                          ((record.privacy >= 10050) && (record.privacy <= 10125)) ? "B34: TD 2000" :
                          ((record.privacy >=  9250) && (record.privacy <=  9550)) ? "B35: TD PCS"   :
                          ((record.privacy >=  9650) && (record.privacy <=  9950)) ? "B36: TD PCS"   :
                          ((record.privacy >=  9550) && (record.privacy <=  9650)) ? "B37: TD PCS"   :
                          ((record.privacy >= 12850) && (record.privacy <= 13100)) ? "B38: TD 2600"  :
                          ((record.privacy >=  9400) && (record.privacy <=  9600)) ? "B39: TD 1900"  :
                          ((record.privacy >= 11500) && (record.privacy <= 12000)) ? "B40: TD 2300"  :
                          (record.privacy ==   412) || (record.privacy ==   437) || (record.privacy ==   462) ||
                          (record.privacy ==   487) || (record.privacy ==   512) || (record.privacy ==   537) ||
                          (record.privacy ==   562) || (record.privacy ==   587) || (record.privacy ==   612) ||
                          (record.privacy ==   637) || (record.privacy ==   662) || (record.privacy ==   687) ? "B2: 1900 PCS" :
                          (record.privacy ==  1887) || (record.privacy ==  1912) || (record.privacy ==  1937) ||
                          (record.privacy ==  1962) || (record.privacy ==  1987) || (record.privacy ==  2012) ||
                          (record.privacy ==  2037) || (record.privacy ==  2062) || (record.privacy ==  2087) ? "B4: 1700 AWS" :
                          (record.privacy ==  1007) || (record.privacy ==  1012) || (record.privacy ==  1032) ||
                          (record.privacy ==  1037) || (record.privacy ==  1062) || (record.privacy ==  1087) ? "B5: 850 CLR" :
                          (record.privacy ==  1037) || (record.privacy ==  1062) ? "B6: 850" :
                          (record.privacy ==  2587) || (record.privacy ==  2612) || (record.privacy ==  2637) ||
                          (record.privacy ==  2662) || (record.privacy ==  2687) || (record.privacy ==  2712) ||
                          (record.privacy ==  2737) || (record.privacy ==  2762) || (record.privacy ==  2787) ||
                          (record.privacy ==  2812) || (record.privacy ==  2837) || (record.privacy ==  2862) ||
                          (record.privacy ==  2887) || (record.privacy ==  2912) ? "B7: 2600 IMT-E" :
                          (record.privacy ==  3412) || (record.privacy ==  3437) || (record.privacy ==  3462) ||
                          (record.privacy ==  3487) || (record.privacy ==  3512) || (record.privacy ==  3537) ||
                          (record.privacy ==  3562) || (record.privacy ==  3587) || (record.privacy ==  3612) ||
                          (record.privacy ==  3637) || (record.privacy ==  3662) || (record.privacy ==  3687) ? "B10: 1700 EAWS" :
                          (record.privacy ==  3932) || (record.privacy ==  3957) || (record.privacy ==  3962) ||
                          (record.privacy ==  3987) || (record.privacy ==  3992) ? "B12: 700 LSMH" :
                          (record.privacy ==  4067) || (record.privacy ==  4092) ? "B13: 700 USMH" :
                          (record.privacy ==  4167) || (record.privacy ==  4192) ? "B14: 700 USMH" :
                          (record.privacy ==   787) || (record.privacy ==   812) || (record.privacy ==   837) ? "B19: 800" :
                          (record.privacy ==  6292) || (record.privacy ==  6317) || (record.privacy ==  6342) ||
                          (record.privacy ==  6367) || (record.privacy ==  6392) || (record.privacy ==  6417) ||
                          (record.privacy ==  6442) || (record.privacy ==  6467) || (record.privacy ==  6492) ||
                          (record.privacy ==  6517) || (record.privacy ==  6542) || (record.privacy ==  6567) ||
                          (record.privacy ==  6592) ? "B25: 1900 EPCS" :
                          (record.privacy ==  5937) || (record.privacy ==  5962) || (record.privacy ==  5987) ||
                          (record.privacy ==  5992) || (record.privacy ==  6012) || (record.privacy ==  6017) ||
                          (record.privacy ==  6037) || (record.privacy ==  6042) || (record.privacy ==  6062) ||
                          (record.privacy ==  6067) || (record.privacy ==  6087) ? "B26: 850 ECLR" :
                          (record.privacy ==  6837) || (record.privacy ==  6862) || (record.privacy ==  6887) ||
                          (record.privacy ==  6912) || (record.privacy ==  6937) || (record.privacy ==  6962) ||
                          (record.privacy ==  6987) || (record.privacy ==  7012) ? "B32: 1500 L-band" : null :
                       (record.bandTable == 4) ?
                          ((record.privacy >=     0) && (record.privacy <=   599)) ? "B1: 2100 IMT" :  /* LTE */
                          ((record.privacy >=   600) && (record.privacy <=  1199)) ? "B2: 1900 PCS"    :
                          ((record.privacy >=  1200) && (record.privacy <=  1949)) ? "B3: 1800 DCS"    :
                          ((record.privacy >=  1950) && (record.privacy <=  2399)) ? "B4: 1700 AWS-1"  :
                          ((record.privacy >=  2400) && (record.privacy <=  2649)) ? "B5: 850 CLR"     :
                          ((record.privacy >=  2650) && (record.privacy <=  2749)) ? "B6: UMTS only"   :
                          ((record.privacy >=  2750) && (record.privacy <=  3449)) ? "B7: 2600 IMT-E"  :
                          ((record.privacy >=  3450) && (record.privacy <=  3799)) ? "B8: 900 E-GSM"   :
                          ((record.privacy >=  3800) && (record.privacy <=  4149)) ? "B9: 1800"        :
                          ((record.privacy >=  4150) && (record.privacy <=  4749)) ? "B10: 1700 EAWS-1":
                          ((record.privacy >=  4750) && (record.privacy <=  4949)) ? "B11: 1500 LPDC"  :
                          ((record.privacy >=  5010) && (record.privacy <=  5179)) ? "B12: 700 LSMH"   :
                          ((record.privacy >=  5180) && (record.privacy <=  5279)) ? "B13: 700 USMH"   :
                          ((record.privacy >=  5280) && (record.privacy <=  5379)) ? "B14: 700 USMH"   :
                          ((record.privacy >=  5730) && (record.privacy <=  5849)) ? "B17: 700 LSMH"   :
                          ((record.privacy >=  5850) && (record.privacy <=  5999)) ? "B18: 800 Lower"  :
                          ((record.privacy >=  6000) && (record.privacy <=  6149)) ? "B19: 800 Upper"  :
                          ((record.privacy >=  6150) && (record.privacy <=  6449)) ? "B20: 800 DD"     :
                          ((record.privacy >=  6450) && (record.privacy <=  6599)) ? "B21: 1500 UPDC"  :
                          ((record.privacy >=  6600) && (record.privacy <=  7399)) ? "B22: 3500"       :
                          ((record.privacy >=  7500) && (record.privacy <=  7699)) ? "B23: 2000 S-band":
                          ((record.privacy >=  7700) && (record.privacy <=  8039)) ? "B24: 1600 L-band":
                          ((record.privacy >=  8040) && (record.privacy <=  8689)) ? "B25: 1900 EPCS"  :
                          ((record.privacy >=  8690) && (record.privacy <=  9039)) ? "B26: 850 ECLR"   :
                          ((record.privacy >=  9040) && (record.privacy <=  9209)) ? "B27: 800 SMR"    :
                          ((record.privacy >=  9210) && (record.privacy <=  9659)) ? "B28: 700 APT"    :
                          ((record.privacy >=  9660) && (record.privacy <=  9769)) ? "B29: 700 LSMH"   :
                          ((record.privacy >=  9770) && (record.privacy <=  9869)) ? "B30: 2300 WCS"   :
                          ((record.privacy >=  9870) && (record.privacy <=  9919)) ? "B31: 450 NMT"    :
                          ((record.privacy >=  9920) && (record.privacy <= 10359)) ? "B32: 1500 L-band":
                          ((record.privacy >= 36000) && (record.privacy <= 36199)) ? "B33: TD 1900"    : /* TDD */
                          ((record.privacy >= 36200) && (record.privacy <= 36349)) ? "B34: TD 2000"    :
                          ((record.privacy >= 36350) && (record.privacy <= 36949)) ? "B35: TD PCS"     :
                          ((record.privacy >= 36950) && (record.privacy <= 37549)) ? "B36: TD PCS"     :
                          ((record.privacy >= 37550) && (record.privacy <= 37749)) ? "B37: TD PCS"     :
                          ((record.privacy >= 37750) && (record.privacy <= 38249)) ? "B38: TD 2600"    :
                          ((record.privacy >= 38250) && (record.privacy <= 38649)) ? "B39: TD 1900"    :
                          ((record.privacy >= 38650) && (record.privacy <= 39649)) ? "B40: TD 2300"    :
                          ((record.privacy >= 39650) && (record.privacy <= 41589)) ? "B41: TD 2500"    :
                          ((record.privacy >= 41590) && (record.privacy <= 43589)) ? "B42: TD 3500"    :
                          ((record.privacy >= 43590) && (record.privacy <= 45589)) ? "B43: TD 3700"    :
                          ((record.privacy >= 45590) && (record.privacy <= 46589)) ? "B44: TD 700"     :
                          ((record.privacy >= 46590) && (record.privacy <= 46789)) ? "B45: TD 1500"    :
                          ((record.privacy >= 46790) && (record.privacy <= 54539)) ? "B46: TD U-NII"   :
                          ((record.privacy >= 54540) && (record.privacy <= 55239)) ? "B47: TD U-NII-4" :
                          ((record.privacy >= 55240) && (record.privacy <= 56739)) ? "B48: TD 3600"    :
                          ((record.privacy >= 56740) && (record.privacy <= 58239)) ? "B49: TD 3600"    :
                          ((record.privacy >= 58240) && (record.privacy <= 59089)) ? "B50: TD 1500"    :
                          ((record.privacy >= 59090) && (record.privacy <= 59139)) ? "B51: TD 1500"    :
                          ((record.privacy >= 59140) && (record.privacy <= 60139)) ? "B52: TD 3300"    :
                          ((record.privacy >= 65536) && (record.privacy <= 66435)) ? "B65: 2100 IMT"   :
                          ((record.privacy >= 66436) && (record.privacy <= 67335)) ? "B66: 1700 EAWS"  :
                          ((record.privacy >= 67336) && (record.privacy <= 67535)) ? "B67: 700 EU"     :
                          ((record.privacy >= 67536) && (record.privacy <= 67835)) ? "B68: 700 ME"     :
                          ((record.privacy >= 67836) && (record.privacy <= 68335)) ? "B69: 2600 IMT-E" :
                          ((record.privacy >= 68336) && (record.privacy <= 68585)) ? "B70: 2000 AWS-4" :
                          ((record.privacy >= 68586) && (record.privacy <= 68935)) ? "B71: 600 DD"     :
                          ((record.privacy >= 68936) && (record.privacy <= 68985)) ? "B72: 450 PMR/PAMR" :
                          ((record.privacy >= 68986) && (record.privacy <= 69035)) ? "B73: 450 PMR/PAMR" :
                          ((record.privacy >= 69036) && (record.privacy <= 69465)) ? "B74: 1500 L-band":
                          ((record.privacy >= 69466) && (record.privacy <= 70315)) ? "B75: 1500 L-band":
                          ((record.privacy >= 70316) && (record.privacy <= 70365)) ? "B76: 1500 L-band":
                          ((record.privacy >= 70366) && (record.privacy <= 70545)) ? "B85: 700 LSMH"   :
                          ((record.privacy >=255144) && (record.privacy <= 256143)) ? "B252: U-NII-1"  : /* Unlicensed */
                          ((record.privacy >=260894) && (record.privacy <= 262143)) ? "B255: U-NII-3"  : null
                       : null;
                // Builds the description one line per field, each ending in a newline, in a fixed
                // display order. The current time in the panel's timeFormat comes last. Records
                // with networkType 13 get the TAC, PCI, TA, CQI, RSRQ, RSSNR and RSRP lines. All other
                // records get the NID, SID, EcIo, SNR, LAC, RNC, PSC, BSIC and plain dBm lines.
                // PLMN and ARFCN lines appear for either kind.
                String extra = 
                	  (record.nid != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE ? 
                              (String.format("NID: %d\n", record.nid)) : "") +
                	  (record.sid != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE ? 
                              (String.format("SID: %d\n", record.sid)) : "") +
                	  (record.cdmaEcio != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.cdmaEcio < -1 && 
                	   record.cdmaEcio > -160 ? 
                              (String.format("EcIo: %d\n", record.cdmaEcio)) : "") +
                	  (record.evdoEcio != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.evdoEcio < -1 && 
                	   record.evdoEcio > -160 ?
                              (String.format("EcIo: %d\n", record.evdoEcio)) : "") +
                	  (record.evdoSnr != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.evdoSnr != -1 ? 
                              (String.format("SNR: %d\n", record.evdoSnr)) : "") +
                	  (record.lacOrTac != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE ? 
                              (String.format("LAC: %d\n", record.lacOrTac)) : "") +
                	  (record.lacOrTac != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE ? 
                              (String.format("TAC: %d\n", record.lacOrTac)) : "") +
                	  (record.mcc != Integer.MAX_VALUE ? 
                              (String.format("PLMN: %03d %02d\n", record.mcc, record.mnc)) 
                              : "") +
                	  (record.cid != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.cid > 0xffff ? 
                              (String.format("RNC: %d\n", record.cid >> 16)) : "") +
                	  (record.psc != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.psc > 0 ? 
                              (String.format("PSC: %d\n", record.psc)) : "") +
                	  (record.bsic != Integer.MAX_VALUE && record.networkType != TelephonyManager.NETWORK_TYPE_LTE && record.bsic > 0 ? 
                              (String.format("BSIC: %d\n", record.bsic)) : "") +
                	  ((record.privacy != Integer.MAX_VALUE && record.privacy >= 0) ?
                       String.format("%sARFCN: %d\n%s", 
                              record.bandTable == 4 ? "E" : (record.bandTable == 3 ? "U" : ""), 
                              record.privacy,
                              (record.privacy != Integer.MAX_VALUE && band != null) ? band + "\n" : "") : "") +
                	  (record.pci != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.pci > 0 ?
                              (String.format("PCI: %d\n", record.pci)) : "") +
                	  (record.timingAdvance != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.timingAdvance >= 0 ?
                              (String.format("TA: %d\n", record.timingAdvance)) : "") +
                	  (record.cqi != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.cqi >= 0 ?
                               (String.format("CQI: %d\n", record.cqi)) : "") +
                	  (record.rsrq != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.rsrq != 0xff ?
                              (String.format("RSRQ: %d\n", record.rsrq)) : "") +
                	  (record.rssnr != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.rssnr != 0xff ?
                              (String.format("RSSNR: %.1f\n", ((double) record.rssnr) / 10.0)) : "") +
                	  (record.rsrp != Integer.MAX_VALUE && record.networkType == TelephonyManager.NETWORK_TYPE_LTE && record.rsrp < 0 ?
                               (String.format("RSRP: %d\n", record.dbm)) : "") +
                	  (record.dbm < 0 && record.networkType != TelephonyManager.NETWORK_TYPE_LTE ?                        		      
                              (String.format("%d dBm\n", record.dbm)) : "") +
                          controller.timeFormat.format(new Date());
                // The finished text is wrapped in a StringBuffer for the entry, and the timestamp
                // ends it with no newline. An LTE record (networkType 13) with lacOrTac 1234, mcc
                // 262, mnc 1, bandTable 4, privacy 1300, pci 100 and all other fields
                // Integer.MAX_VALUE gives TAC: 1234, PLMN: 262 01, EARFCN: 1300, B3: 1800 DCS and
                // PCI: 100, each on its own line, then the time. On other records, EcIo needs a
                // value strictly between -160 and -1, and the CDMA and EV-DO values can each add a
                // line. SNR is skipped at -1. RNC is cid >> 16 and is shown only when cid exceeds
                // 0xffff, so cid 131075 gives RNC: 2.
                controller.cellular.updateCell(new ScanEntry(this, record, new StringBuffer(extra)));
            }
        }
    }
}
