/*
 * Stores scanned access points in a store table and phone message records in a phone table of the
 * SQLite database iwscan_db, at schema version 3. The constructor opens the writable database,
 * which runs onCreate or onUpgrade first; those methods set flags that make the constructor seed
 * example rows. saveNetwork updates rows by bssid or inserts new ones, while queryMatching and
 * deleteMatching filter with one substring pattern over five columns. Every method returns 0, null
 * or false once the handle is gone.
 */
package com.fenmenix.iwscan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Access point scan information database
 */

public final class ScanDatabase extends SQLiteOpenHelper
{
  /**
   * Writable handle shared by all methods; it is null when opening failed or after close.
   */
  private android.database.sqlite.SQLiteDatabase database = null;

  private android.database.sqlite.SQLiteDatabase readableDatabase = null;

  /**
   * Set by onCreate during getWritableDatabase and read by the constructor right after, so it is
   * true only for a newly created file.
   */
  private boolean storeTableNeeded = false;
  
  /**
   * Also set by onUpgrade when the old version is below 3, so an upgraded file gets the example
   * phone row.
   */
  private boolean phoneTableNeeded = false;

  /**
   * saveNetwork picks names by position, e.g. index 2 is bssid and 15 is address, so reordering
   * changes which column each argument fills.
   */
  private static final String[] storeTableFields = { "_id", "vendor", "bssid", "ssid", "mode",
      "freq", "channel", "bandwidth", "datarate", "signal", "privacy", "wps", "time", "lat",
      "lon", "address" };

  private static final String[] phoneTableFields = { "_id", "service", "type", "format",
      "number", "sca", "time", "timestamp", "details", "length", "source" };

  public ScanDatabase(Context context, boolean updateShmHardcodedNetworkInfo)
  {
    // Version 3 makes the helper call onCreate for a new file and onUpgrade for a file at version
    // 1 or 2.
    super(context, "iwscan_db", null, 3);
    // Any error while opening or seeding is swallowed, leaving database null if the open itself
    // failed.
    try
    {
      // getWritableDatabase runs onCreate or onUpgrade before returning, so both flags are set by
      // the time the next steps read them.
      this.database = this.getWritableDatabase();

      // Example rows for a freshly created database
      if (this.storeTableNeeded) this.saveNetwork(
          "ec:43:f6:00:00:00",
          "EXAMPLE",
          "ESS", "2412", "1,5", "40", "300", "-60",
          "WPA2",
          "WPS",
          "2014.11.01, 12:00:00",
          "40.728333", "-73.994167", "2-16 East 4th Street, New York, NY 10012, USA", null,
          "BSS ec:43:f6:00:00:00 (on wlan0)\n"+
          "	freq: 2412\n"+
          "	beacon interval: 100 TUs\n"+
          "	capability: ESS Privacy ShortSlotTime (0x0411)\n"+
          "	signal: -60.00 dBm\n"+
          "	last seen: 0 ms ago\n"+
          "	SSID: EXAMPLE\n"+
          "	Supported rates: 1.0* 2.0* 5.5* 11.0* 6.0* 9.0* 12.0* 18.0*\n"+
          "	DS Parameter set: channel 1\n"+
          "	TIM: DTIM Count 0 DTIM Period 1 Bitmap Control 0x0 Bitmap[0] 0x0\n"+
          "	ERP: Barker_Preamble_Mode\n"+
          "	Extended supported rates: 24.0* 36.0* 48.0* 54.0*\n"+
          "	HT capabilities:\n"+
          "		Capabilities: 0x19ef\n"+
          "			RX LDPC\n"+
          "			HT20/HT40\n"+
          "			SM Power Save disabled\n"+
          "			RX HT20 SGI\n"+
          "			RX HT40 SGI\n"+
          "			TX STBC\n"+
          "			RX STBC 1-stream\n"+
          "			Max AMSDU length: 7935 bytes\n"+
          "			DSSS/CCK HT40\n"+
          "		Maximum RX AMPDU length: 65535 bytes (exponent: 0x003)\n"+
          "		Minimum RX AMPDU time spacing: 16 usec (0x07)\n"+
          "		HT RX MCS rate indexes supported: 0-15\n"+
          "		HT TX MCS rate indexes are undefined\n"+
          "	HT operation:\n"+
          "		 * primary channel: 1\n"+
          "		 * secondary channel offset: above\n"+
          "		 * STA channel width: any\n"+
          "		 * RIFS: 0\n"+
          "		 * HT protection: non-HT mixed\n"+
          "		 * non-GF present: 0\n"+
          "		 * OBSS non-GF present: 0\n"+
          "		 * dual beacon: 0\n"+
          "		 * dual CTS protection: 0\n"+
          "		 * STBC beacon: 0\n"+
          "		 * L-SIG TXOP Prot: 0\n"+
          "		 * PCO active: 0\n"+
          "		 * PCO phase: 0\n"+
          "	WPA:	 * Version: 1\n"+
          "		 * Group cipher: TKIP\n"+
          "		 * Pairwise ciphers: TKIP CCMP\n"+
          "		 * Authentication suites: PSK\n"+
          "	RSN:	 * Version: 1\n"+
          "		 * Group cipher: TKIP\n"+
          "		 * Pairwise ciphers: TKIP CCMP\n"+
          "		 * Authentication suites: PSK\n"+
          "		 * Capabilities: 1-PTKSA-RC 1-GTKSA-RC (0x0000)\n"+
          "	WMM:	 * Parameter version: 1\n"+
          "		 * BE: CW 15-1023, AIFSN 3\n"+
          "		 * BK: CW 15-1023, AIFSN 7\n"+
          "		 * VI: CW 7-15, AIFSN 2, TXOP 3008 usec\n"+
          "		 * VO: CW 3-7, AIFSN 2, TXOP 1504 usec\n"+
          "	WPS:	 * Version: 1.0\n"+
          "		 * Wi-Fi Protected Setup State: 2 (Configured)\n"+
          "		 * Response Type: 3 (AP)\n"+
          "		 * UUID: 28802880-2880-1880-a880-ec43f6d18a7a\n"+
          "		 * Manufacturer: ZyXEL\n"+
          "		 * Model: Keenetic\n"+
          "		 * Model Number: Keenetic series\n"+
          "		 * Serial Number: none\n"+
          "		 * Primary Device Type: 6-0050f204-1\n"+
          "		 * Device name: Keenetic 4G II\n"+
          "		 * Config methods: Label, Display, PBC\n"+
          "		 * RF Bands: 0x1\n"+
          "	BSS Load:\n"+
          "		 * station count: 3\n"+
          "		 * channel utilisation: 123/255\n"+
          "		 * available admission capacity: 31250 [*32us]\n");

      // Seeds one example SMS row, filling its columns by index in phoneTableFields.
      if (this.phoneTableNeeded)
      {
        ContentValues values = new ContentValues();
        values.put(phoneTableFields[1], "SMS");
        values.put(phoneTableFields[2], "DELIVER");
        values.put(phoneTableFields[3], "3GPP");
        values.put(phoneTableFields[4], "+00000000001");
        values.put(phoneTableFields[5], "+01234567891");
        values.put(phoneTableFields[6], "2015.07.13, 16:49:16");
        values.put(phoneTableFields[7], "2015.07.13, 16:49:15");
        values.put(phoneTableFields[8], "EXAMPLE");
        values.put(phoneTableFields[9], "34");
        values.put(phoneTableFields[10], "07911032547698F1240B910000000000F100005170316194512107456CB009651601");

        if (this.database != null)
          this.database.insert("phone", null, values);
      }
    }
    catch (Exception e) { }
  }

  /**
   * Returns the number of rows removed: 0 when nothing matches or no database is open.
   */
  public final int deleteById(int id)
  {
    return this.database == null ? 0 :
        this.database.delete("store", "_id="+String.valueOf(id), null);
  }

  /**
   * Deletes rows whose details, vendor, address, privacy or time contain the pattern, or with
   * whitelist the rows that do not. A null pattern passes a null where clause, which deletes every
   * row. Returns the row count, or 0 without a database.
   */
  public final int deleteMatching(String pattern, boolean whitelist)
  {
    String[] selectionArgs = null;

    // Wrapping the pattern in percent signs makes LIKE a substring test, e.g. WPA becomes %WPA%.
    if (pattern != null)
      pattern = "%"+pattern+"%";

    if (pattern == null)
      selectionArgs = null;
    else {
      int i = 0;
      selectionArgs = new String[5];
      // One copy for each of the five placeholders in the where clause.
      while (i < 5) {
        selectionArgs[(i++)] = pattern;
      }
    }

    return this.database == null ? 0 :
      this.database.delete("store", selectionArgs == null ? null :
      ((whitelist ? "NOT (" : "(")+"details LIKE ? OR vendor LIKE ? OR address LIKE ? OR "+
          "privacy LIKE ? OR time LIKE ? )"), selectionArgs);
  }

  /**
   * Uses the same filter as deleteMatching and returns a cursor sorted by orderBy. A null pattern
   * returns all rows, and a missing database returns null; the cursor is the caller's to close.
   */
  public final android.database.Cursor queryMatching(String pattern, boolean whitelist,
      String orderBy)
  {
    String[] selectionArgs = null;

    if (pattern != null)
      pattern = "%"+pattern+"%";

    if (pattern == null)
      selectionArgs = null;
    else {
      int i = 0;
      selectionArgs = new String[5];
      while (i < 5) {
        selectionArgs[(i++)] = pattern;
      }
    }

    return this.database == null ? null :
      this.database.query("store", null, selectionArgs == null ? null :
      ((whitelist ? "NOT (" : "(")+"details LIKE ? OR vendor LIKE ? OR address LIKE ? OR "+
          "privacy LIKE ? OR time LIKE ? )"), selectionArgs, null, null, orderBy);
  }

  /**
   * Puts only non-null arguments into the row, plus a vendor looked up from the bssid. It returns
   * true when the update changed at least one row with that bssid, or when details are given and
   * the insert does not return -1. Columns left out keep their values on update, or get the ''
   * default on insert.
   */
  public final boolean saveNetwork(String bssid, String ssid, String mode,
      String freq, String channel, String bandwidth, String datarate, String signal,
      String privacy, String wps, String time, String lat, String lon, String address, 
      String note, String details)
  {
    ContentValues values = new ContentValues();
    if (bssid != null)
      values.put(storeTableFields[1], MacVendor.vendor(bssid));
    if (bssid != null)
      values.put(storeTableFields[2], bssid);
    if (ssid != null)
      values.put(storeTableFields[3], ssid);
    if (mode != null)
      values.put(storeTableFields[4], mode);
    if (freq != null)
      values.put(storeTableFields[5], freq);
    if (channel != null)
      values.put(storeTableFields[6], channel);
    if (bandwidth != null)
      values.put(storeTableFields[7], bandwidth);
    if (datarate != null)
      values.put(storeTableFields[8], datarate);
    if (signal != null)
      values.put(storeTableFields[9], signal);
    if (privacy != null)
      values.put(storeTableFields[10], privacy);

    // wps is put even when null, which stores NULL in place of the '' default or the old value.
    values.put(storeTableFields[11], wps);

    if (time != null)
      values.put(storeTableFields[12], time);
    if (lat != null)
      values.put(storeTableFields[13], lat);
    if (lon != null)
      values.put(storeTableFields[14], lon);
    if (address != null)
      values.put(storeTableFields[15], address);
    if (details != null) {
      values.put("details", details);
    }

    // Update an existing row first, insert only when details are given
    return this.database == null ? false :
        (this.database.update("store", values, "bssid=?",
            new String[] { String.valueOf(bssid) }) > 0) ||
        ((details != null) && (this.database.insert("store", null, values) >= 0L));
  }

  /**
   * Closes the helper only while a handle is held, and drops both handles so later calls return 0,
   * null or false.
   */
  @Override
  public final void close()
  {
    if (this.database != null)
      super.close();
    this.database = null;
    this.readableDatabase = null;
  }

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    // Every text column defaults to '', so fields that saveNetwork leaves out read back as empty
    // strings.
    database.execSQL("CREATE TABLE store (_id INTEGER PRIMARY KEY AUTOINCREMENT, vendor TEXT DEFAULT '', bssid TEXT DEFAULT '', ssid TEXT DEFAULT '', mode TEXT DEFAULT '', freq TEXT DEFAULT '', channel TEXT DEFAULT '', bandwidth TEXT DEFAULT '', datarate TEXT DEFAULT '', signal TEXT DEFAULT '', privacy TEXT DEFAULT '', wps TEXT DEFAULT '', time TEXT DEFAULT '', lat TEXT DEFAULT '', lon TEXT DEFAULT '', address TEXT DEFAULT '', note TEXT DEFAULT '', details TEXT DEFAULT '');");
    database.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY AUTOINCREMENT, service TEXT DEFAULT '', type TEXT DEFAULT '', format TEXT DEFAULT '', number TEXT DEFAULT '', sca TEXT DEFAULT '', time TEXT DEFAULT '', timestamp TEXT DEFAULT '', details TEXT DEFAULT '', length TEXT DEFAULT '', source TEXT DEFAULT '');");
    this.storeTableNeeded = true;
    this.phoneTableNeeded = true;
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // A version 1 file gets bandwidth, datarate and the phone table; a version 2 file gets only
    // the phone table.
    if (oldVersion < 2)
      db.execSQL("ALTER TABLE store ADD COLUMN bandwidth TEXT DEFAULT '';");
    if (oldVersion < 2)
      db.execSQL("ALTER TABLE store ADD COLUMN datarate TEXT DEFAULT '';");
    if (oldVersion < 3)
      db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY AUTOINCREMENT, service TEXT DEFAULT '', type TEXT DEFAULT '', format TEXT DEFAULT '', number TEXT DEFAULT '', sca TEXT DEFAULT '', time TEXT DEFAULT '', timestamp TEXT DEFAULT '', details TEXT DEFAULT '', length TEXT DEFAULT '', source TEXT DEFAULT '');");
    this.phoneTableNeeded = oldVersion < 3;
  }
}
