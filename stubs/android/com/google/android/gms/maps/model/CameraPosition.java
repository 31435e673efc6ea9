/*
 * Stand-in for Google Maps' CameraPosition: where the map looks (no tilt or bearing here).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    /** 0 shows the whole world 256dp wide; each step doubles the scale. */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
