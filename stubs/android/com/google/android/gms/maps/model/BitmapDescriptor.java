/*
 * Stand-in for Google Maps' BitmapDescriptor: the picture a marker is drawn with. No renderer
 * draws it here; it keeps what would be drawn (the default pin, in a hue).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Hue of the default pin, in degrees (0 to 360). */
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
