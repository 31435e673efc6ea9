/*
 * Shows a map with one hospital marker and, on request, a route to it from the device's position.
 * Connecting the GoogleApiClient leads to onConnected, which asks for location permission and gets
 * a fix; updateLocation then loads the map, and setupMap draws the marker and fits the camera. The
 * floating button passes a directions query to the presenter, and onGetDirection takes a
 * DataMapsApi result and redraws the marker and the route polyline. The fixed hospital data in
 * values, and the shared myLatLng and latLngAsset, tie these steps together, so the button expects
 * both positions to be set first.
 */
package com.ixbetro.myanandahospital.ui.activity.navigation

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.base.BaseActivity
import com.ixbetro.myanandahospital.model.DataMapsApi
import com.ixbetro.myanandahospital.utils.RouteDecode.INSTANCE as RouteDecode
import com.ixbetro.myanandahospital.widget.CustomToastView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.tbruyelle.rxpermissions2.RxPermissions

class VNavigation : BaseActivity(),
        INavigation.View,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private val mPresenter = PNavigation()
    private var mMap: GoogleMap? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Latest fix, either the fused provider's cached value or one delivered to onLocationChanged;
     * null means no fix yet.
     */
    private var mLastLocation: Location? = null
    private var rxPermission: RxPermissions? = null
    private var myLat: Double = 0.0
    private var myLng: Double = 0.0
    /**
     * Device position, set only in updateLocation; while null, the button's URL carries the text
     * null as the origin.
     */
    private var myLatLng: LatLng? = null
    /**
     * Hospital position, parsed from values in setupMap and again in onGetDirection.
     */
    var latLngAsset: LatLng? = null
    /**
     * Route from the last onGetDirection, removed before the next one is drawn.
     */
    private var line: Polyline? = null
    var cu: CameraUpdate? = null
    var bounds: LatLngBounds? = null
    /**
     * Assigned only in the button's click handler, so onDialog relies on at least one click having
     * happened.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Hospital data as strings; latitude and longitude must parse as Double, and name_report must
     * contain no percent sign, since the marker title joins name and address with one.
     */
    private var values: HashMap<String, String> = hashMapOf()

    override fun setupView() {
        mPresenter.attachView(this)
        rxPermission = RxPermissions(this)
        values = hashMapOf()
        values["latitude"] = "-5.1649354"
        values["longitude"] = "119.4258689"
        values["name_report"] = "Example Hospital"
        values["address"] = "1 Example Street, Example City"
        // A successful connection calls onConnected, which starts the permission and location
        // steps.
        buildGoogleApiClient()
        mGoogleApiClient?.connect()

        //membuat direction langsung ke lokasi
        findViewById<FloatingActionButton>(R.id.fabDirection).setOnClickListener {
            dialog = ProgressDialog(this@VNavigation).apply {
                setMessage(getString(R.string.please_wait))
                show()
            }
            // For an origin of -5.0,119.0 this gives
            // maps/api/directions/json?origin=-5.0,119.0&destination=-5.1649354,119.4258689&sensor=false&units=metric.
            val url =
                "maps/api/directions/json?" +
                        "origin=" + myLatLng?.latitude.toString() +
                        "," + "${myLatLng?.longitude}" +
                        "&destination=" + "${latLngAsset?.latitude}" +
                        "," + "${latLngAsset?.longitude}" +
                        "&sensor=false&units=metric"
            mPresenter.getDirection(url)
        }
    }

    //peta dengan permission
    private fun setupMap(mMap: GoogleMap, map: HashMap<String, String>) {
        // setupMap runs on every updateLocation, so the marker, camera callback and adapter are
        // set again each time.
        this.mMap = mMap
        //hibrida, terrain, normal atau satelit
        setMapType(0)


        //Mengecek persmission gps sudah diaktifkan atau belum
        rxPermission?.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                ?.subscribe { b: Boolean ->
                    if (b) {
                        // The blue location dot needs the permission that was just granted.
                        this@VNavigation.mMap?.isMyLocationEnabled = true
                        if (map.size == 0) {
                            Toast.makeText(this@VNavigation, getString(R.string.no_data), Toast.LENGTH_SHORT).show()
                        } else {
                            val boundsBuilder = LatLngBounds.Builder()
                            // A missing coordinate key throws here, before any marker is added.
                            latLngAsset = LatLng(
                                    map["latitude"]?.toDouble() ?: throw Exception(),
                                    map["longitude"]?.toDouble() ?: throw Exception()
                            )
                            boundsBuilder.include(latLngAsset)
                            // The title packs the text as name%address, and getInfoContents splits
                            // it apart again.
                            this@VNavigation.mMap?.addMarker(MarkerOptions()
                                    .position(
                                            latLngAsset ?: throw Exception()
                                    )
                                    .title("${map["name_report"]}%${map["address"]}")
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(210f)))
                            // The first build covers only the hospital; it is rebuilt after
                            // myLatLng is added, so the camera frames both points.
                            bounds = boundsBuilder.build()
                            boundsBuilder.include(myLatLng)
                            bounds = boundsBuilder.build()
                            // Camera moves wait until the map has loaded, and 90 pixels of padding
                            // keep both points away from the edges.
                            this@VNavigation.mMap?.setOnMapLoadedCallback {
                                cu = CameraUpdateFactory.newLatLngBounds(bounds, 90)
                                this@VNavigation.mMap?.moveCamera(cu)
                                this@VNavigation.mMap?.animateCamera(cu)
                            }
                            // Returning null from getInfoWindow keeps the default frame, and
                            // getInfoContents supplies the inner view.
                            this@VNavigation.mMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                                override fun getInfoWindow(marker: Marker): View? {
                                    return null
                                }

                                override fun getInfoContents(marker: Marker): View? {
                                    val view = layoutInflater.inflate(R.layout.activity_navigation_item, null)
                                    val detailsRegex = "%".toRegex()
                                    // For Example Hospital%1 Example Street, Example City this
                                    // gives two parts: the name and then the address.
                                    val details = marker.title.split(detailsRegex).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    view.findViewById<TextView>(R.id.tv_title).text = details[0]
                                    view.findViewById<TextView>(R.id.tv_address).text = details[1]
                                    // The click listener is registered again each time contents
                                    // are built, and it toasts the name from the latest build.
                                    this@VNavigation.mMap?.setOnInfoWindowClickListener {
                                        Toast.makeText(applicationContext, details[0], Toast.LENGTH_SHORT).show()
                                    }
                                    return view
                                }
                            })
                            // Hides the built-in my-location button while the blue dot stays
                            // visible.
                            this@VNavigation.mMap?.uiSettings?.isMyLocationButtonEnabled = false
                        }
                    }
                }
    }

    override fun onGetDirection(dataMapsApi: DataMapsApi) {
        // A null in routes, legs, steps, or a step's locations or polyline throws into the catch
        // before anything is drawn, so the map stays cleared and error_request is shown.
        try {
            val decodedPoly = arrayListOf<LatLng>()
            // Removes the old route and every marker, which is why the hospital marker is added
            // again below.
            line?.remove()
            mMap?.clear()
            val polylineOptions = PolylineOptions()
            (dataMapsApi.routes ?: throw Exception()).apply {
                // Only the first route's first leg is used; an empty routes or legs list leaves
                // decodedPoly empty.
                if (isNotEmpty()) {
                    (first().legs ?: throw Exception()).apply {
                        if (isNotEmpty()) {
                            (first().steps ?: throw Exception()).forEach {
                                //Next Location
                                val nextLocation = LatLng(it.start_location?.lat ?: throw Exception(),
                                        it.start_location?.lng ?: throw Exception())
                                //Decode Polyline
                                decodedPoly.add(nextLocation)
                                // Each step adds its start point, then the points
                                // RouteDecode.decodePoly returns for its polyline string, then its
                                // end point; decoded points p1,p2 give start,p1,p2,end.
                                decodedPoly.addAll(RouteDecode.decodePoly(it.polyline?.points ?: throw Exception()))
                                //Last Location
                                val lastLocation = LatLng(it.end_location?.lat ?: throw Exception(),
                                        it.end_location?.lng ?: throw Exception())
                                decodedPoly.add(lastLocation)
                            }
                        }
                    }
                }
            }

            // With no route, decodedPoly stays empty. Only the hospital marker is put back; an empty
            // polyline is still added and traffic is still enabled below.
            if (decodedPoly.isNotEmpty()) {
                // Width and colour are set again for every point with the same values, so the
                // whole line is 15 wide in colorPrimary.
                decodedPoly.forEach {
                    polylineOptions.add(it)
                            .width(15f)
                            .color(ContextCompat.getColor(this@VNavigation, R.color.colorPrimary))
                }
                // This local bounds hides the field and is built from the device and the current
                // latLngAsset; the later include calls come after build() and do not change it.
                val boundsBuilder = LatLngBounds.Builder()
                boundsBuilder.include(myLatLng)
                boundsBuilder.include(latLngAsset)
                val bounds = boundsBuilder.build()
                // latLngAsset is reread from values, so the marker always sits on the fixed
                // hospital point.
                latLngAsset = LatLng(values["latitude"]?.toDouble() ?: throw Exception(),
                        values["longitude"]?.toDouble() ?: throw Exception()
                )
                boundsBuilder.include(latLngAsset)
                mMap?.addMarker(MarkerOptions()
                        .position(latLngAsset ?: throw Exception())
                        .title("${values["name_report"]}%${values["address"]}")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(210f)))
                boundsBuilder.include(myLatLng)
                // The camera is fitted to the local bounds once the map has loaded, with the same
                // 90-pixel padding as setupMap.
                mMap?.setOnMapLoadedCallback {
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, 90)
                    mMap?.moveCamera(cu)
                    mMap?.animateCamera(cu)
                }
                // Same adapter as in setupMap, splitting name%address into the title and address
                // views.
                this@VNavigation.mMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                    override fun getInfoWindow(marker: Marker): View? {
                        return null
                    }

                    override fun getInfoContents(marker: Marker): View? {
                        val view = layoutInflater.inflate(R.layout.activity_navigation_item, null)
                        val detailsRegex = "%".toRegex()
                        val details = marker.title.split(detailsRegex).dropLastWhile { it.isEmpty() }.toTypedArray()
                        view.findViewById<TextView>(R.id.tv_title).text = details[0]
                        view.findViewById<TextView>(R.id.tv_address).text = details[1]
                        mMap?.setOnInfoWindowClickListener {
                            Toast.makeText(applicationContext, details[0], Toast.LENGTH_SHORT).show()
                        }
                        return view
                    }
                })
            } else {
                // No route: the hospital marker that clear() removed is put back.
                mMap?.addMarker(MarkerOptions()
                        .position(latLngAsset ?: throw Exception())
                        .title("${values["name_report"]}%${values["address"]}")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(210f)))
            }
            // The traffic layer and the polyline are added in both branches; line keeps the
            // polyline so the next result can remove it.
            mMap?.isTrafficEnabled = true
            line = mMap?.addPolyline(polylineOptions)
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is shown through onError after the stack trace is printed.
            onError(getString(R.string.error_request))
        }
    }

    //Google Api Client dengan LocationServices API
    @Synchronized
    private fun buildGoogleApiClient() {
        // Only the location services API is added, and this activity receives both the connection
        // and the failure callbacks.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
    }

    private fun setMapType(i: Int) {
        // 0 is normal, 1 satellite, 2 hybrid and 3 terrain; any other value leaves the type
        // unchanged. setupMap passes 0.
        when (i) {
            0 -> {
                mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            1 -> {
                mMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            2 -> {
                mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            3 -> {
                mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }
    }

    override fun onLocationChanged(location: Location) {
        // Fixes arrive here from the single-update request made in onConnected.
        mLastLocation = location
        updateLocation()
    }

    private fun updateLocation() {
        // With a fix, the position is recorded and the map is loaded; without one, GPS is checked
        // and a failure message is shown.
        if (mLastLocation != null) {
            myLat = mLastLocation?.latitude ?: throw Exception()
            myLng = mLastLocation?.longitude ?: throw Exception()
            myLatLng = LatLng(myLat, myLng)
            //Panggil map
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            // setupMap runs once the map is ready, and exceptions thrown directly inside it are
            // printed rather than rethrown.
            mapFragment.getMapAsync { googleMap ->
                try {
                    setupMap(googleMap, values)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // If the GPS provider is off, the user is offered the settings screen;
            // cant_find_location is shown in both cases.
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (!statusOfGPS) {
                gpsPermission()
            }
            onError(getString(R.string.cant_find_location))
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // Permissions are requested again on every connect. A denial shows a non-cancelable dialog
        // whose retry button only dismisses it.
        rxPermission?.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                ?.subscribe { b: Boolean ->
                    if (b) {
                        // This may be null when the provider has no cached fix.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                        // Without a cached fix one update is asked for, so onLocationChanged sets
                        // the map up once a fix comes (for example after GPS is turned on).
                        if (mLastLocation == null) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                    LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1), this)
                        }
                        // updateLocation also runs when mLastLocation is null, so the location
                        // error appears while the single update is awaited.
                        updateLocation()
                    } else {
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(getString(R.string.access_location_not_allowed))
                                .setPositiveButton(getString(R.string.retry)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                        builder.setCancelable(false)
                        builder.show()
                    }
                }
    }

    private fun gpsPermission() {
        // The settings button opens the system location settings, and cancel only closes the
        // dialog.
        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.gps_disable)
            setMessage(R.string.ask_enable_gps)
            setPositiveButton(getString(R.string.settings)) { dialog, _ ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
                dialog.dismiss()
            }
            setNegativeButton(getString(R.string.cancel), null)
            setCancelable(false)
            show()
        }
    }

    /**
     * Suspension is ignored, and no reconnect is attempted.
     */
    override fun onConnectionSuspended(cause: Int) {
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_navigation_screen
    }

    /**
     * Sets the screen title, then runs all setup through setupView.
     */
    override fun myCodeHere() {
        title = getString(R.string.navigation)
        setupView()
    }

    /**
     * Failures are ignored, so if the connection fails, onConnected, and with it the map, never
     * runs.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Unbinds the presenter and disconnects the location client.
     */
    override fun onDetachScreen() {
        mPresenter.detachView()
        mGoogleApiClient?.disconnect()
    }

    override fun onExpireToken() {}

    /**
     * Shows or hides the dialog created by the most recent button click.
     */
    override fun onDialog(show: Boolean) {
        if (show) {
            dialog.show()
        } else {
            dialog.dismiss()
        }
    }

    override fun onError(message: String) {
        // Every error message is shown as a short custom toast.
        CustomToastView.makeText(this, message, Toast.LENGTH_SHORT)
    }
}
