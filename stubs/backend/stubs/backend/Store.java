package stubs.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in hospital backend (see HospitalServer) holds: the seed data of
 * stubs/backend/seed.json and everything the server adds to it while running (accounts and their
 * verification codes, tokens, appointments, notifications, uploaded photos). Each list holds the
 * records as JSON objects with the field names of the app's models. HospitalServer changes them
 * only while holding the lock of this object; tests read them after the replies have arrived.
 */
public final class Store {

    public final List<JSONObject> specialties;
    public final List<JSONObject> doctors;
    public final List<JSONObject> rooms;
    public final List<JSONObject> schedules;
    public final List<JSONObject> holidays;
    /** Reference tables ("referensi"): each row has its table number "jenis", "ID" and "DESKRIPSI". */
    public final List<JSONObject> references;
    public final List<JSONObject> patients;
    /**
     * Accounts: id, username, password, email, nomor_tlp, verification ("0" until verified),
     * code (the pending verification code), apps, tokendevice, profile{nama_lengkap, tgl_lahir,
     * jns_kelamin, alamat, foto (an image file name)} and norms (the record numbers the account
     * has used).
     */
    public final List<JSONObject> users;
    public final List<JSONObject> appointments;
    public final List<JSONObject> notifications;
    public final List<JSONObject> news;
    public final List<JSONObject> sliders;

    /** General tokens handed out by token/general. */
    public final Set<String> generalTokens = new HashSet<>();
    /** User access tokens: token to username. */
    public final Map<String, String> userTokens = new HashMap<>();
    /** Expiry of each user access token, in epoch milliseconds. */
    public final Map<String, Long> tokenExpiry = new HashMap<>();
    /** Uploaded profile photos by file name, served under images/foto/. */
    public final Map<String, byte[]> photos = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    Store(File seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        specialties = list(seed, "specialties");
        doctors = list(seed, "doctors");
        rooms = list(seed, "rooms");
        schedules = list(seed, "schedules");
        holidays = list(seed, "holidays");
        references = list(seed, "references");
        patients = list(seed, "patients");
        users = list(seed, "users");
        appointments = list(seed, "appointments");
        notifications = list(seed, "notifications");
        news = list(seed, "news");
        sliders = list(seed, "sliders");
    }

    private static List<JSONObject> list(JSONObject seed, String name) throws JSONException {
        JSONArray array = seed.getJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    // region Look-ups

    /** The first record of the list whose field equals the value, or null. */
    public static JSONObject find(List<JSONObject> list, String field, String value) {
        if (value == null) return null;
        for (JSONObject item : list) {
            if (value.equals(item.optString(field, null))) return item;
        }
        return null;
    }

    public JSONObject userByUsername(String username) {
        return find(users, "username", username);
    }

    public JSONObject userByEmail(String email) {
        if (email == null) return null;
        for (JSONObject user : users) {
            if (email.equalsIgnoreCase(user.optString("email"))) return user;
        }
        return null;
    }

    /** The pending verification code of the account with this email, or null once verified. */
    public synchronized String verificationCode(String email) {
        JSONObject user = userByEmail(email);
        return user == null ? null : user.optString("code", null);
    }

    /** The account that an access token belongs to, or null when unknown or expired. */
    public JSONObject userByToken(String token) {
        String username = token == null ? null : userTokens.get(token);
        if (username == null) return null;
        if (tokenExpiry.get(token) < System.currentTimeMillis()) {
            userTokens.remove(token);
            tokenExpiry.remove(token);
            return null;
        }
        return userByUsername(username);
    }

    /** The patient with this record number whose birth date (the yyyy-MM-dd part) matches. */
    public JSONObject patient(String norm, String birthDate) {
        JSONObject patient = find(patients, "NORM", norm);
        if (patient == null || birthDate == null) return null;
        return datePart(patient.optString("TANGGAL_LAHIR")).equals(datePart(birthDate)) ? patient : null;
    }

    public JSONObject holiday(LocalDate date) {
        return find(holidays, "tanggal", date.toString());
    }

    /** Appointments of a schedule on a date that are not cancelled (fl_status "0"). */
    public List<JSONObject> bookings(String scheduleId, LocalDate date) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject appointment : appointments) {
            if (appointment.optString("id_jadwal").equals(scheduleId)
                    && appointment.optString("tanggaljanjian").equals(date.toString())
                    && !appointment.optString("fl_status").equals("0")) {
                list.add(appointment);
            }
        }
        return list;
    }

    // endregion

    /** One more than the largest numeric value of the field in the list. */
    public static int nextId(List<JSONObject> list, String field) {
        int max = 0;
        for (JSONObject item : list) {
            max = Math.max(max, Integer.parseInt(item.optString(field, "0")));
        }
        return max + 1;
    }

    String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }

    static String datePart(String dateOrDateTime) {
        return dateOrDateTime.length() >= 10 ? dateOrDateTime.substring(0, 10) : dateOrDateTime;
    }
}
