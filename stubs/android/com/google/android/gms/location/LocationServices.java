/*
 * Stand-in for Google Play services' LocationServices: the API to add to a GoogleApiClient and the
 * fused location provider, here answered from the device's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
