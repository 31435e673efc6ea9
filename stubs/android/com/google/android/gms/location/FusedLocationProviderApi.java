/*
 * Stand-in for Google Play services' FusedLocationProviderApi. The last location is the newest
 * last known location of the device's enabled providers (android.location.LocationManager), or
 * null when none has one. Requested updates are the fixes of all its providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Needs a client connected with LocationServices.API, and a location permission. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with " + LocationServices.API.getName());
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Needs a client connected with LocationServices.API, and a location permission. The listener
     * gets each new fix of any of the device's providers (also of one enabled later), on the main
     * thread, until the request's number of updates is reached or the client disconnects.
     */
    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with " + LocationServices.API.getName());
        }
        final LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener updates = new android.location.LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (client.hasConnectedApi(LocationServices.API) && delivered < request.getNumUpdates()) {
                    delivered++;
                    listener.onLocationChanged(location);
                }
                if (!client.hasConnectedApi(LocationServices.API) || delivered >= request.getNumUpdates()) {
                    locationManager.removeUpdates(this);
                }
            }
        };
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
        }
    }
}
