/* Stand-in for Google Play services, which no package registry serves: the fused location client, which hands on to
 * android.location.LocationManager, so that a fix of its GPS or network provider reaches the listener. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * connect() reports success at once, on the calling thread, with a null hint, and the failure
 * listener is ignored, unlike Play services, which connects asynchronously; fixes come from
 * LocationManager's GPS and network providers on the main looper, paced only by the request's
 * interval.
 */
public class LocationClient {
    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            for (android.location.LocationListener listener : listeners.values()) {
                manager.removeUpdates(listener);
            }
            listeners.clear();
            callbacks.onDisconnected();
        }
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, forward);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
    }
}
