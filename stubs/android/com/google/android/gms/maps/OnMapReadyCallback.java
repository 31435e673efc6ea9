/*
 * Stand-in for Google Maps' OnMapReadyCallback: receives the GoogleMap of SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
