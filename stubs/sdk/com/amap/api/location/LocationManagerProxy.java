/*
 * Stand-in for the AMap location SDK, a device service: updates are handed on to the host's
 * android.location LocationManager (network provider), and each fix is named through the host's
 * Geocoder, so the listener gets an AMapLocation with the province, city and district of the
 * host's location (null where the Geocoder knows none). Updates arrive on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    /**
     * provider is AMap's name ("lbs" for its network location); the host's network provider serves it.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener hostListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                String province = null, city = null, district = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        province = addresses.get(0).getAdminArea();
                        city = addresses.get(0).getLocality();
                        district = addresses.get(0).getSubLocality();
                    }
                } catch (Exception e) {
                    // No place names: the fix is delivered without them.
                }
                listener.onLocationChanged(new AMapLocation(location, province, city, district));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        removeUpdates(listener);
        listeners.put(listener, hostListener);
        // The provider argument is not used here: every request, "gps" included, is served by the
        // host's network provider, whereas AMap's SDK serves a "gps" request from satellite fixes.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, hostListener, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener hostListener = listeners.remove(listener);
        if (hostListener != null) {
            locationManager.removeUpdates(hostListener);
        }
    }

    public void destory() {
        for (LocationListener hostListener : listeners.values()) {
            locationManager.removeUpdates(hostListener);
        }
        listeners.clear();
    }
}
