/*
 * Runs as a started service that appends cellular scan records to a semicolon-separated log file.
 * onStartCommand chooses the file, writes a header row and creates a single CellInfoMonitor
 * feeding a ScanResultLogger. onDestroy stops that monitor and writes out logBuffer. The static
 * instance field refers to the service between onCreate and onDestroy.
 */
package com.fenmenix.iwscan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * Cellular scan logging service
 */

public class CellService extends Service
{
  public static CellService instance = null;

  private static String logPath = "/sdcard/cells.csv";

  static int bufferSize = 1*1024;

  private CellInfoMonitor scanner = null;

  /**
   * Opens the file in append mode on each call and closes it again; a null logPath writes nothing,
   * and any error is shown as a long toast.
   */
  public void writeLog(String message)
  {
    try
    {
      if (logPath != null)
      {
        try (FileOutputStream fileStream = new FileOutputStream(logPath, true))
        {
          fileStream.write(message.getBytes());
          fileStream.flush();
        }
      }
    }
    catch (Exception e)
    {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Service overrided methods
   */

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    instance = this;
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    instance = null;
    super.onDestroy();
    if (scanner != null) scanner.stop();
    writeLog(logBuffer.toString()+"\n");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A null intent, as on a sticky restart, keeps the previous path, while an intent without a
    // file extra sets it to null and so stops all writing.
    logPath = intent != null ? intent.getStringExtra("file") : logPath;
    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ScanActivity.class), 0);
    notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    // The header has fourteen named columns, an empty one, then app and device details.
    writeLog(String.format("Time;Network;GCI;CID;LAC;PLMN;dBm;PSC;ARFCN;PCI;TA;CQI;RSSNR;RSRQ;;"+
        "%s %s, %s %s, SDK%s\n", this.getString(R.string.app_name),
        this.getString(R.string.pro_version), Build.MANUFACTURER.toUpperCase(),
        Build.MODEL.toUpperCase(), android.os.Build.VERSION.SDK));
    
    if (scanner == null) try
    {
      scanner = new CellInfoMonitor(this, new ScanResultLogger(this), true);
    }
    catch (Exception e)
    {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    return START_STICKY;
  }

  SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss.SSS");
  StringBuilder logBuffer = new StringBuilder();
  private PendingIntent pendingIntent = null;
  private NotificationManager notificationManager = null;
  private long[] pendingTimes = null;
  private int counter = 0;
}
