/*
 * Stand-in for Google Maps' Polyline: a line on the map, made by GoogleMap.addPolyline.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final Collection<Polyline> shown;

    /** shown: the map's polylines, which this one joins and leaves on remove(). */
    public Polyline(PolylineOptions options, Collection<Polyline> shown) {
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        this.shown = shown;
        shown.add(this);
    }

    public void remove() {
        shown.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
