/*
 * Exercises the appointment history's two tabs and an appointment's detail screen against the
 * Host's test server. Tests add rows built by appointment() to the server store, log in, open the
 * history through the navigation drawer and switch tabs, then compare order numbers, dates, units
 * and status badges with the added data. Others page the second tab by dragging, and turn the
 * server offline to check failure toasts and spinners. Further tests open the history from a
 * notification or after a booking to check back and up navigation, and clear the user's tokens to
 * check the expired-session prompt.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail.VHistoryOrderDetail;
import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;

import java.time.LocalDate;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The appointment history (two tabs) and an appointment's detail. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HistoryTest {

    /** An appointment as the backend stores it (schedule 1: dr. Andi Wijaya in Poli Penyakit Dalam). */
    static String appointment(int id, int user, String date, String status, String served, int number) throws JSONException {
        // Every field is a string; nopen joins the date without dashes and the queue number, e.g.
        // 2020-01-05 with 1 gives 202001051, and waktu is that date at seven o'clock.
        return new JSONObject().put("id", String.valueOf(id)).put("id_jadwal", "1").put("tanggaljanjian", date)
                .put("penjamin", "1").put("nomorpenjamin", "").put("norm", "000123").put("tanggallahir", "1985-04-12")
                .put("waktu", date + " 07:00:00").put("keterangan", "").put("nopen", date.replace("-", "") + number)
                .put("id_user", String.valueOf(user)).put("fl_status", status).put("fl_terlayani", served)
                .put("antrian", String.valueOf(number)).put("waktu_mulai", "08:00:00").put("waktu_selesai", "08:12:00")
                .toString();
    }

    // 12 served appointments older than the seed's three: the second tab has 15, in pages of 10.
    private static void addOlderServedAppointments(Host host) throws JSONException {
        // Ids run 10 to 21 on the first to twelfth day of one month, zero-padded by %02d, each
        // with status "3" and served "1".
        for (int i = 1; i <= 12; i++) {
            host.server.add(host.server.appointments(), appointment(9 + i, 1, String.format("2020-01-%02d", i), "3", "1", 1));
        }
    }

    private static Activity openHistory(Host host) {
        // Opens the drawer by its menu icon, then fires the history item directly.
        host.click(R.id.iv_menu);
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history_order, 0);
        host.settle();
        return host.current();
    }

    private static void tab(Host host, int index) {
        ((TabLayout) host.view(R.id.tl_history_order)).getTabAt(index).select();
        // Gives the newly selected page time to show its list before it is read.
        host.wait(500);
    }

    private static void assertBadge(View view, String text, int background, int textColor) {
        TextView badge = (TextView) view;
        // The badge background must be a GradientDrawable; its default color and the text color
        // are compared with resource colors.
        assertEquals(text, badge.getText().toString());
        assertEquals(ContextCompat.getColor(badge.getContext(), background),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(badge.getContext(), textColor), badge.getCurrentTextColor());
    }

    @Test
    public void bothTabsListTheirAppointmentsWithTheServersStatusBadges() throws Exception {
        Host host = new Host();
        // Four upcoming appointments, ids 10 to 13, each with its own status 0 to 3, none served,
        // dated 7 to 10 days ahead.
        for (int i = 0; i <= 3; i++) {
            host.server.add(host.server.appointments(),
                    appointment(10 + i, 1, LocalDate.now().plusDays(7 + i).toString(), String.valueOf(i), "0", 1));
        }
        Activity main = host.login();
        assertEquals(VHistoryOrder.class, openHistory(host).getClass());

        // The first tab lists the latest first: id 13, dated today plus 10, heads the list.
        assertEquals(List.of("Janjian 13", "Janjian 12", "Janjian 11", "Janjian 10"), host.texts(R.id.tv_order_number));
        assertEquals(LocalDate.now().plusDays(10).toString(), host.texts(R.id.tv_content_date_order).get(0));
        assertEquals("Poli Penyakit Dalam", host.texts(R.id.tv_content_unit_doctor).get(0));
        List<View> badges = host.shown(R.id.tv_status);
        // Status 3 gives the yellow "Nomor Antrian Terbit" badge with black text, 2 a green badge,
        // 1 a yellow one and 0 a red one.
        assertBadge(badges.get(0), "Nomor Antrian Terbit", R.color.yellow, R.color.black);
        assertBadge(badges.get(1), "Dikonfirmasi", R.color.green, R.color.white);
        assertBadge(badges.get(2), "Menunggu Konfirmasi", R.color.yellow, R.color.black);
        assertBadge(badges.get(3), "Dibatalkan", R.color.red, R.color.white);

        tab(host, 1);
        // The second tab shows the seed's three past appointments, highest id first.
        assertEquals(List.of("Janjian 3", "Janjian 2", "Janjian 1"), host.texts(R.id.tv_order_number));
        assertEquals(List.of("Poli Penyakit Dalam", "Poli Anak", "Poli Penyakit Dalam"), host.texts(R.id.tv_content_unit_doctor));
        badges = host.shown(R.id.tv_status);
        assertBadge(badges.get(0), "Tidak Hadir", R.color.red, R.color.white);
        assertBadge(badges.get(1), "Sudah Dilayani", R.color.green, R.color.white);

        host.back();
        // Back returns to the very main screen instance from login.
        assertSame(main, host.current());
    }

    @Test
    public void pullToRefreshAndLoadMorePageThroughTheAppointments() throws Exception {
        Host host = new Host();
        addOlderServedAppointments(host);
        host.login();
        openHistory(host);
        tab(host, 1);
        assertEquals("Janjian 3", host.texts(R.id.tv_order_number).get(0));

        // Two upward drags reach the end and load the second page, which ends at Janjian 10, the
        // oldest added appointment.
        host.drag(R.id.rv_history_order, -2500);
        host.drag(R.id.rv_history_order, -2500);
        List<String> end = host.texts(R.id.tv_order_number);
        assertEquals("Janjian 10", end.get(end.size() - 1));

        // A newly stored appointment appears at the top only after a pull to refresh (downward
        // drag).
        host.server.add(host.server.appointments(), appointment(30, 1, "2026-11-20", "3", "1", 1));
        host.drag(R.id.rv_history_order, 5000);
        assertEquals(List.of("Janjian 30", "Janjian 3", "Janjian 2"), host.texts(R.id.tv_order_number).subList(0, 3));
    }

    @Test
    public void aFailedLoadMoreOrRefreshStopsItsSpinnerAndTheListGoesOnFromThePagesItHolds() throws Exception {
        Host host = new Host();
        addOlderServedAppointments(host);
        host.login();
        openHistory(host);
        tab(host, 1);
        String failed = host.current().getString(R.string.error_request);

        // The load-more request fails offline; once online, a small downward drag and two upward
        // drags retry it and reach the end.
        host.server.offline = true;
        host.drag(R.id.rv_history_order, -2500);
        host.drag(R.id.rv_history_order, -2500);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        host.server.offline = false;
        host.drag(R.id.rv_history_order, 300);
        host.drag(R.id.rv_history_order, -2500);
        host.drag(R.id.rv_history_order, -2500);
        List<String> end = host.texts(R.id.tv_order_number);
        assertEquals("Janjian 10", end.get(end.size() - 1));

        ShadowToast.reset();
        // A failed refresh shows the failure toast and leaves no please-wait text.
        host.server.offline = true;
        host.drag(R.id.rv_history_order, 5000);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains(host.current().getString(R.string.please_wait)));
        host.server.offline = false;
        // Both pages are still listed: scrolling to the end asks for no page again.
        host.drag(R.id.rv_history_order, -2500);
        host.drag(R.id.rv_history_order, -2500);
        // 15 is the seed's three appointments plus the twelve added ones.
        assertEquals(15 + 2, ((RecyclerView) host.shown(R.id.rv_history_order).get(0)).getAdapter().getItemCount());

        host.server.add(host.server.appointments(), appointment(30, 1, "2026-11-20", "3", "1", 1));
        host.drag(R.id.rv_history_order, 5000);
        assertEquals(List.of("Janjian 30", "Janjian 3", "Janjian 2"), host.texts(R.id.tv_order_number).subList(0, 3));
    }

    @Test
    public void openedFromANotificationItShowsTheSecondTabAndBackLeadsToTheMainScreen() {
        Host host = new Host();
        host.login();
        // Back from the main screen leaves no activity open, as if the app were closed.
        host.back();
        // The app is closed; the push message's notification opens the history as the messaging service builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VHistoryOrder.class).putExtra("notifIntent", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        host.launch(intent);
        host.wait(500);
        // The notification extra selects the second page.
        assertEquals(1, ((ViewPager) host.view(R.id.vp_container)).getCurrentItem());
        assertEquals(List.of("Janjian 3", "Janjian 2", "Janjian 1"), host.texts(R.id.tv_order_number));

        host.back();
        // With the task cleared, back goes to the main screen rather than out of the app.
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    @Test
    public void upAfterABookingLeadsToAFreshMainScreen() {
        Host host = new Host();
        Activity main = host.login();
        // As the review screen opens it once the appointment is made.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), VHistoryOrder.class).putExtra("review", true));
        // Up from a history opened with the review extra starts a new main screen, and the earlier
        // one is destroyed.
        host.up();
        assertEquals(VMainScreen.class, host.current().getClass());
        assertNotSame(main, host.current());
        assertTrue(main.isDestroyed());
    }

    @Test
    public void detailShowsTheAppointmentWithItsTimeWindowAndThreeTabs() throws Exception {
        Host host = new Host();
        // Ani's appointment with dr. Rina Kartika in Poli Anak (schedule 8), queue number issued (status 3).
        JSONObject booked = new JSONObject(appointment(11, 1, LocalDate.now().plusDays(7).toString(), "3", "0", 2))
                .put("id_jadwal", "8").put("norm", "000124").put("tanggallahir", "2012-08-03")
                .put("keterangan", "Nomor rujukan: 0001R0011126B000999").put("waktu_mulai", "08:15:00").put("waktu_selesai", "08:30:00");
        host.server.add(host.server.appointments(), booked.toString());
        host.login();
        openHistory(host);
        // The first detail button on the first tab belongs to the appointment added above.
        host.click(R.id.btn_detail);

        assertEquals(VHistoryOrderDetail.class, host.current().getClass());
        assertEquals("Janjian 11", host.text(R.id.tv_no_order));
        assertBadge(host.view(R.id.tv_status), "Nomor Antrian Terbit", R.color.yellow, R.color.black);
        assertEquals(LocalDate.now().plusDays(7).toString(), host.text(R.id.tv_date_order));
        assertEquals("Poli Anak", host.text(R.id.tv_unit_doctor));
        assertEquals("dr. Rina Kartika Sp.A", host.text(R.id.tv_doctor_handle));
        // An issued queue number shows the time window, start and end times with colons turned
        // into dots.
        assertTrue(host.view(R.id.ll_terbit).isShown());
        assertEquals("08.15 - 08.30", host.text(R.id.tv_time));

        // Identity number and birthplace with birth date come from the patient's record, the
        // latter two joined by a comma without a space.
        assertEquals("7371014308120002", host.text(R.id.tet_no_ktp));
        assertEquals("Makassar,2012-08-03", host.text(R.id.tet_ttl));
        ((TabLayout) host.view(R.id.tl_history_order_detail)).getTabAt(1).select();
        // The second tab shows the remarks, and the third lists family members with their
        // relation.
        host.wait(500);
        assertEquals("Nomor rujukan: 0001R0011126B000999", host.text(R.id.tv_keterangan));
        ((TabLayout) host.view(R.id.tl_history_order_detail)).getTabAt(2).select();
        host.wait(500);
        assertEquals(List.of("Budi Santoso"), host.texts(R.id.tet_name));
        assertEquals(List.of("Ayah"), host.texts(R.id.tet_shdk));
    }

    @Test
    public void detailFromTheSecondTabShowsWhetherItWasServedWithoutATimeWindow() {
        Host host = new Host();
        host.login();
        openHistory(host);
        tab(host, 1);
        host.shown(R.id.btn_detail).get(0).performClick();
        host.settle();

        assertEquals("Janjian 3", host.text(R.id.tv_no_order));
        assertBadge(host.view(R.id.tv_status), "Tidak Hadir", R.color.red, R.color.white);
        assertEquals("dr. Sari Dewi Sp.PD", host.text(R.id.tv_doctor_handle));
        // A past appointment shows no time window section.
        assertFalse(host.view(R.id.ll_terbit).isShown());
    }

    @Test
    public void withoutANetworkTheDetailSaysTheRequestFailed() {
        Host host = new Host();
        host.login();
        openHistory(host);
        tab(host, 1);
        // Offline before opening the detail: the screen still opens, reports the failure and
        // leaves no please-wait text.
        host.server.offline = true;
        host.shown(R.id.btn_detail).get(0).performClick();
        host.settle();

        assertEquals(VHistoryOrderDetail.class, host.current().getClass());
        assertEquals(host.current().getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains(host.current().getString(R.string.please_wait)));
    }

    @Test
    public void whenTheSessionHasEndedTheHistoryAsksToLogInAgain() {
        Host host = new Host();
        host.login();
        // With the server's user tokens cleared, the history shows the session-expired message,
        // and its positive button goes to login.
        host.server.store().userTokens.clear();
        openHistory(host);
        assertTrue(host.texts().contains(host.current().getString(R.string.session_expired)));
        host.click(android.R.id.button1);
        assertEquals(VLogin.class, host.current().getClass());
    }
}
