/*
 * Stand-in for Google Maps' CameraUpdate: a camera move, applied by GoogleMap.moveCamera /
 * animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera on the middle of the bounds at the largest zoom that fits them in a map of the
     * given size (pixels) less the padding. At zoom z the Mercator world is 256dp * 2^z across:
     * 360 degrees of longitude, or 2 pi of Mercator y.
     */
    CameraPosition apply(int width, int height, float density) {
        int freeWidth = width - 2 * padding;
        int freeHeight = height - 2 * padding;
        if (freeWidth <= 0 || freeHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2(freeWidth / density / 256 / lngSpan);
        double zoomY = log2(freeHeight / density / 256 / latSpan);
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
