/*
 * Drives the navigation screen through a Host and reads the results back from the GoogleMap held
 * by the screen's SupportMapFragment. Robolectric's LocationManager shadow supplies the device
 * position. Each test sets up GPS state, a last known fix and permissions before it opens the
 * screen, because the asserts made right after opening depend on that state. map() fetches the map
 * asynchronously and settles the host so its callback has run before it returns. same() compares
 * coordinates, and host.server.offline makes the route request fail.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixbetro.myanandahospital.ui.activity.navigation.VNavigation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
public class NavigationTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * The hospital point must match the marker and the route's last point. The device fix lies
     * north and west of it (-5.15 is above -5.1649, 119.41 is below 119.4259), so a route between
     * them has latitudes falling and longitudes rising.
     */
    private static final double HOSPITAL_LAT = -5.1649354;
    private static final double HOSPITAL_LNG = 119.4258689;
    private static final double HERE_LAT = -5.15;
    private static final double HERE_LNG = 119.41;

    /**
     * JUnit makes a new instance for each test, so each test starts with its own Host.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void mapShowsHospitalAndDirectionDrawsRouteFromDevice() {
        host.login();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE_LAT);
        here.setLongitude(HERE_LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        host.click(R.id.tv_navigation);
        assertEquals(VNavigation.class, host.current().getClass());
        // Granting the screen's runtime permission request is what lets it read the fix and set
        // the map up.
        host.answerPermissions(true);
        GoogleMap map = map();
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertTrue(same(marker.getPosition(), HOSPITAL_LAT, HOSPITAL_LNG));
        // The title packs name and address joined by '%'; the info window adapter splits it back
        // into the two text views.
        assertEquals("Example Hospital%1 Example Street, Example City", marker.getTitle());
        View window = map.getInfoWindowAdapter().getInfoContents(marker);
        assertEquals("Example Hospital", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1 Example Street, Example City", ((TextView) window.findViewById(R.id.tv_address)).getText().toString());

        host.click(R.id.fabDirection);
        // One polyline appears after the direction tap; its first point is the device fix and its
        // last is the hospital.
        assertEquals(1, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertTrue(same(route.get(0), HERE_LAT, HERE_LNG));
        assertTrue(same(route.get(route.size() - 1), HOSPITAL_LAT, HOSPITAL_LNG));
        // The stand-in routes south from the device, then east: every decoded point lies on that
        // path, about 100 m from the one before.
        assertTrue(route.size() > 30);
        for (int i = 1; i < route.size(); i++) {
            LatLng a = route.get(i - 1), b = route.get(i);
            // The latitude step plus the longitude step, in degrees, must stay under 0.0011, about
            // 120 m here; a point that jumps fails with its index in the message.
            assertTrue("gap at " + i, Math.abs(a.latitude - b.latitude) + Math.abs(a.longitude - b.longitude) < 0.0011);
            // The 1e-5 slack matches the five-decimal precision of encoded polyline points, so
            // rounding at the ends does not fail this box check.
            assertTrue(b.latitude <= HERE_LAT + 1e-5 && b.latitude >= HOSPITAL_LAT - 1e-5);
            assertTrue(b.longitude >= HERE_LNG - 1e-5 && b.longitude <= HOSPITAL_LNG + 1e-5);
        }
        // The map is cleared for the route; the hospital marker comes back.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Example Hospital%1 Example Street, Example City", map.getMarkers().get(0).getTitle());
        // The wait dialog shown during the route request is closed again once the route is drawn.
        assertFalse(host.texts().contains(app.getString(R.string.please_wait)));
    }

    @Test
    public void withoutANetworkDirectionSaysTheRequestFailed() {
        host.login();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
        host.click(R.id.tv_navigation);
        host.answerPermissions(true);

        // Going offline only now lets the map and marker load first, so just the route request
        // fails.
        host.server.offline = true;
        host.click(R.id.fabDirection);
        // A failed route request shows the request-failed toast, draws nothing and closes the wait
        // dialog.
        assertEquals(app.getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
        assertTrue(map().getPolylines().isEmpty());
        assertFalse(host.texts().contains(app.getString(R.string.please_wait)));
    }

    @Test
    public void withoutLocationTellsSoOffersGpsSettingsOnlyWhenGpsIsOffAndTheFirstFixSetsTheMapUp() {
        // Permissions are granted up front, so no request dialog appears; GPS is on but no fix is
        // known, so the screen can only say it cannot find the device.
        shadowOf(app).grantPermissions(FINE, COARSE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.launch(new Intent(app, VNavigation.class));
        assertEquals(app.getString(R.string.cant_find_location), ShadowToast.getTextOfLatestToast());
        // With GPS on, the settings dialog is not offered.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(map().getMarkers().isEmpty());
        host.back();

        // Cleared so the next toast check sees the second screen's toast, not the first one's.
        ShadowToast.reset();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.launch(new Intent(app, VNavigation.class));
        assertEquals(app.getString(R.string.cant_find_location), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(host.texts().contains(app.getString(R.string.ask_enable_gps)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // The positive button leaves the app for the system location source settings and closes
        // the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside().getAction());
        assertFalse(dialog.isShowing());

        // The person turns GPS on in the settings; its first fix sets the map up.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix arrives only through listeners, which shows the screen keeps listening after
        // finding no last known location.
        shadowOf(locations).simulateLocation(here());
        host.settle();
        assertEquals(1, map().getMarkers().size());
        assertTrue(same(map().getMarkers().get(0).getPosition(), HOSPITAL_LAT, HOSPITAL_LNG));
    }

    @Test
    public void refusedPermissionShowsItsDialogAndNoMap() {
        // Denied permissions plus a refused request lead to the not-allowed dialog instead of the
        // map setup.
        shadowOf(app).denyPermissions(FINE, COARSE);
        host.launch(new Intent(app, VNavigation.class));
        host.answerPermissions(false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(host.texts().contains(app.getString(R.string.access_location_not_allowed)));
        assertTrue(map().getMarkers().isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
    }

    private GoogleMap map() {
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array, because the lambda may only capture an effectively final local;
        // settle() lets the async callback run, otherwise null would be returned.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        host.settle();
        return map[0];
    }

    private static Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE_LAT);
        here.setLongitude(HERE_LNG);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /**
     * A tolerance of 1e-9 degrees: positions must equal the constants apart from floating-point
     * noise.
     */
    private static boolean same(LatLng point, double lat, double lng) {
        return Math.abs(point.latitude - lat) < 1e-9 && Math.abs(point.longitude - lng) < 1e-9;
    }
}
