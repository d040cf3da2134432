/*
 * Turns iw-style scan text into the scan tab's expandable list, with one group row per BSS entry
 * and one child row per raw line, and handles search, expand and collapse, file load, save and
 * share, and starting scans. Text reaches parseScanResults from parseScan and loadFromFile.
 * parseScanResults clears and refills the groups and children lists in place. The adapter built in
 * the constructor reads those same lists, so a notifyDataSetChanged call is enough to show the new
 * data. Clicks, search and scrolling share the selectedGroup and selectedChild pair. The
 * SCAN_RESULTS receiver registered in the constructor must be released through unregister.
 */
package com.fenmenix.iwscan;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/**
 * One instance is the scroll, click, group-click, child-click and key listener for its views, and
 * it is also the Runnable whose run() starts a scan without refresh.
 */
public final class ScanListController implements AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        View.OnClickListener, View.OnKeyListener, Runnable {
    ScanActivity activity = null;
    private TextView scanButton = null;
    private TextView toggleButton = null;
    TextView statusView = null;
    ExpandableListView listView = null;
    private TextView titleView = null;
    private EditText searchField = null;
    /**
     * Holds the result of activity.appVersionBefore for the update string; refreshState clears it
     * on the first resume so that refreshTab(1) runs only once.
     */
    private boolean firstLoad = true;
    /**
     * Index of the first visible item at the previous onScroll call; onScroll compares against it
     * to tell the drag direction.
     */
    private int lastFirstVisible = 0;
    /**
     * Last state passed to onScrollStateChanged; onScroll moves the search bar only while this is
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState = 0;
    /**
     * Last text given to parseScanResults; saveToFile writes it out and parseScan in append mode
     * adds new text after it.
     */
    private String scanText = "";
    private BroadcastReceiver scanReceiver = null;
    /**
     * Fixed to Locale.US so the stored scan date has the same digits and layout on every device
     * locale; parseScanResults formats it once per call, so all entries of one parse share one
     * timestamp.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss", Locale.US);
    private SimpleExpandableListAdapter adapter = null;
    /**
     * Group maps in ascending frequency order, keyed "0" to "11". The adapter holds this same list
     * object, so it must be cleared and refilled, never replaced.
     */
    private ArrayList groups = new ArrayList();
    /**
     * Parallel to groups: index k holds the list of SingleEntryMap rows for group k, starting with
     * its BSS line. Every insert into groups has a matching insert here at the same index.
     */
    private ArrayList children = new ArrayList();
    /**
     * -1 means nothing is selected. With selectedChild also -1, a set selectedGroup means the
     * group row itself is selected. parseScanResults resets both.
     */
    int selectedGroup = -1;
    int selectedChild = -1;
    /**
     * parseScanResults indexes this with the channel width field plus one, for example 1 gives
     * "80" and 3 gives "80+80". Values above 8 run past the end, and the row catch reports the
     * exception.
     */
    static final String[] channelWidths = {"20", "40", "80", "160", "80+80", "0", "0", "0", "0", "0"};

    public ScanListController(ScanActivity activity) {
        this.activity = activity;
        // Read before any view is touched, so refreshState's first resume can see it.
        this.firstLoad = activity.appVersionBefore(activity.getString(R.string.app_update));
        this.scanButton = (TextView)activity.findViewById(R.id.scanButton);
        this.scanButton.setOnClickListener(this);
        this.toggleButton = (TextView)activity.findViewById(R.id.toggleButton);
        this.toggleButton.setOnClickListener(this);
        this.statusView = (TextView)activity.findViewById(R.id.statusView);
        this.statusView.setOnClickListener(activity);
        this.titleView = (TextView)activity.findViewById(R.id.titleView);
        this.titleView.setOnClickListener(this);
        this.searchField = (EditText)activity.findViewById(R.id.searchField);
        this.searchField.setOnKeyListener(this);
        activity.findViewById(R.id.historyButton).setOnClickListener(this);
        activity.findViewById(R.id.searchButton).setOnClickListener(this);
        this.listView = (ExpandableListView)activity.findViewById(R.id.listView);
        this.listView.setEnabled(true);
        this.listView.setOnScrollListener(this);
        this.listView.setOnGroupClickListener(this);
        this.listView.setOnChildClickListener(this);
        // Long clicks go to a separate listener object, which is given this controller.
        this.listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        this.listView.setIndicatorBounds(0, 0);
        this.listView.setIndicatorBoundsRelative(0, 0);
        // The empty from and to arrays mean SimpleExpandableListAdapter binds no columns itself;
        // ScanResultsExpandableAdapter gets this controller and the shared lists to fill rows.
        this.adapter = new ScanResultsExpandableAdapter(this, activity, this.groups, R.layout.groups, new String[]{}, new int[]{}, this.children, R.layout.children, new String[]{}, new int[]{});
        this.listView.setAdapter(this.adapter);
        ((SwipeRefreshLayout)this.listView.getParent()).setOnRefreshListener(new RefreshListener(this));
        this.scanReceiver = new ScanBroadcastReceiver(this);
        // Registered on the activity for every controller built, so each construction needs one
        // unregister call or the receiver leaks.
        activity.registerReceiver(this.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
    }

    /**
     * Unregisters and drops the receiver, then cancels any pending run of this Runnable posted on
     * statusView. A second call skips the receiver because the field is already null.
     */
    public final void unregister() {
        if (this.scanReceiver != null) {
            this.activity.unregisterReceiver(this.scanReceiver);
        }
        if (this.scanReceiver != null) {
            this.scanReceiver = null;
        }
        this.statusView.removeCallbacks(this);
    }

    /**
     * Returns the larger of maxRate and the highest rate found in ratesTxt, truncated to int. When
     * the text contains "MCS", each number is an index looked up in the table below, with width 40
     * choosing the left values and any other width the right ones. Otherwise each number counts as
     * a rate as it stands. spectrum5Second is not read.
     */
    private static int parseMaxRate(int channelWidth, boolean spectrum5Second, String ratesTxt, int maxRate) {
        Scanner ratesScan = new Scanner(ratesTxt);
        // One "MCS" anywhere makes every number in the text an index, including numbers in the
        // label.
        boolean ht = ratesTxt.contains("MCS");
        while (true) {
            // findInLine only matches runs of digits, so "5.5" yields 5 and then 5, and "0-15"
            // yields only the ends 0 and 15, not the indexes between them. Scanning stops at the
            // first line break, which parseScanResults never puts in.
            String value = ratesScan.findInLine("[0-9]+");
            if (value == null) {
                ratesScan.close();
                return maxRate;
            }
            if (ht) {
                // Indexes with no case (above 32) leave maxRate unchanged. Example: "HT RX MCS
                // rate indexes supported: 0-15" at width 40 gives 15.0 for index 0 and then 300.0
                // for index 15, so maxRate becomes 300 if it was lower.
                switch (Integer.parseInt(value)) {
                    case 0:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 15.0 : 7.2);
                        break;
                    case 1:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 30.0 : 14.4);
                        break;
                    case 2:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 45.0 : 21.7);
                        break;
                    case 3:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 60.0 : 28.9);
                        break;
                    case 4:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 90.0 : 43.3);
                        break;
                    case 5:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 120.0 : 57.8);
                        break;
                    case 6:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 135.0 : 65.0);
                        break;
                    case 7:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 150.0 : 72.2);
                        break;
                    case 8:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 30.0 : 14.4);
                        break;
                    case 9:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 60.0 : 28.9);
                        break;
                    case 10:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 90.0 : 43.3);
                        break;
                    case 11:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 120.0 : 57.8);
                        break;
                    case 12:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 180.0 : 86.7);
                        break;
                    case 13:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 240.0 : 115.6);
                        break;
                    case 14:
                        maxRate = Math.max(maxRate, channelWidth == 40 ? 270 : 130);
                        break;
                    case 15:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 300.0 : 144.4);
                        break;
                    case 16:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 45.0 : 21.7);
                        break;
                    case 17:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 90.0 : 43.3);
                        break;
                    case 18:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 135.0 : 65.0);
                        break;
                    case 19:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 180.0 : 86.7);
                        break;
                    case 20:
                        maxRate = Math.max(maxRate, channelWidth == 40 ? 270 : 130);
                        break;
                    case 21:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 360.0 : 173.3);
                        break;
                    case 22:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 405.0 : 195.0);
                        break;
                    case 23:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 450.0 : 216.7);
                        break;
                    case 24:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 60.0 : 28.8);
                        break;
                    case 25:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 120.0 : 57.6);
                        break;
                    case 26:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 180.0 : 86.8);
                        break;
                    case 27:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 240.0 : 115.6);
                        break;
                    case 28:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 360.0 : 173.2);
                        break;
                    case 29:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 480.0 : 231.2);
                        break;
                    case 30:
                        maxRate = Math.max(maxRate, channelWidth == 40 ? 540 : 260);
                        break;
                    case 31:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 600.0 : 288.8);
                        break;
                    case 32:
                        maxRate = (int)Math.max((double)maxRate, channelWidth == 40 ? 7.2 : 0.0);
                        break;
                }
            } else {
                // Example: "Supported rates: 1.0* 2.0* 5.5* 11.0*" yields 1, 0, 2, 0, 5, 5, 11, 0,
                // so the result is max(maxRate, 11).
                maxRate = Math.max(maxRate, Integer.parseInt(value));
            }
        }
    }

    /**
     * Indexes straight into the parallel lists. Bad positions throw IndexOutOfBoundsException, and
     * a key the map lacks returns null.
     */
    final String getChildValue(int groupPosition, int childPosition, String key) {
        HashMap item = (HashMap)((ArrayList)this.children.get(groupPosition)).get(childPosition);
        return (String)item.get(key);
    }

    /**
     * Reads one field of a group map, such as "0" for the SSID or "2" for the frequency. Every
     * value is stored as a String.
     */
    final String getGroupValue(int groupPosition, String key) {
        HashMap item = (HashMap)this.groups.get(groupPosition);
        return (String)item.get(key);
    }

    // Returns the first line containing key, cut to start at key, or "" if none does.
    static String substringFrom(String[] lines, String key) {
        for (String line : lines) {
            if (line.contains(key)) {
                return line.substring(line.indexOf(key));
            }
        }
        return "";
    }

    /**
     * Writes the sub-lines of the WPA: or RSN: section as iw prints them, from the WifiManager
     * capabilities entry that begins with "[" + prefix, for example "[WPA2-PSK-CCMP+TKIP" gives
     * the cipher and authentication lines of CCMP TKIP and PSK. The first cipher stands for the
     * group cipher, which the capabilities do not name. "" when no entry matches.
     */
    final String annotateCapabilities(String[] caps, String prefix) {
        // Only the first entry whose text starts with "[" plus the prefix is used.
        for (String cap : caps) {
            if (cap.startsWith("[" + prefix)) {
                String[] parts = cap.split("-");
                // An entry with fewer than three dash-separated parts throws
                // ArrayIndexOutOfBoundsException to the caller. The '+' lists become
                // space-separated, and EAP is written as IEEE 802.1X.
                return " * Version: 1\n\t\t * Group cipher: " + parts[2].split("\\+")[0]
                        + "\n\t\t * Pairwise ciphers: " + parts[2].replace('+', ' ')
                        + "\n\t\t * Authentication suites: " + parts[1].replace('+', ' ').replace("EAP", "IEEE 802.1X");
            }
        }
        return "";
    }

    /**
     * Rebuilds groups and children from iw-style scan text. Each "BSS" line opens an entry,
     * indented lines fill in its fields, and the next "BSS" line or the end of the text closes it.
     * Input that does not start with "BSS" leaves the list empty. Returns the result of
     * expandAndScroll(false, ...), which is always false.
     */
    public final boolean parseScanResults(String results, boolean selectFirstSsid, boolean appendMode, boolean writeFile) {
        // Collects the raw rows of the current entry so that, in append mode, saveNetwork can
        // store them; it is emptied each time a new BSS line starts.
        StringBuilder plainscan = new StringBuilder(2048);
        // Stored before parsing, so scanText holds even text that does not start with BSS.
        this.scanText = results;
        String[] rows = results.split("\n");
        int centerFreq = 0;
        int maxRate = 0;
        int freq = 0;
        String bss = "";
        String ssid = "";
        String ciphers = "";
        String auth = "";
        String level = "";
        String channelWidth = "";
        String channel = "";
        String wps = "";
        String model = "";
        String modelnum = "";
        String htMcsSet = "";
        String stationCount = "";
        String channelUtil = "";
        // Taken once per call, so every network saved by this parse gets the same date string.
        String ds = this.dateFormat.format(new Date());
        HashMap group = null;
        ArrayList children = null;
        // Clearing and resetting the selection here means old indexes never point into the rebuilt
        // lists.
        this.groups.clear();
        this.selectedGroup = -1;
        this.children.clear();
        this.selectedChild = -1;
        if (results.startsWith("BSS")) {
            // One empty row past the last closes the last entry after its own rows were read.
            for (int i = 0; i <= rows.length; i++) {
                try {

                    // The extra pass after the last row gets an empty row, which matches none of
                    // the prefixes and only reaches the i == rows.length branch.
                    String row = i < rows.length ? rows[i] : "";
                    // Only the first SSID line of an entry counts. It also sets the width to "20",
                    // which later rate, offset or width rows can change.
                    if (row.startsWith("\tSSID: ") && ssid.isEmpty()) {
                        ssid = row.substring(7);
                        channelWidth = "20";
                    } else {
                        if (row.startsWith("\tfreq: ")) {
                            freq = Integer.parseInt(row.substring(7));
                            centerFreq = freq;
                        } else {
                            if (row.startsWith("\tcapability: ")) {
                                // Keeps the first word after the prefix. Example: "\tcapability:
                                // ESS Privacy ShortSlotTime" gives auth "ESS" and ciphers "WEP".
                                auth = row.substring(13).split(" ")[0];
                                ciphers = row.contains("Privacy") ? "WEP" : "";
                            } else {
                                if (row.startsWith("\tsignal: ")) {
                                    // Splitting on a dot or space drops the fraction and unit:
                                    // "\tsignal: -67.00 dBm" gives "-67".
                                    level = row.substring(9).split("[. ]")[0];
                                } else {
                                    if (row.startsWith("\tDS Parameter set: ")) {
                                        // Takes the text from character 27, eight characters past
                                        // the end of the 19-character prefix.
                                        channel = row.substring(27);
                                    } else {
                                        if (row.startsWith("\tWPS:")) {
                                            wps = "WPS";
                                        } else {
                                            if (row.startsWith("\tRSN:")) {
                                                ciphers = "WPA2";
                                            } else {
                                                if (row.startsWith("\tWPA:")) {
                                                    // Turns a Privacy "WEP" into "WPA". If an RSN row
                                                    // already set "WPA2", there is no "WEP" to replace
                                                    // and it stays "WPA2".
                                                    ciphers = ciphers.replace("WEP", "WPA");
                                                } else {
                                                    if (row.startsWith("\tSupported rates:")) {
                                                        maxRate = parseMaxRate(0, true, row, maxRate);
                                                        // With no MCS in the row, the result is the largest
                                                        // number seen so far. At 11 or below the width
                                                        // becomes "22", above 11 it becomes "20".
                                                        channelWidth = maxRate > 0xB ? "20" : "22";
                                                    } else if (row.startsWith("\tExtended supported rates:")) {
                                                        maxRate = parseMaxRate(0, true, row, maxRate);
                                                        channelWidth = maxRate > 0xB ? "20" : "22";
                                                    } else if (row.startsWith("\t\tHT RX MCS rate indexes supported:")) {
                                                        // HT index rows are only gathered here. They are
                                                        // turned into a rate once the secondary channel
                                                        // offset row gives the width.
                                                        htMcsSet += row;
                                                    } else if (row.startsWith("\t\tHT TX/RX MCS rate indexes supported:")) {
                                                        htMcsSet += row;
                                                    } else if (row.startsWith("\t\t * Model: ")) {
                                                        model = row.substring(12);
                                                    } else if (row.startsWith("\t\t * Model Number: ")) {
                                                        modelnum = row.substring(19);
                                                    } else if (row.startsWith("\t\t * station count: ")) {
                                                        stationCount = row.substring(20);
                                                    } else if (row.startsWith("\t\t * channel utilisation: ")) {
                                                        channelUtil = row.substring(26);
                                                    } else if (row.startsWith("\t\t * primary channel: ")) {
                                                        channel = row.substring(22);
                                                    } else if (row.startsWith("\t\t * secondary channel offset: ")) {
                                                        // channel must already hold a plain number from a DS
                                                        // or primary channel row. Otherwise parseInt throws,
                                                        // the row catch reports it, and the width and rate
                                                        // from this row are lost.
                                                        int ch = Integer.parseInt(channel);
                                                        int offset = row.contains("below") ? -4 : (row.contains("above") ? 4 : 0);
                                                        centerFreq += offset < 0 ? -10 : offset > 0 ? 10 : 0;
                                                        channelWidth = offset != 0 ? "40" : "20";
                                                        // Example: primary channel 6 with "above" gives
                                                        // channel "6,10", width "40" and centerFreq freq+10.
                                                        // If the second channel works out to 14 it is shown
                                                        // as "13+", and 15 is shown as "14".
                                                        channel += offset != 0 ? "," + (ch + offset == 14 ? "13+" : ch + offset == 15 ? "14" : ch + offset)
                                                                : "";
                                                        maxRate = parseMaxRate(offset != 0 ? 40 : 20, true, htMcsSet, maxRate);
                                                    } else if (row.startsWith("\t\tVHT RX highest supported: ")) {
                                                        maxRate = parseMaxRate(0, true, row, maxRate);
                                                    } else if (row.startsWith("\t\tVHT TX highest supported: ")) {
                                                        maxRate = parseMaxRate(0, true, row, maxRate);
                                                    } else if (row.startsWith("\t\t * channel width: ")) {
                                                        int width = Integer.parseInt(row.substring(20).split(" ")[0]);
                                                        // A width of 0 keeps the width set earlier, from an
                                                        // SSID, rate or offset row.
                                                        channelWidth = width > 0 ? channelWidths[width + 1] : channelWidth;
                                                    } else if (row.startsWith("\t\t * center freq segment 1: ")) {
                                                        int seg = Integer.parseInt(row.substring(28));
                                                        // Used only above 5000 MHz and with a non-zero
                                                        // segment; otherwise the frequency set by the freq
                                                        // or offset rows stays.
                                                        centerFreq = freq > 5000 && seg > 0 ? ScanWiFi.channelToFrequency(seg) : centerFreq;
                                                    } else if (row.startsWith("BSS") || i == rows.length) {
                                                        // a new BSS line or the end of the text closes the current entry
                                                        boolean lastRow = i == rows.length;
                                                        // Each network is saved only with a license, storage
                                                        // enabled and an open entry. Any database failure is
                                                        // swallowed, so saving never stops the parse.
                                                        if (this.activity.license != null) {
                                                            if (!(!this.activity.storageEnabled || group == null)) {
                                                                try {
                                                                    ScanDatabase db = this.activity.getScanDatabase();
                                                                    String freqStr = freq + "";
                                                                    String maxRateStr = maxRate > 0 ? maxRate + "" : "";
                                                                    // The scan date and the raw entry text are stored
                                                                    // only in append mode, and the location only when
                                                                    // selectFirstSsid is true; otherwise they are passed
                                                                    // as null.
                                                                    String scanDate = appendMode ? ds : null;
                                                                    String latitude = selectFirstSsid ? activity.getLocationTracker().getLatitude() : null;
                                                                    String longitude = selectFirstSsid ? activity.getLocationTracker().getLongitude() : null;
                                                                    String provider = selectFirstSsid ? activity.getLocationTracker().getProvider() : null;
                                                                    String savedScan = appendMode ? plainscan.toString() : null;
                                                                    db.saveNetwork(bss, ssid,
                                                                            auth, freqStr,
                                                                            channel, channelWidth,
                                                                            maxRateStr, level,
                                                                            ciphers, wps,
                                                                            scanDate, latitude,
                                                                            longitude, provider,
                                                                            null, savedScan);
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                        // group is null only at the first BSS line, when no
                                                        // entry is open yet.
                                                        if (group != null) {
                                                            try {
                                                                group.put("0", ssid);
                                                                group.put("1", channel);
                                                                group.put("2", freq + "");
                                                                group.put("3", level);
                                                                group.put("4", bss);
                                                                group.put("5", ciphers);
                                                                group.put("6", auth);
                                                                group.put("7", wps);
                                                                group.put("8", channelWidth);
                                                                // Example: station count "3" with utilisation
                                                                // "120/255" gives "3/" + 120*100/255 = "3/47%". A
                                                                // utilisation without a station count gives "/47%".
                                                                group.put("9", channelUtil.isEmpty() ? "" : stationCount + "/" + (Integer.parseInt(channelUtil.split("/")[0]) * 0x64) / 0xFF + "%");
                                                                // A model number that is empty, or an optional
                                                                // non-digit followed only by digits, dots or slashes
                                                                // (such as "1.0"), is replaced by the model name.
                                                                group.put("10", modelnum.matches("\\D?[0-9./]*") ? model : modelnum);
                                                                group.put("11", centerFreq + "");
                                                                int k = 0;
                                                                // Stops at the first group whose frequency is not
                                                                // lower. Example: frequencies [2412, 2437, 5180]
                                                                // with a new 2437 give k = 1, so the new entry goes
                                                                // before the older 2437.
                                                                while (k < this.groups.size() && Integer.parseInt(getGroupValue(k, "2")) < freq) {
                                                                    k++;
                                                                }
                                                                // groups and children get the same index, which
                                                                // keeps them parallel for the adapter and
                                                                // getChildValue.
                                                                this.groups.add(k, group);
                                                                this.children.add(k, children);
                                                            } catch (Exception e) {
                                                                // A failed insert drops only this entry; the reset
                                                                // below still runs.
                                                                this.activity.setDetailText("insert: " + e.toString());
                                                            }
                                                        }
                                                        // On the extra pass no new entry is opened, so the
                                                        // final group is not added twice.
                                                        if (!lastRow) {
                                                            group = new HashMap();
                                                        }
                                                        if (!lastRow) {
                                                            children = new ArrayList();
                                                        }
                                                        // Keeps the 17 characters after "BSS ". A shorter
                                                        // line throws before the resets below run, so the
                                                        // open entry would keep the previous entry's fields.
                                                        bss = !lastRow ? row.substring(4, 21) : "";
                                                        plainscan.setLength(0);
                                                        centerFreq = 0;
                                                        maxRate = 0;
                                                        freq = 0;
                                                        modelnum = "";
                                                        model = "";
                                                        htMcsSet = "";
                                                        stationCount = "";
                                                        wps = "";
                                                        ciphers = "";
                                                        auth = "";
                                                        level = "";
                                                        channelWidth = "";
                                                        channel = "";
                                                        ssid = "";
                                                        channelUtil = "";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The empty extra row is not added as a child.
                    if (i < rows.length)
                        children.add(new SingleEntryMap(this, row));
                    plainscan.append(row).append('\n');
                } catch (Exception e) {
                    // A failing row is reported and skipped: it is neither added as a child nor
                    // kept in plainscan, and later rows go on.
                    this.activity.setDetailText("process: " + e.toString());
                }
            }
        }
        // The adapter reads the lists that were just refilled, so this notification is all it
        // needs to redraw.
        this.adapter.notifyDataSetChanged();
        if (writeFile) {
            // The second argument is 1 only when rescanDelay is exactly 1000.
            this.activity.getSettingsTab().getScanView().updateGraph(this.groups, this.activity.rescanDelay == 1000 ? 1 : 0);
        }
        // selectedGroup is -1 here, so every group collapses and the list scrolls to the top.
        return expandAndScroll(false, this.selectedGroup);
    }

    /**
     * Fills the options list from ScanMenuItems; the returned true does not depend on the outcome.
     */
    public final boolean bindListView(ListView listView) {
        listView.setAdapter(new OptionsAdapter(this, this.activity, R.layout.options, new ScanMenuItems(this)));
        listView.setOnItemClickListener(new OptionsItemClickListener(this, listView));
        return true;
    }

    /**
     * Sets the title and plays a slide-in animation each time.
     */
    public final boolean setTitle(String title) {
        this.titleView.setText(title);
        this.titleView.startAnimation(AnimationUtils.makeInAnimation(this.activity, true));
        return true;
    }

    /**
     * Redraws the visible rows without notifying the adapter of changed data.
     */
    public final void refreshList() {
        this.listView.invalidateViews();
    }

    /**
     * In append mode the new text goes after the previous scanText, so the list is rebuilt from
     * both. It always passes appendMode false and writeFile true to parseScanResults.
     */
    public final boolean parseScan(String logdata, boolean appendMode) {
        return parseScanResults(appendMode ? this.scanText + logdata : logdata, false, false, true);
    }

    public final View getContainer() {
        return this.activity.findViewById(R.id.scanContainer);
    }

    /**
     * Cancels any pending run of this Runnable on statusView first. A new scan thread starts when
     * refresh is false, or when removeCallbacks returns false.
     */
    public final boolean startScan(boolean refresh) {
        if (!this.statusView.removeCallbacks(this) || !refresh) {
            this.activity.setTitle(this.activity.getString(R.string.scanning));
            new Thread(new WifiScanTask(this)).start();
        }
        return true;
    }

    /**
     * statusView's activated state also decides whether expandAndScroll updates the toggle button
     * label.
     */
    public final void refreshState(boolean resumed, boolean refresh) {
        this.statusView.setActivated(resumed || this.activity.tabIndex == 0);
        if (resumed && this.firstLoad) {
            this.firstLoad = false;
            this.activity.refreshTab(1);
        }
        // Every resume with refresh true refreshes tab 2.
        if (resumed && refresh) {
            this.activity.refreshTab(2);
        }
        // A resume with an empty list starts a scan on its own.
        if (resumed && this.groups.isEmpty()) {
            startScan(false);
        }
        if (resumed) {
            this.scanButton.setOnClickListener(this);
        }
        if (resumed) {
            this.toggleButton.setOnClickListener(this);
        }
        if (resumed) {
            this.scanButton.setText(R.string.scan_start);
        }
        // Syncs the toggle label with the current expansion when the tab comes back.
        if (resumed) {
            hasMixedExpansion(-1);
        }
    }

    /**
     * With resumed true it expands the group at lastExpanded, or every group when lastExpanded is
     * negative. With resumed false it collapses all groups. It then scrolls to the selection and
     * returns resumed.
     */
    public final boolean expandAndScroll(boolean resumed, int lastExpanded) {
        for (int i = 0; i < this.groups.size(); ++i) {
            if (resumed && (i == lastExpanded || lastExpanded < 0)) {
                this.listView.expandGroup(i);
            } else {
                this.listView.collapseGroup(i);
            }
        }
        this.listView.invalidateViews();
        // Packed positions are turned into flat ones because collapsed groups hide their children.
        // With no selection it scrolls to position 0.
        int pos = this.selectedGroup < 0 ? 0 : this.listView.getFlatListPosition(this.selectedChild < 0 ? ExpandableListView.getPackedPositionForGroup(this.selectedGroup) : ExpandableListView.getPackedPositionForChild(this.selectedGroup, this.selectedChild));
        // A selected child lands a quarter of the list height from the top, while a group lands at
        // the top; the scroll takes 100 ms.
        this.listView.smoothScrollToPositionFromTop(pos, this.selectedChild < 0 ? 0 : this.listView.getHeight() / 4, 100);
        ((View)this.listView.getParent()).scrollTo(0, 0);
        // Brings back the search bar that onScroll may have hidden while dragging.
        if (!((View)this.searchField.getParent()).isShown()) {
            ((View)this.searchField.getParent()).setVisibility(View.VISIBLE);
            ((View)this.searchField.getParent()).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_down_top));
        }
        if (this.statusView.isActivated()) {
            this.toggleButton.setText(resumed ? R.string.collapse_all : R.string.expand_all);
        }
        return resumed;
    }

    /**
     * XOR counts the given group when it is collapsed and every other group when it is expanded.
     * Since onGroupClick lets the list toggle the group, the label says collapse_all when some
     * group will be open after the click. Example: groups 0 and 1 collapsed, click on 1: i=1 gives
     * true, so collapse_all. With -1 it is true when any group is expanded.
     */
    private boolean hasMixedExpansion(int groupPosition) {
        boolean mixed = false;
        int i = 0;
        while (i < this.groups.size()) {
            if (i == groupPosition ^ this.listView.isGroupExpanded(i)) {
                mixed = true;
                break;
            }
            i++;
        }
        this.toggleButton.setText(mixed ? R.string.collapse_all : R.string.expand_all);
        return mixed;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.scanButton: {
                this.activity.setTab(0, false);
            } break;
            case R.id.historyButton: {
                this.activity.showPopupMenu(view, this.activity.storageHistory, new ItemClickListener(this));
            } break;
            case R.id.toggleButton: {
                // If any group is open, everything collapses; if none is, everything expands. The
                // child selection is dropped so the scroll goes to the group.
                boolean mixed = this.hasMixedExpansion(-1);
                this.selectedChild = -1;
                this.expandAndScroll(!mixed, -1);
            } break;
            case R.id.titleView: {
                this.activity.showPopupMenu(view, new HeaderList(this), new ButtonClickListener(this));
            } break;
            case R.id.searchButton: {
                this.submitQuery(this.searchField.getText().toString());
            } break;
        }
    }

    /**
     * Only the key-up of Enter runs a search.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // The keyboard is hidden only when the search ran and returned true.
        return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && this.submitQuery(this.searchField.getText().toString()) ? this.activity.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0) : false;
    }

    /**
     * Switches to tab 1 only while tab 0 is showing and returns setTab's result; from any other
     * tab it does nothing and returns false.
     */
    public final boolean scanIfIdle() {
        return this.activity.tabIndex == 0 ? this.activity.setTab(1, false) : false;
    }

    /**
     * The query moves to the front of storageHistory with its original case, and an earlier copy
     * is removed first so it appears only once. The match itself ignores case.
     */
    private boolean submitQuery(String query) {
        query.toLowerCase();
        this.activity.storageHistory.remove(query);
        this.activity.storageHistory.add(0, query);
        return findMatch(query.toLowerCase());
    }

    /**
     * A negative childPosition copies the group's SSID, and any other value copies the trimmed
     * child row text.
     */
    public final boolean copyItem(int groupPosition, int childPosition) {
        String value = childPosition < 0 ? this.getGroupValue(groupPosition, "0") : this.getChildValue(groupPosition, childPosition, null).trim();
        this.activity.getClipboardManager().setPrimaryClip(ClipData.newPlainText(null, value));
        this.activity.showAbout(value, true);
        return this.activity.showMessage(null, R.string.copy_item, new Object[0]);
    }

    /**
     * Steps through matches in child rows. Pass 0 starts right after the current selection and
     * runs to the end; pass 1 starts again from (0,0) to wrap around. Example: with selection
     * (2,5), pass 0 checks group 2 from child 6 and then groups 3 onward. A match selects it,
     * expands only its group and returns true.
     */
    private boolean findMatch(String query) {
        try {
            if (query != null) {
                for (int pass = 0; pass < 2; ++pass) {
                    for (int i = pass > 0 ? 0 : Math.max(0, this.selectedGroup); i < this.children.size(); ++i) {
                        // Only the selected group starts past the selected child; later groups
                        // start at 0. selectedChild -1 starts at child 0.
                        int j = pass > 0 ? 0 : this.selectedGroup == i ? this.selectedChild + 1 : 0;
                        while (j < ((ArrayList)this.children.get(i)).size()) {
                            if (this.getChildValue(i, j, null).toLowerCase().contains(query)) {
                                this.selectedGroup = i;
                                this.selectedChild = j;
                                return this.expandAndScroll(true, this.selectedGroup);
                            }
                            ++j;
                        }
                    }
                }
                // Reached when neither pass matched; the message shows the title and the query.
                return this.activity.showMessage(null, R.string.find_fail, new Object[]{this.titleView.getText(), query});
            }
        } catch (Exception e) {}
        // Exceptions during the search are swallowed, and true is returned.
        return true;
    }

    public final boolean setSearchText(String newtext) {
        this.searchField.setText(newtext);
        // The cursor is put at the end of the new text.
        this.searchField.setSelection(newtext.length());
        this.searchField.startAnimation(AnimationUtils.makeInAnimation(this.activity, false));
        return true;
    }

    /**
     * Returning false lets the list run its own child-click handling. invalidateViews redraws the
     * rows so the new selection shows.
     */
    public final boolean onChildClick(ExpandableListView parent, View clicked, int groupPosition, int childPosition, long id) {
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;
        this.listView.invalidateViews();
        return false;
    }

    /**
     * Selects the group row. Returning false lets the list expand or collapse it after
     * hasMixedExpansion has set the label for that result.
     */
    public final boolean onGroupClick(ExpandableListView parent, View clicked, int groupPosition, long id) {
        this.selectedGroup = groupPosition;
        this.selectedChild = -1;
        this.hasMixedExpansion(groupPosition);
        return false;
    }

    /**
     * A null name opens a file-name dialog that starts at iwscan.txt in the storage directory. A
     * named file is read whole and parsed in append mode, so the date and raw text are saved, with
     * the graph updated only when a license is present.
     */
    public final boolean loadFromFile(String fileName) {
        if (fileName == null) return this.activity.showInputDialog(this.activity.storageDir + "/" + "iwscan.txt", "openscan", ".txt", R.string.scan_file_load_title);
        try (InputStream inStream = new FileInputStream(fileName)) {
            // available() sizes the buffer, and read's count limits the string. An empty file
            // gives "", which does not start with BSS, so the list ends up empty.
            byte[] fBytes = new byte[inStream.available()];
            this.parseScanResults(new String(fBytes, 0, inStream.read(fBytes)), false, true, this.activity.license != null);
        } catch (Exception e) {
            this.activity.showMessage(e.getMessage(), 0, new Object[0]);
        }
        return true;
    }

    /**
     * A null name opens the save dialog. Otherwise scanText is written in the platform default
     * charset, and a path containing "/cache/" is then offered to a share chooser.
     */
    public final boolean saveToFile(String fileName) {
        if (fileName == null) {
            return this.activity.showInputDialog(this.activity.storageDir + "/" + "iwscan.txt", "savescan", ".txt", R.string.scan_file_save_title);
        } {
            try (OutputStream outStream = new FileOutputStream(fileName)) {
                outStream.write(this.scanText.getBytes());
            } catch (Exception e) {
                this.activity.showMessage(e.getMessage(), 0, new Object[0]);
            }
            // Sharing is tried even if the write failed.
            if (fileName.contains("/cache/")) {
                try {
                    // On API 24 and above the file is shared through a FileProvider content URI
                    // whose authority is the package name; below that a file URI is used. The read
                    // grant flag lets the receiving app open it.
                    this.activity.startActivity(new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.share_subject, "")).putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this.activity, (this.activity.getPackageName()), new File(fileName)) : Uri.fromFile(new File(fileName))).setType("text/plain"));
                } catch (Exception e) {
                    this.activity.showMessage(e.getMessage(), 0, new Object[0]);
                }
            }
        }
        return true;
    }

    public final void onScroll(AbsListView absview, int firstItem, int middleItem, int lastItem) {
        // In SCROLL_STATE_TOUCH_SCROLL, a drag downward through the list hides the
        // search bar and a drag upward shows it again. Fling and idle states never toggle it.
        if (this.lastFirstVisible < firstItem && this.scrollState == SCROLL_STATE_TOUCH_SCROLL && ((View)this.searchField.getParent()).isShown()) {
            ((View)this.searchField.getParent()).setVisibility(View.GONE);
            ((View)this.searchField.getParent()).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_up_top));
        }
        if (this.lastFirstVisible > firstItem && this.scrollState == SCROLL_STATE_TOUCH_SCROLL && !((View)this.searchField.getParent()).isShown()) {
            ((View)this.searchField.getParent()).setVisibility(View.VISIBLE);
            ((View)this.searchField.getParent()).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.slide_down_top));
        }
        // Updated on every call, so each comparison is against the previous callback.
        this.lastFirstVisible = firstItem;
    }

    /**
     * Only stored here; onScroll reads it.
     */
    public final void onScrollStateChanged(AbsListView absview, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Any code that posts this controller as a Runnable gets a scan without refresh when the post
     * runs.
     */
    public final void run() {
        this.startScan(false);
    }

    /**
     * Opens this app's system details page only when permissionState is above 1; otherwise it does
     * nothing and still returns true.
     */
    public final boolean openAppSettings() {
        if (ScanActivity.permissionState > 1) {
            try {
                this.activity.showMessage(null, R.string.action_settings, new Object[0]);
                this.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this
                        .activity.getPackageName())));
            } catch (Exception e) {
                this.activity.showMessage(e.getMessage(), 0, new Object[0]);
            }
        }
        return true;
    }
}
