/*
 * Checks the notification list reached from the main screen's bell icon. The tests cover what it
 * lists, deleting after a confirmation dialog, paging by scrolling and pull-to-refresh, failures
 * while the Host's server is offline, and the badge on the main screen. held() reads back the ids
 * the server keeps, so a test can tell whether a delete reached the server and not only the list.
 * notification() builds extra entries with ids 3 and up. The server starts with ids 1 and 2,
 * listed newest first.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.notification.VNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The notification list and the main screen's badge of new ones. */
@RunWith(HostRunner.class)
public class NotificationTest {

    /** The ids of the notifications the server holds. */
    private static List<String> held(Host host) throws JSONException {
        // Parses the server's list from its string form and collects each entry's id in order.
        JSONArray all = new JSONArray(host.server.notifications().toString());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) ids.add(all.getJSONObject(i).getString("id"));
        return ids;
    }

    private static String notification(int id) throws JSONException {
        // Title and message carry the id, so each added entry is listed as "Pesan <id>".
        return new JSONObject().put("id", String.valueOf(id)).put("sendto", "pasien").put("title", "Pesan " + id)
                .put("message", "Isi pesan " + id).put("type", "system").put("app", "pasien").put("fl_status", "0").toString();
    }

    @Test
    public void deleteAsksFirstThenTheServerRemovesItAndTheListAndBadgeFollow() throws Exception {
        Host host = new Host();
        host.login();
        host.wait(500); // the main screen asks for sliders, profile and then the count, one after another
        assertEquals("1", ((TextView) host.view(R.id.tv_notif_count)).getText().toString());

        host.click(R.id.iv_notification);
        assertEquals(List.of("Berita baru", "Selamat datang"), host.texts(R.id.tv_notification_title));
        assertEquals("Baca tips menjaga kesehatan selama musim hujan di menu Berita.", host.texts(R.id.tv_notification_content).get(0));

        // The first delete button belongs to the top entry, id 2; button1 is the dialog's positive
        // button.
        host.shown(R.id.iv_delete).get(0).performClick();
        host.settle();
        assertTrue(host.texts().containsAll(List.of("Hapus", "Apakah Anda yakin?")));
        host.click(android.R.id.button1);
        assertEquals(List.of("Selamat datang"), host.texts(R.id.tv_notification_title));
        // The server keeps only id 1, so the delete went through and not just the list.
        assertEquals(List.of("1"), held(host));

        host.back();
        host.wait(500);
        assertEquals(VMainScreen.class, host.current().getClass());
        // With id 2 gone, the badge is hidden rather than shown as 0.
        assertFalse(host.view(R.id.tv_notif_count).isShown());
    }

    @Test
    public void cancelKeepsTheNotification() throws Exception {
        Host host = new Host();
        host.login();
        host.click(R.id.iv_notification);
        host.shown(R.id.iv_delete).get(0).performClick();
        host.settle();
        // button2 is the dialog's negative button; the list and the server both keep ids 1 and 2.
        host.click(android.R.id.button2);
        assertEquals(List.of("Berita baru", "Selamat datang"), host.texts(R.id.tv_notification_title));
        assertEquals(List.of("1", "2"), held(host));
    }

    @Test
    public void pullToRefreshAndLoadMorePageThroughTheNotificationsAndDeleteFromTheSecondPage() throws Exception {
        Host host = new Host();
        // Eleven more entries, 13 in all, so the list needs more than one page to show them.
        for (int id = 3; id <= 13; id++) host.server.add(host.server.notifications(), notification(id));
        host.login();
        host.click(R.id.iv_notification);
        assertEquals("Pesan 13", host.texts(R.id.tv_notification_title).get(0));

        host.drag(R.id.rv_notification, -2000);
        host.drag(R.id.rv_notification, -2000);
        List<String> end = host.texts(R.id.tv_notification_title);
        assertEquals(List.of("Pesan 3", "Berita baru", "Selamat datang"), end.subList(end.size() - 3, end.size()));

        // The last delete button is for the bottom entry, id 1, which arrived with the second
        // page.
        host.shown(R.id.iv_delete).get(end.size() - 1).performClick();
        host.settle();
        host.click(android.R.id.button1);
        assertFalse(held(host).contains("1"));
        end = host.texts(R.id.tv_notification_title);
        assertEquals(List.of("Pesan 3", "Berita baru"), end.subList(end.size() - 2, end.size()));

        // The drag down refreshes from the first page, which now starts with id 14.
        host.server.add(host.server.notifications(), notification(14));
        host.drag(R.id.rv_notification, 4000);
        assertEquals(List.of("Pesan 14", "Pesan 13"), host.texts(R.id.tv_notification_title).subList(0, 2));
    }

    @Test
    public void withoutANetworkTheListAndDeleteSayTheRequestFailed() throws Exception {
        Host host = new Host();
        host.login();
        // Read before going offline; the same text is checked for every failure.
        String failed = host.current().getString(R.string.error_request);
        host.server.offline = true;
        host.click(R.id.iv_notification);
        assertEquals(VNotification.class, host.current().getClass());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains(host.current().getString(R.string.please_wait)));
        host.back();

        host.server.offline = false;
        host.click(R.id.iv_notification);
        // Cleared after the list loaded online, so the next toast checked is the delete's.
        ShadowToast.reset();
        host.server.offline = true;
        host.shown(R.id.iv_delete).get(0).performClick();
        host.settle();
        host.click(android.R.id.button1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // A failed delete leaves both the list and the server untouched.
        assertEquals(List.of("Berita baru", "Selamat datang"), host.texts(R.id.tv_notification_title));
        assertEquals(List.of("1", "2"), held(host));
    }

    @Test
    public void aFailedLoadMoreOrRefreshStopsItsSpinnerAndTheListGoesOnFromThePagesItHolds() throws Exception {
        Host host = new Host();
        for (int id = 3; id <= 13; id++) host.server.add(host.server.notifications(), notification(id));
        host.login();
        host.click(R.id.iv_notification);
        String failed = host.current().getString(R.string.error_request);

        host.server.offline = true;
        // The load-more at the list end fails while offline.
        host.drag(R.id.rv_notification, -2000);
        host.drag(R.id.rv_notification, -2000);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        host.server.offline = false;
        // A short downward drag, then back to the end, asks for the second page again, now online.
        host.drag(R.id.rv_notification, 300);
        host.drag(R.id.rv_notification, -2000);
        host.drag(R.id.rv_notification, -2000);
        List<String> end = host.texts(R.id.tv_notification_title);
        assertEquals(List.of("Pesan 3", "Berita baru", "Selamat datang"), end.subList(end.size() - 3, end.size()));

        ShadowToast.reset();
        host.server.offline = true;
        // A refresh that fails must also stop its spinner and the wait dialog while keeping what
        // is listed.
        host.drag(R.id.rv_notification, 4000);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains(host.current().getString(R.string.please_wait)));
        host.server.offline = false;
        // Both pages are still listed: scrolling to the end asks for no page again.
        host.drag(R.id.rv_notification, -2000);
        host.drag(R.id.rv_notification, -2000);
        // Eleven added plus the two seeded ones: no page was appended twice.
        assertEquals(13 + 2, ((RecyclerView) host.view(R.id.rv_notification)).getAdapter().getItemCount());

        host.server.add(host.server.notifications(), notification(14));
        host.drag(R.id.rv_notification, 4000);
        // Once online, the refresh puts id 14 at the top.
        assertEquals(List.of("Pesan 14", "Pesan 13"), host.texts(R.id.tv_notification_title).subList(0, 2));
    }
}
