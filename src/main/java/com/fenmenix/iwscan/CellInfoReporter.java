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
    private CellularPanel controller;
    CellInfoReporter(CellularPanel cellularPanel) {
        controller = cellularPanel;
    }
    
    /**
     * Only the first numberOfResults items of results are read, so the list must hold at least
     * that many CellRecord objects or get throws. A null list (out of service) clears the view.
     */
    @Override
    public final void onResults(ArrayList results, int numberOfResults) {
        if (results == null)
            controller.cellular.clear();
        if (results != null) {
            for (int i = 0; i < numberOfResults; i++) {
                CellRecord record = (CellRecord)results.get(i);
                // Maps the channel number held in arfcn to a band label. bandTable picks the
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
                          ((record.arfcn > 0) && (record.arfcn <= 124)) ? "GSM-900" :
                          ((record.arfcn >=    0) && (record.arfcn <=  124)) ? "GSM-900" :
                          ((record.arfcn >=  975) && (record.arfcn <= 1023)) ? "GSM-900" :
                          ((record.arfcn >=    0) && (record.arfcn <=  124)) ? "GSM-900" :
                          ((record.arfcn >=  955) && (record.arfcn <= 1023)) ? "GSM-900" :
                          ((record.arfcn >=  512) && (record.arfcn <=  885)) ? "DCS-1800" :
                          ((record.arfcn >=  512) && (record.arfcn <=  810)) ? "PCS-1900" :
                          ((record.arfcn >=  128) && (record.arfcn <=  251)) ? "GSM-850" :
                          ((record.arfcn >=  259) && (record.arfcn <=  293)) ? "GSM-450" :
                          ((record.arfcn >=  306) && (record.arfcn <=  340)) ? "GSM-480" :
                          ((record.arfcn >=  438) && (record.arfcn <=  511)) ? "GSM-750" : null :
                       (record.bandTable == 3) ?
                          ((record.arfcn >= 10562) && (record.arfcn <= 10838)) ? "B1: 2100 IMT" :  /* UMTS */
                          ((record.arfcn >=  9662) && (record.arfcn <=  9938)) ? "B2: 1900 PCS" : 
                          ((record.arfcn >=  1162) && (record.arfcn <=  1513)) ? "B3: 1800 DCS" : 
                          ((record.arfcn >=  1537) && (record.arfcn <=  1738)) ? "B4: 1700 AWS" : 
                          ((record.arfcn >=  4357) && (record.arfcn <=  4458)) ? "B5: 850 CLR" : 
                          ((record.arfcn >=  4387) && (record.arfcn <=  4413)) ? "B6: 850" : 
                          ((record.arfcn >=  2237) && (record.arfcn <=  2563)) ? "B7: 2600 IMT-E" : 
                          ((record.arfcn >=  2937) && (record.arfcn <=  3088)) ? "B8: 900 E-GSM" : 
                          ((record.arfcn >=  9237) && (record.arfcn <=  9387)) ? "B9: 1800" : 
                          ((record.arfcn >=  3112) && (record.arfcn <=  3388)) ? "B10: 1700 EAWS" : 
                          ((record.arfcn >=  3712) && (record.arfcn <=  3787)) ? "B11: 1500 LPDC" : 
                          ((record.arfcn >=  3842) && (record.arfcn <=  3903)) ? "B12: 700 LSMH" : 
                          ((record.arfcn >=  4017) && (record.arfcn <=  4043)) ? "B13: 700 USMH" :
                          ((record.arfcn >=  4117) && (record.arfcn <=  4143)) ? "B14: 700 USMH" :
                          ((record.arfcn >=   712) && (record.arfcn <=   763)) ? "B19: 800" :
                          ((record.arfcn >=  4512) && (record.arfcn <=  4638)) ? "B20: 800 EUDD" :
                          ((record.arfcn >=   862) && (record.arfcn <=   912)) ? "B21: 1500 UPDC" :
                          ((record.arfcn >=  4662) && (record.arfcn <=  5038)) ? "B22: 3500" :
                          ((record.arfcn >=  5112) && (record.arfcn <=  5413)) ? "B25: 1900 EPCS" :
                          ((record.arfcn >=  5762) && (record.arfcn <=  5913)) ? "B26: 850 ECLR" :
                          ((record.arfcn >=  6617) && (record.arfcn <=  6813)) ? "B32: 1500 L-band" :
                          ((record.arfcn >=  9500) && (record.arfcn <=  9600)) ? "B33: TD 1900" :    /* TDD */
                          ((record.arfcn >= 10050) && (record.arfcn <= 10125)) ? "B34: TD 2000" :
                          ((record.arfcn >=  9250) && (record.arfcn <=  9550)) ? "B35: TD PCS"   :
                          ((record.arfcn >=  9650) && (record.arfcn <=  9950)) ? "B36: TD PCS"   :
                          ((record.arfcn >=  9550) && (record.arfcn <=  9650)) ? "B37: TD PCS"   :
                          ((record.arfcn >= 12850) && (record.arfcn <= 13100)) ? "B38: TD 2600"  :
                          ((record.arfcn >=  9400) && (record.arfcn <=  9600)) ? "B39: TD 1900"  :
                          ((record.arfcn >= 11500) && (record.arfcn <= 12000)) ? "B40: TD 2300"  :
                          (record.arfcn ==   412) || (record.arfcn ==   437) || (record.arfcn ==   462) ||
                          (record.arfcn ==   487) || (record.arfcn ==   512) || (record.arfcn ==   537) ||
                          (record.arfcn ==   562) || (record.arfcn ==   587) || (record.arfcn ==   612) ||
                          (record.arfcn ==   637) || (record.arfcn ==   662) || (record.arfcn ==   687) ? "B2: 1900 PCS" :
                          (record.arfcn ==  1887) || (record.arfcn ==  1912) || (record.arfcn ==  1937) ||
                          (record.arfcn ==  1962) || (record.arfcn ==  1987) || (record.arfcn ==  2012) ||
                          (record.arfcn ==  2037) || (record.arfcn ==  2062) || (record.arfcn ==  2087) ? "B4: 1700 AWS" :
                          (record.arfcn ==  1007) || (record.arfcn ==  1012) || (record.arfcn ==  1032) ||
                          (record.arfcn ==  1037) || (record.arfcn ==  1062) || (record.arfcn ==  1087) ? "B5: 850 CLR" :
                          (record.arfcn ==  1037) || (record.arfcn ==  1062) ? "B6: 850" :
                          (record.arfcn ==  2587) || (record.arfcn ==  2612) || (record.arfcn ==  2637) ||
                          (record.arfcn ==  2662) || (record.arfcn ==  2687) || (record.arfcn ==  2712) ||
                          (record.arfcn ==  2737) || (record.arfcn ==  2762) || (record.arfcn ==  2787) ||
                          (record.arfcn ==  2812) || (record.arfcn ==  2837) || (record.arfcn ==  2862) ||
                          (record.arfcn ==  2887) || (record.arfcn ==  2912) ? "B7: 2600 IMT-E" :
                          (record.arfcn ==  3412) || (record.arfcn ==  3437) || (record.arfcn ==  3462) ||
                          (record.arfcn ==  3487) || (record.arfcn ==  3512) || (record.arfcn ==  3537) ||
                          (record.arfcn ==  3562) || (record.arfcn ==  3587) || (record.arfcn ==  3612) ||
                          (record.arfcn ==  3637) || (record.arfcn ==  3662) || (record.arfcn ==  3687) ? "B10: 1700 EAWS" :
                          (record.arfcn ==  3932) || (record.arfcn ==  3957) || (record.arfcn ==  3962) ||
                          (record.arfcn ==  3987) || (record.arfcn ==  3992) ? "B12: 700 LSMH" :
                          (record.arfcn ==  4067) || (record.arfcn ==  4092) ? "B13: 700 USMH" :
                          (record.arfcn ==  4167) || (record.arfcn ==  4192) ? "B14: 700 USMH" :
                          (record.arfcn ==   787) || (record.arfcn ==   812) || (record.arfcn ==   837) ? "B19: 800" :
                          (record.arfcn ==  6292) || (record.arfcn ==  6317) || (record.arfcn ==  6342) ||
                          (record.arfcn ==  6367) || (record.arfcn ==  6392) || (record.arfcn ==  6417) ||
                          (record.arfcn ==  6442) || (record.arfcn ==  6467) || (record.arfcn ==  6492) ||
                          (record.arfcn ==  6517) || (record.arfcn ==  6542) || (record.arfcn ==  6567) ||
                          (record.arfcn ==  6592) ? "B25: 1900 EPCS" :
                          (record.arfcn ==  5937) || (record.arfcn ==  5962) || (record.arfcn ==  5987) ||
                          (record.arfcn ==  5992) || (record.arfcn ==  6012) || (record.arfcn ==  6017) ||
                          (record.arfcn ==  6037) || (record.arfcn ==  6042) || (record.arfcn ==  6062) ||
                          (record.arfcn ==  6067) || (record.arfcn ==  6087) ? "B26: 850 ECLR" :
                          (record.arfcn ==  6837) || (record.arfcn ==  6862) || (record.arfcn ==  6887) ||
                          (record.arfcn ==  6912) || (record.arfcn ==  6937) || (record.arfcn ==  6962) ||
                          (record.arfcn ==  6987) || (record.arfcn ==  7012) ? "B32: 1500 L-band" : null :
                       (record.bandTable == 4) ?
                          ((record.arfcn >=     0) && (record.arfcn <=   599)) ? "B1: 2100 IMT" :  /* LTE */
                          ((record.arfcn >=   600) && (record.arfcn <=  1199)) ? "B2: 1900 PCS"    :
                          ((record.arfcn >=  1200) && (record.arfcn <=  1949)) ? "B3: 1800 DCS"    :
                          ((record.arfcn >=  1950) && (record.arfcn <=  2399)) ? "B4: 1700 AWS-1"  :
                          ((record.arfcn >=  2400) && (record.arfcn <=  2649)) ? "B5: 850 CLR"     :
                          ((record.arfcn >=  2650) && (record.arfcn <=  2749)) ? "B6: UMTS only"   :
                          ((record.arfcn >=  2750) && (record.arfcn <=  3449)) ? "B7: 2600 IMT-E"  :
                          ((record.arfcn >=  3450) && (record.arfcn <=  3799)) ? "B8: 900 E-GSM"   :
                          ((record.arfcn >=  3800) && (record.arfcn <=  4149)) ? "B9: 1800"        :
                          ((record.arfcn >=  4150) && (record.arfcn <=  4749)) ? "B10: 1700 EAWS-1":
                          ((record.arfcn >=  4750) && (record.arfcn <=  4949)) ? "B11: 1500 LPDC"  :
                          ((record.arfcn >=  5010) && (record.arfcn <=  5179)) ? "B12: 700 LSMH"   :
                          ((record.arfcn >=  5180) && (record.arfcn <=  5279)) ? "B13: 700 USMH"   :
                          ((record.arfcn >=  5280) && (record.arfcn <=  5379)) ? "B14: 700 USMH"   :
                          ((record.arfcn >=  5730) && (record.arfcn <=  5849)) ? "B17: 700 LSMH"   :
                          ((record.arfcn >=  5850) && (record.arfcn <=  5999)) ? "B18: 800 Lower"  :
                          ((record.arfcn >=  6000) && (record.arfcn <=  6149)) ? "B19: 800 Upper"  :
                          ((record.arfcn >=  6150) && (record.arfcn <=  6449)) ? "B20: 800 DD"     :
                          ((record.arfcn >=  6450) && (record.arfcn <=  6599)) ? "B21: 1500 UPDC"  :
                          ((record.arfcn >=  6600) && (record.arfcn <=  7399)) ? "B22: 3500"       :
                          ((record.arfcn >=  7500) && (record.arfcn <=  7699)) ? "B23: 2000 S-band":
                          ((record.arfcn >=  7700) && (record.arfcn <=  8039)) ? "B24: 1600 L-band":
                          ((record.arfcn >=  8040) && (record.arfcn <=  8689)) ? "B25: 1900 EPCS"  :
                          ((record.arfcn >=  8690) && (record.arfcn <=  9039)) ? "B26: 850 ECLR"   :
                          ((record.arfcn >=  9040) && (record.arfcn <=  9209)) ? "B27: 800 SMR"    :
                          ((record.arfcn >=  9210) && (record.arfcn <=  9659)) ? "B28: 700 APT"    :
                          ((record.arfcn >=  9660) && (record.arfcn <=  9769)) ? "B29: 700 LSMH"   :
                          ((record.arfcn >=  9770) && (record.arfcn <=  9869)) ? "B30: 2300 WCS"   :
                          ((record.arfcn >=  9870) && (record.arfcn <=  9919)) ? "B31: 450 NMT"    :
                          ((record.arfcn >=  9920) && (record.arfcn <= 10359)) ? "B32: 1500 L-band":
                          ((record.arfcn >= 36000) && (record.arfcn <= 36199)) ? "B33: TD 1900"    : /* TDD */
                          ((record.arfcn >= 36200) && (record.arfcn <= 36349)) ? "B34: TD 2000"    :
                          ((record.arfcn >= 36350) && (record.arfcn <= 36949)) ? "B35: TD PCS"     :
                          ((record.arfcn >= 36950) && (record.arfcn <= 37549)) ? "B36: TD PCS"     :
                          ((record.arfcn >= 37550) && (record.arfcn <= 37749)) ? "B37: TD PCS"     :
                          ((record.arfcn >= 37750) && (record.arfcn <= 38249)) ? "B38: TD 2600"    :
                          ((record.arfcn >= 38250) && (record.arfcn <= 38649)) ? "B39: TD 1900"    :
                          ((record.arfcn >= 38650) && (record.arfcn <= 39649)) ? "B40: TD 2300"    :
                          ((record.arfcn >= 39650) && (record.arfcn <= 41589)) ? "B41: TD 2500"    :
                          ((record.arfcn >= 41590) && (record.arfcn <= 43589)) ? "B42: TD 3500"    :
                          ((record.arfcn >= 43590) && (record.arfcn <= 45589)) ? "B43: TD 3700"    :
                          ((record.arfcn >= 45590) && (record.arfcn <= 46589)) ? "B44: TD 700"     :
                          ((record.arfcn >= 46590) && (record.arfcn <= 46789)) ? "B45: TD 1500"    :
                          ((record.arfcn >= 46790) && (record.arfcn <= 54539)) ? "B46: TD U-NII"   :
                          ((record.arfcn >= 54540) && (record.arfcn <= 55239)) ? "B47: TD U-NII-4" :
                          ((record.arfcn >= 55240) && (record.arfcn <= 56739)) ? "B48: TD 3600"    :
                          ((record.arfcn >= 56740) && (record.arfcn <= 58239)) ? "B49: TD 3600"    :
                          ((record.arfcn >= 58240) && (record.arfcn <= 59089)) ? "B50: TD 1500"    :
                          ((record.arfcn >= 59090) && (record.arfcn <= 59139)) ? "B51: TD 1500"    :
                          ((record.arfcn >= 59140) && (record.arfcn <= 60139)) ? "B52: TD 3300"    :
                          ((record.arfcn >= 65536) && (record.arfcn <= 66435)) ? "B65: 2100 IMT"   :
                          ((record.arfcn >= 66436) && (record.arfcn <= 67335)) ? "B66: 1700 EAWS"  :
                          ((record.arfcn >= 67336) && (record.arfcn <= 67535)) ? "B67: 700 EU"     :
                          ((record.arfcn >= 67536) && (record.arfcn <= 67835)) ? "B68: 700 ME"     :
                          ((record.arfcn >= 67836) && (record.arfcn <= 68335)) ? "B69: 2600 IMT-E" :
                          ((record.arfcn >= 68336) && (record.arfcn <= 68585)) ? "B70: 2000 AWS-4" :
                          ((record.arfcn >= 68586) && (record.arfcn <= 68935)) ? "B71: 600 DD"     :
                          ((record.arfcn >= 68936) && (record.arfcn <= 68985)) ? "B72: 450 PMR/PAMR" :
                          ((record.arfcn >= 68986) && (record.arfcn <= 69035)) ? "B73: 450 PMR/PAMR" :
                          ((record.arfcn >= 69036) && (record.arfcn <= 69465)) ? "B74: 1500 L-band":
                          ((record.arfcn >= 69466) && (record.arfcn <= 70315)) ? "B75: 1500 L-band":
                          ((record.arfcn >= 70316) && (record.arfcn <= 70365)) ? "B76: 1500 L-band":
                          ((record.arfcn >= 70366) && (record.arfcn <= 70545)) ? "B85: 700 LSMH"   :
                          ((record.arfcn >=255144) && (record.arfcn <= 256143)) ? "B252: U-NII-1"  : /* Unlicensed */
                          ((record.arfcn >=260894) && (record.arfcn <= 262143)) ? "B255: U-NII-3"  : null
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
                	  ((record.arfcn != Integer.MAX_VALUE && record.arfcn >= 0) ?
                       String.format("%sARFCN: %d\n%s", 
                              record.bandTable == 4 ? "E" : (record.bandTable == 3 ? "U" : ""), 
                              record.arfcn,
                              (record.arfcn != Integer.MAX_VALUE && band != null) ? band + "\n" : "") : "") +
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
                // The description is passed as a new StringBuffer, so the entry gets its own copy
                // of the text.
                controller.cellular.updateCell(new ScanEntry(this, record, new StringBuffer(extra)));
            }
        }
    }
}
