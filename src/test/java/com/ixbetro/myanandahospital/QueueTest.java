/*
 * Tests the queue screen for the logged-in patient. Each test seeds the fake server's appointments
 * or its offline flag, logs in and taps the queue entry. The checks cover the shown date, room,
 * queue and serving numbers, the periodic reload, the no-data state and the request-failed toast.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The day's queue. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class QueueTest {
    private final Host host = new Host();

    /** Leaves the queue screen, which stops its timer (it would go on into the next tests). */
    @After
    public void leave() {
        host.back();
    }

    @Test
    public void queueShowsTodaysNumbersAndReloadsEveryTenSeconds() throws Exception {
        String today = LocalDate.now().toString();
        // Another patient holds number 1 of the same doctor today and has not been served yet.
        host.server.add(host.server.appointments(), HistoryTest.appointment(10, 2, today, "3", "0", 1));
        host.server.add(host.server.appointments(), HistoryTest.appointment(11, 1, today, "3", "0", 2));
        host.login();
        host.click(R.id.tv_queue);

        // The expected date uses the full Indonesian weekday and month names, as shown on the
        // screen.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", new Locale("id", "ID")));
        assertEquals(List.of(date), host.texts(R.id.tv_date));
        assertEquals(List.of("Budi Santoso"), host.texts(R.id.tv_patient_content));
        assertEquals(List.of("Poli Penyakit Dalam"), host.texts(R.id.tv_room_content));
        assertEquals(List.of("2"), host.texts(R.id.tv_no_queue));
        assertEquals(List.of("1"), host.texts(R.id.tv_no_serve));

        // The appointment is added after the screen has loaded, so the next check proves the list
        // is not re-read at once.
        host.server.add(host.server.appointments(), HistoryTest.appointment(12, 1, today, "3", "0", 3));
        assertEquals(List.of("2"), host.texts(R.id.tv_no_queue));
        // Waiting 10.5 s lets one reload at the ten-second mark run before the list is read again.
        host.wait(10500);
        assertEquals(List.of("2", "3"), host.texts(R.id.tv_no_queue));
    }

    @Test
    public void withoutAnAppointmentTodayItSaysNoData() {
        host.login();
        host.click(R.id.tv_queue);
        assertTrue(host.view(R.id.tv_no_data).isShown());
        // With no appointment today, no queue number view is visible at all.
        assertEquals(List.of(), host.shown(R.id.tv_no_queue));
    }

    @Test
    public void withoutANetworkItSaysTheRequestFailed() {
        host.login();
        // The server goes offline only after login, so just the queue request fails.
        host.server.offline = true;
        host.click(R.id.tv_queue);
        assertEquals(host.current().getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
        // After the failure, the please-wait text is no longer on screen.
        assertFalse(host.texts().contains(host.current().getString(R.string.please_wait)));
    }
}
