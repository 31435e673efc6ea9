/*
 * Drives the outpatient booking screens end to end against the Host's test server: the date
 * calendar, the doctor list with its filter, sort and date change, the review form with patient
 * lookup and guarantor fields, the order itself and the medical-record shortcut. Each test builds
 * a fresh Host, seeds or changes the server's store (holidays, bookings, offline flag) and then
 * taps through the screens. It compares what is shown with values computed from that same store.
 * The helpers read the calendar's day cells and arrows, the doctor rows and the menu rows by
 * walking view trees, so expected and shown lists come from separate paths.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetro.myanandahospital.model.DataChooseDoctor;
import com.ixbetro.myanandahospital.model.DataHoliday;
import com.ixbetro.myanandahospital.ui.activity.choosedate.VChooseDate;
import com.ixbetro.myanandahospital.ui.activity.choosedocter.VChooseDocter;
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.ui.activity.revieworder.VReviewOrder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking an outpatient visit through the screens: date, doctor, review and order; medical records. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingTest {

    /**
     * Weekday names as matched against the schedules' "hari" field, Monday first, so
     * DayOfWeek.getValue() minus one indexes them and a Sunday date reads the last entry.
     */
    private static final String[] DAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    /**
     * Formats a holiday date the way the list under the calendar shows it: a two-digit day, then
     * the full month name in the Indonesian locale.
     */
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd MMMM", new Locale("id", "ID"));

    // region Jobs

    @Test
    public void chooseDateMarksHolidaysKeepsToTwoWeeksAndHandsTheDateOn() throws Exception {
        Host host = new Host();
        LocalDate today = LocalDate.now();
        // The first offered day is tomorrow, or the day after when tomorrow is a Sunday; e.g. on a
        // Saturday, tomorrow is Sunday, so start is today plus 2, a Monday.
        LocalDate start = today.plusDays(today.plusDays(1).getDayOfWeek() == DayOfWeek.SUNDAY ? 2 : 1);
        // The holiday goes on the first bookable day after start, so it falls inside the offered
        // range and is not a Sunday already disabled for that reason.
        LocalDate holiday = bookable(host, start.plusDays(1));
        addHoliday(host, holiday, "Libur uji");
        // Seeded before the booking screen opens, so that screen's first load already includes the
        // holiday.
        host.login();
        host.click(R.id.btn_book);
        MaterialCalendarView calendar = (MaterialCalendarView) host.view(R.id.cv_choose_date);

        // The calendar preselects the first offered day.
        assertEquals(start, date(calendar.getSelectedDate()));
        assertFalse(tappable(calendar, holiday));
        // The first Sunday from tomorrow on lies inside the window and must still be disabled.
        assertFalse(tappable(calendar, today.plusDays(1).with(java.time.temporal.TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))));
        // Today cannot be booked, and neither can today plus 15, which lies past the two-week
        // range.
        assertFalse(tappable(calendar, today));
        assertFalse(tappable(calendar, today.plusDays(15)));
        // The list under the calendar holds only the shown month's holidays, in date order, each
        // as day, month name, " : " and description.
        assertEquals(holidaysOf(host, shownMonth(calendar)), holidayList(host));
        // Paging forward is only tried when the calendar allows it, e.g. when the bookable days
        // reach into the next month; the holiday list must then follow the new month.
        if (calendar.canGoForward()) {
            host.tap(arrow(calendar, true));
            host.wait(400);
            assertEquals(holidaysOf(host, shownMonth(calendar)), holidayList(host));
        }

        // The first bookable day after the holiday; it may lie in a month the calendar has to page
        // to.
        LocalDate chosen = bookable(host, holiday.plusDays(1));
        pick(host, calendar, chosen);
        host.click(R.id.btn_next);

        assertEquals(VChooseDocter.class, host.current().getClass());
        // The doctor screen receives the chosen date as an ISO yyyy-MM-dd string and the loaded
        // holidays as a parcelable list.
        assertEquals(chosen.toString(), host.current().getIntent().getStringExtra("date"));
        List<DataHoliday.Response> handed = host.current().getIntent().getParcelableArrayListExtra("holidays");
        assertTrue(handed.stream().anyMatch(h -> h.getTanggal().equals(holiday.toString())));
        // A booking started from the main button hands on no record number.
        assertNull(host.current().getIntent().getStringExtra("norm"));
    }

    @Test
    public void chooseDoctorListsFiltersSortsAndChangesTheDate() throws Exception {
        Host host = new Host();
        host.login();
        host.click(R.id.btn_book);
        host.click(R.id.btn_next);
        // The preselected date is accepted, and the test reads back which date the doctor screen
        // was given.
        LocalDate date = LocalDate.parse(host.current().getIntent().getStringExtra("date"));
        List<JSONObject> schedules = schedulesOn(host, date);
        // Compared as sets, so order does not matter: each listed doctor must have a schedule on
        // that weekday and each such doctor must be listed, a doctor with two schedules appearing
        // once.
        assertEquals(doctors(host, schedules), new HashSet<>(names(rows(host))));

        // The filter menu lists a catch-all entry first, then each specialty in the store's order.
        host.click(R.id.tv_filter);
        List<String> specialties = new ArrayList<>();
        specialties.add("Semua Dokter");
        for (JSONObject specialty : host.server.store().specialties) specialties.add(specialty.getString("SPESIALIS"));
        assertEquals(specialties, menu(host));
        // The filter is set to the specialty of the last schedule's doctor, so the filtered list
        // is known to have at least one row. Its menu position is looked up in the expected list,
        // where index 0 is the catch-all entry.
        JSONObject last = schedules.get(schedules.size() - 1);
        String specialtyId = host.record(host.server.store().doctors, "ID", last.getString("id_dokter")).getString("id_spesialis");
        host.tap(menuRow(host, specialties.indexOf(host.record(host.server.store().specialties, "ID", specialtyId).getString("SPESIALIS"))));
        // Expected rows for that filter: the day's schedules whose doctor has the chosen specialty
        // id.
        List<JSONObject> ofSpecialty = new ArrayList<>();
        for (JSONObject schedule : schedules) {
            if (host.record(host.server.store().doctors, "ID", schedule.getString("id_dokter")).getString("id_spesialis").equals(specialtyId)) ofSpecialty.add(schedule);
        }
        assertEquals(doctors(host, ofSpecialty), new HashSet<>(names(rows(host))));
        host.click(R.id.tv_filter);
        // The catch-all entry restores one row per schedule of the day.
        host.tap(menuRow(host, 0));
        assertEquals(schedules.size(), rows(host).size());

        // Leaves exactly one place on the first schedule; e.g. with a quota of 10, nine other
        // bookings are added for that date.
        JSONObject first = schedules.get(0);
        occupy(host, first, date, first.getInt("kuota") - 1);
        // Before any sort choice, the doctor with the earliest opening hour (as ordered by
        // schedulesOn) is still first.
        assertEquals(doctor(host, first), names(rows(host)).get(0));
        // The second sort option moves that nearly full doctor to the bottom, and its row shows
        // the single place left.
        host.click(R.id.tv_sort);
        host.tap(menuRow(host, 1));
        List<String> sorted = names(rows(host));
        assertEquals(doctor(host, first), sorted.get(sorted.size() - 1));
        assertEquals("Kuota: 1 pasien", text(rows(host).get(sorted.size() - 1), R.id.tv_quota));

        // The date change opens a calendar preset to the current date; picking another bookable
        // day reloads the list for that day's weekday.
        host.click(R.id.tv_change_date);
        MaterialCalendarView calendar = (MaterialCalendarView) host.view(R.id.materialCalendarView);
        assertEquals(date, date(calendar.getSelectedDate()));
        LocalDate other = bookable(host, date.plusDays(1));
        pick(host, calendar, other);
        assertEquals(doctors(host, schedulesOn(host, other)), new HashSet<>(names(rows(host))));

        // Row and name are read before the tap, because the tap leaves the doctor screen.
        View row = rows(host).get(0);
        String name = names(rows(host)).get(0);
        host.tap(row);
        assertEquals(VReviewOrder.class, host.current().getClass());
        // The review screen is filled with the new date and the tapped doctor's name.
        assertEquals(other.toString(), host.text(R.id.tet_date_order));
        assertEquals(name, host.text(R.id.tet_docter_name));
    }

    @Test
    public void reviewFindsThePatientAndOrderBooksTheVisit() throws Exception {
        Host host = new Host();
        String date = toReview(host);
        // The schedule the tapped row stood for, handed to the review screen; its id must reach
        // the stored booking.
        DataChooseDoctor.Response schedule = host.current().getIntent().getParcelableExtra("response");

        AppCompatSpinner guarantor = (AppCompatSpinner) host.view(R.id.sp_content);
        List<String> types = new ArrayList<>();
        // Spinner entries are read through its adapter in position order.
        for (int i = 0; i < guarantor.getCount(); i++) types.add(guarantor.getItemAtPosition(i).toString());
        assertEquals(Arrays.asList("Umum (Biaya Sendiri)", "BPJS Kesehatan", "Asuransi Swasta"), types);
        // Position 2 shows only the card field, 0 hides both fields and 1 shows card and
        // reference; checking 1 last leaves it selected for the order below.
        assertGuarantorFields(host, guarantor, 2, View.VISIBLE, View.GONE);
        assertGuarantorFields(host, guarantor, 0, View.GONE, View.GONE);
        assertGuarantorFields(host, guarantor, 1, View.VISIBLE, View.VISIBLE);

        // Birth date 1985-04-12 with record 000123 matches Budi Santoso in the store, so the
        // patient card appears.
        patient(host, 1985, 4, 12, "000123");
        assertEquals(View.VISIBLE, host.view(R.id.ll_patient).getVisibility());
        assertEquals("Nama: Budi Santoso", host.text(R.id.tv_username));
        // Ordering stays disabled until the patient data is confirmed with the checkbox.
        assertFalse(host.view(R.id.btn_order).isEnabled());
        host.click(R.id.cb_correct_data);
        assertTrue(host.view(R.id.btn_order).isEnabled());
        host.type(R.id.tet_no_guarantor_card, "0001234567891");
        host.type(R.id.tet_no_reference, "0001R0011226B000123");
        // The count before ordering locates the new booking: it must be the single entry appended
        // at that index.
        int before = host.server.appointments().size();
        host.click(R.id.btn_order);

        assertEquals(before + 1, host.server.appointments().size());
        JSONObject booked = host.server.appointments().get(before);
        // The stored booking carries the schedule id and date handed to the review screen; spinner
        // position 1 is sent as guarantor "2", and the reference number goes into the remarks
        // behind a fixed label.
        assertEquals(String.valueOf(schedule.getId()), booked.getString("id_jadwal"));
        assertEquals(date, booked.getString("tanggaljanjian"));
        assertEquals("000123", booked.getString("norm"));
        assertEquals("2", booked.getString("penjamin"));
        assertEquals("0001234567891", booked.getString("nomorpenjamin"));
        assertEquals("Nomor rujukan: 0001R0011226B000123", booked.getString("keterangan"));
        // The success dialog's positive button leads on to the history, which must list the new
        // booking by id and date.
        assertTrue(host.texts().contains("Janjian Terkirim"));
        host.click(android.R.id.button1);
        host.wait(100);
        assertEquals(VHistoryOrder.class, host.current().getClass());
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Janjian " + booked.getString("id")) && texts.contains(date));
    }

    @Test
    public void medicalRecordStartsTheBookingWithThatPatient() throws Exception {
        Host host = new Host();
        host.login();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_record_medic, 0);
        // The patient list opened from the drawer is read only after the host settles.
        host.settle();
        // Each patient entry shows name and record number, and Ani's birth date appears as day,
        // month name and year.
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Budi Santoso", "No. rekam medis: 000123",
                "Ani Santoso", "No. rekam medis: 000124", "Tanggal lahir: 03 Agustus 2012")));

        RecyclerView records = (RecyclerView) host.view(R.id.rv_medic_record);
        // The second record, Ani's, starts a booking at the date screen.
        host.tap(records.getChildAt(1));
        assertEquals(VChooseDate.class, host.current().getClass());
        host.click(R.id.btn_next);
        // The offered date and the first doctor lead to the review screen.
        host.tap(rows(host).get(0));

        assertEquals(VReviewOrder.class, host.current().getClass());
        // The review form arrives filled with that patient's record number and ISO birth date, and
        // the lookup has already shown her card.
        assertEquals("000124", host.text(R.id.tet_no_medic_record));
        assertEquals("2012-08-03", host.text(R.id.tet_birthday));
        assertEquals(View.VISIBLE, host.view(R.id.ll_patient).getVisibility());
        assertEquals("Nama: Ani Santoso", host.text(R.id.tv_username));
    }

    // endregion

    // region Rules and error paths

    @Test
    public void unknownPatientHidesTheCardAndARefusedOrderShowsTheServerMessage() throws Exception {
        Host host = new Host();
        LocalDate date = LocalDate.parse(toReview(host));
        // The schedule behind the reviewed row, used below to fill its quota.
        DataChooseDoctor.Response schedule = host.current().getIntent().getParcelableExtra("response");
        // The second pick is a later birth date than the first.
        patient(host, 1985, 4, 12, "000123");
        // Record 000200 with birth date 1990-02-20 is the patient the later order is made for.
        patient(host, 1990, 2, 20, "000200");
        host.click(R.id.cb_correct_data);

        // Toast count is taken first, so the check below proves a new toast came from the failed
        // lookup.
        int toasts = ShadowToast.shownToastCount();
        // An unknown record number with the same birth date hides the patient card and disables
        // ordering, although the box was ticked.
        host.type(R.id.tet_no_medic_record, "000999");
        host.wait(700);
        assertEquals(View.GONE, host.view(R.id.ll_patient).getVisibility());
        assertFalse(host.view(R.id.btn_order).isEnabled());
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertEquals("Data pasien tidak ditemukan, periksa nomor rekam medis dan tanggal lahir", ShadowToast.getTextOfLatestToast());

        // Restoring 000200, with the birth date still 1990-02-20, finds the patient again before
        // the box is ticked for the order.
        host.type(R.id.tet_no_medic_record, "000200");
        host.wait(700);
        host.click(R.id.cb_correct_data);
        int before = host.server.appointments().size();
        // Fills every place of this schedule on the date, e.g. a quota of 10 gets ten bookings, so
        // the server refuses the order with a full-quota message.
        JSONObject booked = host.record(host.server.store().schedules, "id", String.valueOf(schedule.getId()));
        occupy(host, booked, date, booked.getInt("kuota"));
        host.click(R.id.btn_order);
        assertEquals("Kuota dokter pada tanggal " + date + " sudah penuh", ShadowToast.getTextOfLatestToast());

        // A holiday on the same date yields the closed-clinic message with the holiday's
        // description in brackets.
        addHoliday(host, date, "Libur uji");
        host.click(R.id.btn_order);
        assertEquals("Poliklinik tutup pada tanggal " + date + " (Libur uji)", ShadowToast.getTextOfLatestToast());
        assertEquals(VReviewOrder.class, host.current().getClass());
        // Only the occupying bookings were added: neither refused order stored anything, and the
        // review screen stays open.
        assertEquals(before + booked.getInt("kuota"), host.server.appointments().size());
    }

    @Test
    public void withoutANetworkEachBookingStepSaysTheRequestFailed() throws Exception {
        Host host = new Host();
        host.login();
        // The shared failure text is read from resources before any step goes offline.
        String failed = host.current().getString(R.string.error_request);
        // Offline while opening the date screen: the screen still opens and reports the failed
        // request.
        host.server.offline = true;
        host.click(R.id.btn_book);
        assertEquals(VChooseDate.class, host.current().getClass());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        host.back();

        // Each later step goes online to reach the screen before it, then offline just before the
        // step under test; resetting toasts makes the next check see only that step's toast.
        host.server.offline = false;
        host.click(R.id.btn_book);
        host.server.offline = true;
        ShadowToast.reset();
        host.click(R.id.btn_next);
        assertEquals(VChooseDocter.class, host.current().getClass());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        host.back();

        host.server.offline = false;
        host.click(R.id.btn_next);
        host.server.offline = true;
        ShadowToast.reset();
        host.tap(rows(host).get(0));
        assertEquals(VReviewOrder.class, host.current().getClass());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        host.back();

        host.server.offline = false;
        host.tap(rows(host).get(0));
        patient(host, 1985, 4, 12, "000123");
        host.click(R.id.cb_correct_data);
        host.server.offline = true;
        int before = host.server.appointments().size();
        // Ordering and retyping the record number both call the server from the review screen;
        // each is checked on its own with fresh toasts and the same 700 wait as a lookup.
        for (Runnable step : new Runnable[] {() -> host.click(R.id.btn_order), () -> host.type(R.id.tet_no_medic_record, "000124")}) {
            ShadowToast.reset();
            step.run();
            host.wait(700);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        }
        // No booking is stored and the user stays on the review screen.
        assertEquals(VReviewOrder.class, host.current().getClass());
        assertEquals(before, host.server.appointments().size());
    }

    // endregion

    // region Helpers

    /** Logs in and goes through the date (as offered) and the first doctor to the review screen; returns the date. */
    private static String toReview(Host host) {
        host.login();
        host.click(R.id.btn_book);
        host.click(R.id.btn_next);
        // The date is read from the doctor screen's intent before the tap leaves that screen.
        String date = host.current().getIntent().getStringExtra("date");
        host.tap(rows(host).get(0));
        return date;
    }

    /** Picks the birth date in the date dialog and types the record number, then lets the lookup run. */
    private static void patient(Host host, int year, int month, int day, String norm) {
        // Opening and cancelling once first means the year check below also covers a dialog
        // reopened after a cancel.
        host.click(R.id.tet_birthday);
        host.clickText(host.current().getString(android.R.string.cancel));
        host.click(R.id.tet_birthday);
        // The picker is found by walking the latest dialog's view tree.
        DatePicker picker = (DatePicker) all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).get(0);
        // With no birth date yet, each opening starts 20 years before today.
        if (host.text(R.id.tet_birthday).isEmpty()) assertEquals(LocalDate.now().getYear() - 20, picker.getYear());
        // Months come in 1-based and are shifted to the 0-based months of GregorianCalendar and
        // DatePicker, e.g. April as 4 becomes 3; the picker's max date must not cut off that day.
        assertTrue(picker.getMaxDate() >= new GregorianCalendar(year, month - 1, day).getTimeInMillis());
        picker.updateDate(year, month - 1, day);
        // The confirming button is taken as the last Button in the dialog's tree.
        List<View> buttons = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.Button.class);
        buttons.get(buttons.size() - 1).performClick();
        host.settle();
        // The record number is typed after the date so the lookup runs with both; the 700 wait
        // matches the other lookups here.
        host.type(R.id.tet_no_medic_record, norm);
        host.wait(700);
    }

    /**
     * Selects a guarantor position, waits, then checks whether the card and reference fields are
     * visible.
     */
    private static void assertGuarantorFields(Host host, AppCompatSpinner guarantor, int position, int card, int reference) {
        guarantor.setSelection(position);
        host.wait(300);
        assertEquals(card, host.view(R.id.tet_no_guarantor_card).getVisibility());
        assertEquals(reference, host.view(R.id.tet_no_reference).getVisibility());
    }

    /** The first day from the given one that is neither a Sunday nor a holiday on the server. */
    private static LocalDate bookable(Host host, LocalDate from) {
        // Steps one day at a time past Sundays and stored holidays; e.g. from a Saturday holiday
        // it skips Saturday and Sunday and returns Monday if that is free.
        LocalDate day = from;
        while (day.getDayOfWeek() == DayOfWeek.SUNDAY || host.record(host.server.store().holidays, "tanggal", day.toString()) != null) {
            day = day.plusDays(1);
        }
        return day;
    }

    private static void addHoliday(Host host, LocalDate date, String description) throws Exception {
        // Appends the holiday to the server's store as a JSON string with ISO date and
        // description.
        host.server.add(host.server.store().holidays, new JSONObject().put("tanggal", date.toString()).put("deskripsi", description).toString());
    }

    /** Other patients' bookings that take places of the schedule on the date. */
    private static void occupy(Host host, JSONObject schedule, LocalDate date, int count) throws Exception {
        // Bookings get ids from 1001 and queue numbers from 1 for the given schedule and date,
        // with a fixed record number and status "3"; a count of zero adds nothing.
        for (int i = 1; i <= count; i++) {
            host.server.add(host.server.appointments(), new JSONObject().put("id", String.valueOf(1000 + i))
                    .put("id_jadwal", schedule.getString("id")).put("tanggaljanjian", date.toString())
                    .put("norm", "000200").put("id_user", "0").put("fl_status", "3").put("fl_terlayani", "0")
                    .put("antrian", String.valueOf(i)).toString());
        }
    }

    /**
     * Schedules on the date's weekday name, ordered by opening time as strings; zero-padded times
     * sort like times, and a missing time reads as empty and sorts first.
     */
    private static List<JSONObject> schedulesOn(Host host, LocalDate date) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject schedule : host.server.store().schedules) {
            if (schedule.getString("hari").equals(DAYS[date.getDayOfWeek().getValue() - 1])) list.add(schedule);
        }
        list.sort(Comparator.comparing(schedule -> schedule.optString("jam_buka")));
        return list;
    }

    /**
     * Joins title prefix, name and suffix with spaces and trims, so an empty prefix or suffix
     * leaves no space at the ends.
     */
    private static String doctor(Host host, JSONObject schedule) throws Exception {
        JSONObject doctor = host.record(host.server.store().doctors, "ID", schedule.getString("id_dokter"));
        return (doctor.getString("GELAR_DEPAN") + " " + doctor.getString("NAMA") + " " + doctor.getString("GELAR_BELAKANG")).trim();
    }

    /**
     * A set, so a doctor with several schedules counts once.
     */
    private static HashSet<String> doctors(Host host, List<JSONObject> schedules) throws Exception {
        HashSet<String> names = new HashSet<>();
        for (JSONObject schedule : schedules) names.add(doctor(host, schedule));
        return names;
    }

    /** The holidays of the month as the screen lists them. */
    private static List<String> holidaysOf(Host host, YearMonth month) throws Exception {
        // Copies the store's holidays and sorts them by ISO date string, which orders them by
        // date; then it keeps those of the month and formats each line as the screen does.
        List<JSONObject> holidays = new ArrayList<>(host.server.store().holidays);
        holidays.sort(Comparator.comparing(holiday -> holiday.optString("tanggal")));
        List<String> lines = new ArrayList<>();
        for (JSONObject holiday : holidays) {
            LocalDate date = LocalDate.parse(holiday.getString("tanggal"));
            if (YearMonth.from(date).equals(month)) lines.add(DAY_MONTH.format(date) + " : " + holiday.getString("deskripsi"));
        }
        return lines;
    }

    /**
     * Reads each child of the holiday list as a TextView, in layout order.
     */
    private static List<String> holidayList(Host host) {
        List<String> lines = new ArrayList<>();
        LinearLayout list = (LinearLayout) host.view(R.id.ll_holiday);
        for (int i = 0; i < list.getChildCount(); i++) lines.add(((TextView) list.getChildAt(i)).getText().toString());
        return lines;
    }

    private static YearMonth shownMonth(MaterialCalendarView calendar) {
        // The month of the page the calendar currently shows.
        return YearMonth.from(date(calendar.getCurrentDate()));
    }

    private static LocalDate date(CalendarDay day) {
        // CalendarDay months start at 0 here, so month 0 becomes January.
        return LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay());
    }

    /** The calendar's cell for the date, or null when the calendar does not show that day. */
    private static View cell(MaterialCalendarView calendar, LocalDate date) throws Exception {
        // Each day cell is a CheckedTextView whose getDate method is called by reflection; only
        // visible cells are matched, so a hidden cell counts as not shown.
        for (View view : all(calendar, android.widget.CheckedTextView.class)) {
            java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (view.getVisibility() == View.VISIBLE && date.equals(date((CalendarDay) getDate.invoke(view)))) return view;
        }
        return null;
    }

    private static boolean tappable(MaterialCalendarView calendar, LocalDate date) throws Exception {
        View cell = cell(calendar, date);
        // A day is tappable only when its cell is shown and enabled.
        return cell != null && cell.isEnabled();
    }

    private static View arrow(MaterialCalendarView calendar, boolean forward) {
        List<View> arrows = new ArrayList<>();
        // Arrows are recognised by class simple name; forward takes the last one found, back the
        // first.
        for (View view : all(calendar, View.class)) {
            if (view.getClass().getSimpleName().equals("DirectionButton")) arrows.add(view);
        }
        return arrows.get(forward ? arrows.size() - 1 : 0);
    }

    /** Pages the calendar to the date's month with its arrows and taps the day. */
    private static void pick(Host host, MaterialCalendarView calendar, LocalDate date) throws Exception {
        // Pages one month per arrow tap, forward while the shown month is before the target and
        // back otherwise, waiting 400 after each tap before reading the month again.
        while (!shownMonth(calendar).equals(YearMonth.from(date))) {
            host.tap(arrow(calendar, shownMonth(calendar).isBefore(YearMonth.from(date))));
            host.wait(400);
        }
        host.tap(cell(calendar, date));
    }

    /** The doctor rows on the screen, top to bottom. */
    private static List<View> rows(Host host) {
        // Only laid-out RecyclerView children are visited, and only those holding a doctor name
        // view count as rows.
        host.wait(50);
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.rv_list_docter);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_doctor_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        // Names are trimmed to compare equal with doctor(), which trims its joined string.
        for (View row : rows) names.add(text(row, R.id.tv_doctor_name).trim());
        return names;
    }

    private static List<String> menu(Host host) {
        List<String> items = new ArrayList<>();
        RecyclerView menu = (RecyclerView) host.view(R.id.rv_list_menu);
        // Menu text per laid-out row, in child order.
        for (int i = 0; i < menu.getChildCount(); i++) items.add(text(menu.getChildAt(i), R.id.tv_menu));
        return items;
    }

    private static View menuRow(Host host, int position) {
        // The position is a child index, which equals the adapter position only while the list
        // shows its first row at the top.
        return ((RecyclerView) host.view(R.id.rv_list_menu)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that includes the root itself, so matches come parents first, in child
     * order.
     */
    private static List<View> all(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    // endregion
}
