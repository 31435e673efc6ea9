/*
 * Checks the main screen end to end: each test makes a fresh Host, logs in with the seed account,
 * then acts as a person would (clicks, back presses, drawer items, connectivity broadcasts) and
 * compares what the screen shows with the server's store. Tests that change server data do so
 * under the store's lock, the same lock Host.record takes. The helpers tap and tapInDrawer return
 * the class of the screen a control opened and then go back, so the next step starts again from
 * the main screen. slides and sliderUrls turn the slider's adapter and the server's slider records
 * into lists of URLs that can be compared in order.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.ixbetro.myanandahospital.base.BaseWebView;
import com.ixbetro.myanandahospital.services.NoConnectionScreen;
import com.ixbetro.myanandahospital.ui.activity.choosedate.VChooseDate;
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.medicrecord.VMedicRecord;
import com.ixbetro.myanandahospital.ui.activity.navigation.VNavigation;
import com.ixbetro.myanandahospital.ui.activity.news.VNews;
import com.ixbetro.myanandahospital.ui.activity.notification.VNotification;
import com.ixbetro.myanandahospital.ui.activity.profile.VProfile;
import com.ixbetro.myanandahospital.ui.activity.queue.VQueue;
import com.ixbetro.myanandahospital.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * HostRunner starts the shared server before the app and loads stubs.backend and org.json outside
 * Robolectric's sandbox, so the JSONObjects read from the store here are the same classes this
 * test imports.
 */
@RunWith(HostRunner.class)
public class MainScreenTest {

    // Home content

    @Test
    public void homeShowsServerSlidersProfileAndNewNotificationCount() throws Exception {
        // Each Host resets the backend to its seed data, so edits made by one test never reach
        // another.
        Host host = new Host();
        assertEquals(VMainScreen.class, host.login().getClass());

        // The expected list is built from the server's store, and the actual list is read from the
        // slider's adapter, both in order.
        assertEquals(sliderUrls(host), slides(host));
        assertEquals("Budi Santoso", host.text(R.id.tv_real_name));
        assertEquals("pasien", host.text(R.id.tv_username));
        assertEquals("pasien@example.com", host.text(R.id.tv_email));
        assertEquals(View.VISIBLE, host.view(R.id.tv_notif_count).getVisibility());
        assertEquals("1", host.text(R.id.tv_notif_count));

        ImageView picture = (ImageView) host.view(R.id.iv_profile);
        // The picture arrives later than the profile text. While the view still holds a
        // TextDrawable, app time moves on in 200 ms steps, up to 50 steps (10 s), and the loop
        // stops as soon as the drawable changes.
        for (int i = 0; i < 50 && picture.getDrawable() instanceof TextDrawable; i++) host.wait(200);
        assertNotNull(picture.getDrawable());
        assertFalse(picture.getDrawable() instanceof TextDrawable);
    }

    @Test
    public void profileWithoutPhotoShowsInitials() throws Exception {
        Host host = new Host();
        // Both fields are set before login, so the first profile reply already carries an empty
        // photo and a name with two spaces, which must come through unchanged.
        setProfile(host, "foto", "");
        setProfile(host, "nama_lengkap", "Budi  Santoso");
        host.login();
        // Lets any picture load run its course, so the TextDrawable asserted below is the final
        // drawable and not a passing state.
        host.wait(1000);

        assertTrue(((ImageView) host.view(R.id.iv_profile)).getDrawable() instanceof TextDrawable);
        assertEquals("Budi  Santoso", host.text(R.id.tv_real_name));
    }

    @Test
    public void profileReplyBeforeTheFirstLayoutFillsTheDrawerHeader() {
        Host host = new Host();
        host.login();
        // Clears the login's toasts, so the null check at the end sees only toasts raised by the
        // second screen.
        ShadowToast.reset();

        // create() alone gives a screen that is never started, resumed or made visible; settle
        // then lets its profile reply arrive first. The header must still be filled and no toast
        // raised.
        VMainScreen screen = Robolectric.buildActivity(VMainScreen.class).create().get();
        host.settle();

        View header = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Budi Santoso", ((TextView) header.findViewById(R.id.tv_real_name)).getText().toString());
        assertEquals("pasien", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("pasien@example.com", ((TextView) header.findViewById(R.id.tv_email)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkHomeAndLogoutSayTheRequestFailed() {
        Host host = new Host();
        host.login();
        String failed = host.current().getString(R.string.error_request);
        host.click(R.id.iv_notification);
        // The server goes offline while the notification screen is on top, so the reload the main
        // screen makes on return fails and shows the request-failed toast.
        host.server.offline = true;
        host.back();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        host.settle();
        host.click(android.R.id.button1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    @Test
    public void comingBackReloadsSlidersProfileAndHidesBadgeAtZero() throws Exception {
        Host host = new Host();
        host.login();

        host.click(R.id.iv_notification);
        assertEquals(VNotification.class, host.current().getClass());
        setProfile(host, "nama_lengkap", "Budi Santoso Wijaya");
        // The store is changed under its own lock, the same one Host.record uses.
        synchronized (host.server.store()) {
            host.server.store().sliders.remove(0);
        }
        host.back();

        assertEquals(VMainScreen.class, host.current().getClass());
        assertEquals("Budi Santoso Wijaya", host.text(R.id.tv_real_name));
        // With one slider removed from the store, the reloaded slider must hold two slides in the
        // server's order.
        assertEquals(2, slides(host).size());
        assertEquals(sliderUrls(host), slides(host));
        assertEquals(View.GONE, host.view(R.id.tv_notif_count).getVisibility());
    }

    // Drawer

    @Test
    public void menuIconOpensAndClosesDrawerAndBackClosesItFirst() {
        Host host = new Host();
        host.login();
        DrawerLayout drawer = (DrawerLayout) host.view(R.id.drawer_layout);

        // The menu icon toggles the drawer; each 500 ms wait draws frames so the drawer's
        // animation finishes before its state is read.
        host.click(R.id.iv_menu);
        host.wait(500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        host.click(R.id.iv_menu);
        host.wait(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        host.click(R.id.iv_menu);
        host.wait(500);
        // With the drawer open, back must close the drawer and leave the main screen alive, not
        // finishing.
        host.back();
        host.wait(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(VMainScreen.class, host.current().getClass());
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Host host = new Host();
        host.login();
        Context app = RuntimeEnvironment.getApplication();

        // tapInDrawer stays on a BaseWebView, so this test checks the title and loaded URL there
        // and then goes back itself.
        tapInDrawer(host, app.getString(R.string.about_application));
        assertEquals(BaseWebView.class, host.current().getClass());
        assertTrue(host.texts().contains(app.getString(R.string.about_application)));
        assertEquals("https://api.clinic.example/informasi/tentangapp", shadowOf((WebView) host.view(R.id.wv_content)).getLastLoadedUrl());
        host.back();
        host.wait(500);

        tapInDrawer(host, app.getString(R.string.term));
        assertEquals(BaseWebView.class, host.current().getClass());
        assertTrue(host.texts().contains(app.getString(R.string.term)));
        assertEquals("https://api.clinic.example/informasi/snk", shadowOf((WebView) host.view(R.id.wv_content)).getLastLoadedUrl());
        host.back();
        host.wait(500);

        // For these items tapInDrawer has already gone back, so only the returned class is
        // checked.
        assertEquals(VProfile.class, tapInDrawer(host, app.getString(R.string.change_profile)));
        assertEquals(VMedicRecord.class, tapInDrawer(host, app.getString(R.string.record_medic)));
        assertEquals(VHistoryOrder.class, tapInDrawer(host, app.getString(R.string.history_order)));
        assertEquals(VMainScreen.class, host.current().getClass());
        assertFalse(((DrawerLayout) host.view(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    // Shortcuts

    @Test
    public void shortcutsOpenTheirScreens() {
        Host host = new Host();
        // The location permissions are granted before the main screen starts, so the app finds
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.login();

        // Each tap returns the class it opened and goes back; the last check confirms every back
        // press landed on the main screen.
        assertEquals(VChooseDate.class, tap(host, R.id.btn_book));
        assertEquals(VChooseDate.class, tap(host, R.id.rl_rawat_jalan));
        assertEquals(VQueue.class, tap(host, R.id.tv_queue));
        assertEquals(VNavigation.class, tap(host, R.id.tv_navigation));
        assertEquals(VNews.class, tap(host, R.id.tv_tips_news));
        assertEquals(VNotification.class, tap(host, R.id.iv_notification));
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    // Lost connection

    @Test
    public void lostConnectionShowsNoConnectionScreenAndRestoredOneDoesNot() {
        Host host = new Host();
        host.login();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network plus the connectivity broadcast must not raise the
        // no-connection dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertNull(connectionDialog(host));

        // A null active network means no connection; the same broadcast must now bring up the
        // NoConnectionScreen.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertNotNull(connectionDialog(host));
        assertTrue(host.texts().contains(app.getString(R.string.no_connection)));
    }

    /** Sets a field of the seed account's profile on the server. */
    private static void setProfile(Host host, String field, String value) throws Exception {
        synchronized (host.server.store()) {
            // users().get(0) is the seed account; its profile JSON is edited in place under the
            // store's lock.
            host.server.users().get(0).getJSONObject("profile").put(field, value);
        }
    }

    @Test
    public void connectionLostOnAnotherScreenIsToldOnReturnToMainScreen() {
        Host host = new Host();
        host.login();
        host.click(R.id.tv_tips_news);
        Context app = RuntimeEnvironment.getApplication();

        // The connection drops while VNews is on top and the main screen is stopped beneath it;
        // the dialog is expected only once the main screen is shown again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertEquals(VNews.class, host.current().getClass());

        host.back();
        assertNotNull(connectionDialog(host));
        assertTrue(host.texts().contains(app.getString(R.string.no_connection)));
    }

    private static Object connectionDialog(Host host) {
        // Looks the dialog up by the fragment tag "Connection"; any other fragment under that tag
        // counts as no dialog.
        Object fragment = ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag("Connection");
        return fragment instanceof NoConnectionScreen ? fragment : null;
    }

    /** Taps a view of the main screen and returns the screen it opened, then goes back. */
    private static Class<?> tap(Host host, int id) {
        host.click(id);
        Class<?> opened = host.current().getClass();
        host.back();
        return opened;
    }

    /** Opens the drawer with the menu icon and taps the item with this title; returns the screen it opened, then goes back. */
    private static Class<?> tapInDrawer(Host host, String title) {
        host.click(R.id.iv_menu);
        host.wait(500);
        host.clickText(title);
        Class<?> opened = host.current().getClass();
        // A BaseWebView is left open so the caller can check its title and URL before going back.
        if (opened != BaseWebView.class) {
            host.back();
            host.wait(500);
        }
        return opened;
    }

    /** The pictures of the slider on screen, in order. */
    private static List<String> slides(Host host) {
        // The slider's inner pager wraps the real adapter in an InfinitePagerAdapter, so the count
        // is read from the real adapter, which holds one entry per slide.
        ViewPagerEx pager = (ViewPagerEx) host.view(R.id.sl_slider).findViewById(R.id.daimajia_slider_viewpager);
        SliderAdapter adapter = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) urls.add(adapter.getSliderView(i).getUrl());
        return urls;
    }

    /** The slider pictures the server holds, as it hands them out. */
    private static List<String> sliderUrls(Host host) throws Exception {
        List<String> urls = new ArrayList<>();
        synchronized (host.server.store()) {
            for (JSONObject slider : host.server.store().sliders) {
                // For example, an image field of "a.jpg" gives baseUrl() + "images/a.jpg", the
                // form the slider's URLs are compared against.
                urls.add(host.server.baseUrl() + "images/" + slider.optString("image"));
            }
        }
        return urls;
    }
}
