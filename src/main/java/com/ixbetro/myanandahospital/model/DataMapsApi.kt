/*
 * Holds a routing result as nested objects: a response has waypoints, routes and a status, each
 * route has legs, and each leg has steps with their own durations, distances, locations and
 * polylines. Every property has a default, so each object can be built empty and filled in later.
 */
package com.ixbetro.myanandahospital.model

/**
 * Unlike the nested types, this is not a data class, so equals compares identity.
 */
class DataMapsApi {
    var geocoded_waypoints: List<GeocodedWaypointsItem>? = null
    var routes: List<RoutesItem>? = null
    /**
     * The only non-null top-level property; it starts empty rather than null.
     */
    var status = ""

    data class GeocodedWaypointsItem(
        var types: List<String>? = null,
        var geocoder_status: String? = "",
        var place_id: String? = ""
    )

    data class RoutesItem(
        var summary: String? = "",
        var copyrights: String? = "",
        var legs: List<LegsItem>? = null,
        var warnings: List<String>? = null,
        var bounds: Bounds? = null,
        var overview_polyline: OverviewPolyline? = null,
        var waypoint_order: List<String>? = null
    )

    data class Bounds(
        var southwest: Southwest? = null,
        var northeast: Northeast? = null,
    )

    /**
     * Southwest, Northeast, StartLocation and EndLocation share one shape but are distinct types,
     * so one cannot stand in for another.
     */
    data class Southwest(
        val lng: Double? = 0.0,
        val lat: Double? = 0.0
    )

    data class Northeast(
        val lng: Double? = 0.0,
        val lat: Double? = 0.0
    )

    data class OverviewPolyline(
        val points: String? = ""
    )

    data class LegsItem(
        var duration: Duration? = null,
        var start_location: StartLocation? = null,
        var distance: Distance? = null,
        var start_address: String? = "",
        var end_location: EndLocation? = null,
        var end_address: String? = "",
        var via_waypoint: List<String>? = null,
        var steps: List<StepsItem>? = null,
        var traffic_speed_entry: List<String>? = null,
    )

    data class StepsItem(
        var duration: Duration? = null,
        var start_location: StartLocation? = null,
        var distance: Distance? = null,
        var travel_mode: String? = "",
        var html_instructions: String? = "",
        var end_location: EndLocation? = null,
        var polyline: Polyline? = null
    )

    data class Duration(
        val text: String? = "",
        val value: Int? = 0
    )

    data class StartLocation(
        val lng: Double? = 0.0,
        val lat: Double? = 0.0
    )

    data class EndLocation(
        val lng: Double? = 0.0,
        val lat: Double? = 0.0
    )

    /**
     * Unlike Duration.value, value is a non-null Int, so readers get 0 rather than null when
     * unset.
     */
    data class Distance(
        val text: String? = "",
        val value: Int = 0
    )

    data class Polyline(
        val points: String? = ""
    )
}
