/*
 * Keeps the latest accurate location fix from LocationManager and hands it out as provider and
 * coordinate strings. start(true) registers for GPS updates, falling back to the network provider,
 * and each callback passes its fix through setLocation; stop unregisters and clears the fix. The
 * fix and its provider are read and written only in methods synchronized on the tracker.
 */
package com.fenmenix.iwscan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * GPS location detection helper
 */

public final class LocationTracker implements LocationListener, Runnable
{
  private LocationManager locationManager = null;
  private Location lastLocation = null;
  private String provider = null;
  private ScanListener listener = null;
  private Context context = null;

  /**
   * context must be an Activity, since hasPermissions casts it to one when it has to ask for
   * permission.
   */
  public LocationTracker(Context context, ScanListener activity)
  {
    this.locationManager =
        (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

    this.listener = null;
    this.context = context;
  }

  /**
   * True when either location permission is granted; otherwise asks the activity for it on the UI
   * thread, whatever thread calls (its answer reruns the tab through
   * ScanActivity.onRequestPermissionsResult), counts the request in ScanActivity.permissionState
   * and returns false.
   */
  public final boolean hasPermissions()
  {
    if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
      return true;
    ((Activity)context).runOnUiThread(() -> ((Activity)context).requestPermissions(new String[] {
        android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION }, 0));
    ScanActivity.permissionState++;
    return false;
  }

  /**
   * Records the kept fix's provider; always returns true so start and stop can return it.
   */
  private synchronized boolean setLocation(Location location)
  {
    // Only locations more accurate than 100 m replace the last fix; null clears it
    lastLocation = (location == null || location.getAccuracy() < 100) ? location : lastLocation;
    // The provider is taken from the kept fix, so a rejected 150 m fix leaves the old provider in
    // place.
    provider = lastLocation != null ? lastLocation.getProvider() : null;

    return true;
  }

  private boolean startGpsUpdates()
  {
    try
    {
      // Asks for fixes at most every 50 ms and 10 m of movement; if the GPS request throws, the
      // same request goes to the network provider, and a failure there propagates.
      locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 50, 10, this);
    }
    catch (Exception e)
    {
      locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 50, 10, this);
    }
    return true;
  }

  public final boolean isEnabled()
  {
    return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ||
        locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
  }

  public final boolean start(boolean gps)
  {
    // start(false) behaves as stop, and both paths return true.
    return gps ? startGpsUpdates() : stop();
  }

  public final boolean stop()
  {
    if (locationManager != null)
      locationManager.removeUpdates(this);
    return setLocation(null);
  }

  public final synchronized String getProvider()
  {
    return provider;
  }

  public final synchronized String getLatitude()
  {
    // %.6f follows the default locale, which may write a comma, so the comma is turned into a dot,
    // e.g. 40,728333 becomes 40.728333; with no fix the result is an empty string.
    return lastLocation == null ? "" : 
        String.format("%.6f", lastLocation.getLatitude()).replace(",", ".");
  }

  public final synchronized String getLongitude()
  {
    return lastLocation == null ? "" : 
        String.format("%.6f", lastLocation.getLongitude()).replace(",", ".");
  }

  @Override
  public final void onLocationChanged(Location location)
  {
    setLocation(location);
  }

  @Override
  public final void onProviderDisabled(String provider)
  {
    // Disabling any provider drops the fix, even if the other provider is still delivering
    // updates.
    setLocation(null);
  }

  @Override
  public final void onProviderEnabled(String provider)
  {
    // Re-registers the newly enabled provider with the same 50 ms and 10 m limits.
    locationManager.requestLocationUpdates(provider, 50, 10, this);
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  @Override
  public final void run()
  {
  }
}
