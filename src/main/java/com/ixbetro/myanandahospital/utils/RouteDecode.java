/*
 * Decodes an encoded polyline into LatLng points. Each point adds a decoded latitude delta and a
 * longitude delta to running sums, and each sum is scaled to degrees. The singleton keeps no state
 * between calls.
 */
package com.ixbetro.myanandahospital.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class RouteDecode {
    public static final RouteDecode INSTANCE = new RouteDecode();

    private RouteDecode() {
    }

    // Decodes an encoded polyline string into a list of coordinates.
    public final ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        // Each pass reads two variable-length numbers. Input that ends partway through a pair
        // throws StringIndexOutOfBoundsException from charAt.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Subtracting 63 leaves 6 bits. The low 5 are data placed at the current shift,
                // and bit 0x20 means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // An odd result is a negative delta: 3 gives ~(1) = -2, while 2 gives 1.
            int dlat = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lng += dlng;

            // Sums are in units of 1e-5 degrees, so 3850000 becomes 38.5.
            LatLng latLng = new LatLng(
                (lat / 1E5),
                (lng / 1E5)
            );
            poly.add(latLng);
        }
        return poly;
    }
}
