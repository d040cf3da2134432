/*
 * Robolectric tests of the cellular tab and of CellService. Cells are injected through the shadow
 * TelephonyManager. The checks read one of three things: the texts the cellular view draws on a
 * software canvas, the CSV log the service writes, or the cell list the service saves in the
 * "cells" shared preferences. The tab is opened by clicking its status view. The service is built,
 * started with a file extra and destroyed, so that its buffered rows reach the file. The last test
 * drives the options row and its dialog and checks the intents that start and stop the service.
 */
package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CellularTabTest {
    private ScanActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    // LTE cell: ci 0x12345 is shown as "291-69", EARFCN 1300 lies in band 3
    private static CellInfo lte(int rsrp) {
        // The values here come back in the assertions. ci 0x12345 is 74565, which is logged as the
        // GCI, and it is shown as 291-69 because 291*256+69 = 74565. TAC 1234, PCI 7, EARFCN 1300,
        // CQI 9 and TA 3 reappear unchanged.
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01")
                        .setCi(0x12345).setTac(1234).setPci(7).setEarfcn(1300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRssi(-70)
                        .setRsrp(rsrp).setRsrq(-10).setRssnr(12).setCqi(9).setTimingAdvance(3).build())
                .build();
    }

    // a GSM cell is listed under network type 2 (EDGE)
    private static CellInfo gsm(int rssi) {
        // MNC "01" is logged as "262 01" through the %03d %02d pattern. ARFCN 20 lands in the
        // ARFCN column because CellRecord keeps it in its privacy field.
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("262").setMnc("01")
                        .setCid(4321).setLac(567).setArfcn(20).setBsic(5).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())
                .build();
    }

    private static org.robolectric.shadows.ShadowTelephonyManager telephony(Context context) {
        // Cells are set on the shadow of the given context's TelephonyManager; the service tests
        // pass the service itself.
        return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void showCellularTab() {
        activity.findViewById(R.id.status4View).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.tabIndex);
    }

    /** The texts the cellular view draws once its traces have settled. */
    private List<String> drawnTexts() {
        // A fixed 800 by 1600 layout gives the view a size to draw into. Only the canvas of the
        // last of forty frames is inspected.
        ScanCellular view = activity.findViewById(R.id.cellularView);
        view.layout(0, 0, 800, 1600);
        Canvas canvas = null;
        for (int i = 0; i < 40; i++) {
            canvas = new Canvas(Bitmap.createBitmap(800, 1600, Bitmap.Config.ARGB_8888));
            view.draw(canvas);
        }
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    public void cellsShowWithTheirDetailLinesAndLeavingServiceClearsThem() {
        showCellularTab();
        // No looper idle comes before the drawing, yet the view already draws the cells set here.
        telephony(activity).setAllCellInfo(Arrays.asList(lte(-95), gsm(-85)));
        List<String> texts = drawnTexts();
        // RSSNR 12 is drawn as 1.2, while the log keeps 12. The B3 band line is derived from
        // EARFCN 1300.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("LTE 291-69", "TAC: 1234",
                "PLMN: 262 01", "EARFCN: 1300", "B3: 1800 DCS", "PCI: 7", "TA: 3", "CQI: 9",
                "RSRQ: -10", "RSSNR: 1.2", "RSRP: -95")));
        // The GSM rssi of -85 is drawn as a plain dBm figure, and ARFCN 20 is named GSM-900.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("EDGE 4321", "LAC: 567",
                "ARFCN: 20", "GSM-900", "BSIC: 5", "-85 dBm")));

        // the LTE cell seen again keeps one label and takes the new reading
        telephony(activity).setAllCellInfo(Arrays.asList(lte(-80)));
        texts = drawnTexts();
        assertTrue(texts.toString(), texts.contains("RSRP: -80"));
        assertFalse(texts.toString(), texts.contains("RSRP: -95"));
        // A single label shows that the second report merged into the known cell instead of adding
        // a copy, since CellRecord.equals matches on cid and TAC.
        assertEquals(1, texts.stream().filter("LTE 291-69"::equals).count());

        // Out of service reaches the results as a null list, which clears both drawn cells.
        telephony(activity).setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_OUT_OF_SERVICE).build());
        texts = drawnTexts();
        assertFalse(texts.toString(), texts.contains("LTE 291-69") || texts.contains("EDGE 4321"));
    }

    @Test
    public void withoutCellInfoThePollFallsBackToTheCellLocation() {
        showCellularTab();
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(567, 4321);
        telephony(activity).setNetworkOperator("26201");
        telephony(activity).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // An empty cell list makes CellInfoPoller fall back to the legacy cell location.
        telephony(activity).setAllCellInfo(new ArrayList<>());
        telephony(activity).setCellLocation(location);
        // Three seconds of looper time let the poll run. The operator "26201" supplies the PLMN
        // that is drawn as "262 01".
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // a small cid with a non-GSM network type is taken as EDGE
        assertTrue(drawnTexts().containsAll(Arrays.asList("EDGE 4321", "LAC: 567", "PLMN: 262 01")));
    }

    @Test
    public void serviceLogsEachReportedCellAndKeepsKnownCellsAcrossRestarts() throws Exception {
        // The start intent passes this path as the "file" extra, and both service runs below reuse
        // it.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cells.csv");
        Intent start = new Intent(activity, CellService.class).putExtra("file", log.getPath());
        // startCommand writes the CSV header. Rows reach the file only once the buffer passes
        // bufferSize or on destroy, so the file is read after destroy.
        ServiceController<CellService> first = Robolectric.buildService(CellService.class, start).create().startCommand(0, 1);
        telephony(first.get()).setAllCellInfo(Arrays.asList(lte(-95), gsm(-85)));
        telephony(first.get()).setAllCellInfo(Arrays.asList(lte(-80)));
        first.destroy();

        List<String> lines = Files.readAllLines(log.toPath());
        assertTrue(lines.get(0).startsWith("Time;Network;GCI;CID;LAC;PLMN;dBm;PSC;ARFCN;PCI;TA;CQI;RSSNR;RSRQ;;"));
        // newest first: the GSM cell, then the LTE cell, then the LTE cell again
        assertTrue(lines.get(1), lines.get(1).endsWith(";EDGE;4321;4321;567;262 01;-85;;20;;;;;"));
        // RSSNR is logged raw as 12, and RSRQ -10 is the last column.
        assertTrue(lines.get(2), lines.get(2).endsWith(";LTE;74565;291-69;1234;262 01;-95;;1300;7;3;9;12;-10"));
        assertTrue(lines.get(3), lines.get(3).endsWith(";LTE;74565;291-69;1234;262 01;-80;;1300;7;3;9;12;-10"));
        assertEquals(5, lines.size());
        // the merged LTE cell was moved to the front and counted its second sighting
        assertEquals("13 74565 1234 1 262 1 1 1\n2 4321 567 1 262 0 0 0\n",
                activity.getSharedPreferences("cells", Context.MODE_PRIVATE).getString("cells", null));

        // The new service reloads the saved list. Each line holds networkType, cid, LAC/TAC, mnc,
        // mcc and the three hit counts, in the order of CellRecord(int[]). So "13 74565 1234 1 262
        // 1 1 1" is the LTE cell with one merged sighting, and the GSM cell, seen only once, has
        // zero hits.
        ServiceController<CellService> second = Robolectric.buildService(CellService.class, start).create().startCommand(0, 2);
        // the new monitor loads both cells; registering reports the LTE cell still in view
        telephony(second.get()).setAllCellInfo(Arrays.asList(gsm(-90)));
        second.destroy();
        // After the restart the GSM cell is merged once, giving hits of 1, and moves to the front;
        // the LTE cell's counts reach 2.
        assertEquals("2 4321 567 1 262 1 1 1\n13 74565 1234 1 262 2 2 2\n",
                activity.getSharedPreferences("cells", Context.MODE_PRIVATE).getString("cells", null));
    }

    @Test
    public void optionsRowStartsAndStopsTheMonitorThroughTheDialog() {
        showCellularTab();
        ListView options = activity.findViewById(R.id.resultList);
        // Row 9 of the options list is the monitor row, and its label switches between start and
        // stop.
        assertEquals(activity.getString(R.string.button_start_monitor), options.getAdapter().getItem(9));
        options.performItemClick(null, 9, 9);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK runs ScanDialogClickListener's "startmon" case, which hands the dialog's default
        // path, storageDir plus "/cells.txt", to the cellular tab.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CellService.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.storageDir + "/cells.txt", started.getStringExtra("file"));

        // Robolectric only records the start request, so the service is built from the recorded
        // intent; refreshTab(-1) then relabels the options.
        ServiceController<CellService> service = Robolectric.buildService(CellService.class, started).create().startCommand(0, 1);
        activity.refreshTab(-1);
        assertEquals(activity.getString(R.string.button_stop_monitor), options.getAdapter().getItem(9));
        options.performItemClick(null, 9, 9);
        // OK now takes the "stopmon" case, which passes an empty path, and the tab stops the
        // service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CellService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
