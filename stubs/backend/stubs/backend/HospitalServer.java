package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the hospital's backend that the app reaches through APIClient (the base URL in
 * network/api.java) and for the directions service behind GoogleApis: a small HTTP server on
 * 127.0.0.1 that answers every endpoint they declare, plus the images whose URLs it hands out.
 * It works on the seed data of stubs/backend/seed.json (see Store). As the app does, requests
 * carry their data in HTTP headers; replies have the JSON shape of the model class that APIClient
 * names, errors are non-200 replies with {"diagnostic":{"description":...}}, and a missing,
 * unknown, expired or logged-out user token gets 401. Login, register, verification (with resend
 * and change of email) and password reset need a general token from token/general in the
 * Authorization header. Mails (verification codes, new passwords) are printed to System.out.
 */
public final class HospitalServer {

    private static final int PAGE_SIZE = 10;
    private static final long TOKEN_SECONDS = 86400;
    private static final String[] DAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    private static final String[] STATUS = {"Dibatalkan", "Menunggu Konfirmasi", "Dikonfirmasi", "Nomor Antrian Terbit"};
    private static final String[] TERLAYANI = {"Belum Dilayani", "Sudah Dilayani", "Tidak Hadir"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH.mm");
    private static final String SESSION_ENDED = "Sesi Anda telah berakhir, silakan login kembali";
    private static final String PATIENT_NOT_FOUND = "Data pasien tidak ditemukan, periksa nomor rekam medis dan tanggal lahir";

    private static HospitalServer running;

    private final HttpServer http;
    private volatile Store store;
    private final File imageDir;
    private final String baseUrl;
    /** While set, each request is dropped unanswered, as a phone without a network sees it. */
    public volatile boolean offline;

    private HospitalServer(File dir) throws Exception {
        store = new Store(new File(dir, "seed.json"));
        imageDir = new File(dir, "images");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Starts the server once (later calls return the running one), reading stubs/backend/ from
     * the working directory, and points the app at it through the system properties api.url and
     * maps.url.
     */
    public static synchronized HospitalServer start() {
        if (running == null) {
            try {
                running = new HospitalServer(new File("stubs/backend"));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the stand-in backend", e);
            }
            running.http.start();
            System.setProperty("api.url", running.baseUrl);
            System.setProperty("maps.url", running.baseUrl);
        }
        return running;
    }

    public static void main(String[] args) {
        System.out.println("Stand-in hospital backend at " + start().baseUrl());
    }

    public void stop() {
        synchronized (HospitalServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /**
     * Goes back to the seed data (tests start from it), keeping the general tokens handed out, since
     * the app fetches its own when it starts.
     */
    public void reset() throws Exception {
        synchronized (store) {
            Store seed = new Store(new File(imageDir.getParentFile(), "seed.json"));
            seed.generalTokens.addAll(store.generalTokens);
            store = seed;
            offline = false;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Everything the server holds; lock it while reading from another thread. */
    public Store store() {
        return store;
    }

    public List<JSONObject> users() {
        return store.users;
    }

    public List<JSONObject> appointments() {
        return store.appointments;
    }

    public List<JSONObject> notifications() {
        return store.notifications;
    }

    /** The pending verification code of the account with this email, or null once verified. */
    public String verificationCode(String email) {
        return store.verificationCode(email);
    }

    /** Adds a record given as JSON text to one of the lists above, under the store's lock. */
    public void add(List<JSONObject> list, String json) throws JSONException {
        synchronized (store) {
            list.add(new JSONObject(json));
        }
    }

    // region HTTP

    /** A refused request: its status code and the message for the diagnostic. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (offline) {
            exchange.close();
            return;
        }
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            synchronized (store) {
                reply = route(exchange, exchange.getRequestMethod() + " " + path);
            }
        } catch (Fail fail) {
            reply = json(fail.code, diagnostic(fail.code, fail.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, diagnostic(500, "Terjadi kesalahan pada server: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange x, String request) throws Exception {
        switch (request) {
            case "GET token/general": return generalToken();
            case "POST token/login": return login(x);
            case "POST register": return register(x);
            case "POST register/verification": return verification(x);
            case "GET register/resendcode": return resendCode(x);
            case "POST register/change-email": return changeEmail(x);
            case "POST resetpassword": return resetPassword(x);
            case "POST user/logout": return logout(x);
            case "GET userprofil": return profile(x);
            case "POST userprofil/update": return updateProfile(x);
            case "POST userprofil/update/email": return updateEmail(x);
            case "POST userprofil/update/nomortlp": return updatePhone(x);
            case "POST userprofil/update/password": return updatePassword(x);
            case "POST userprofil/update/foto": return updatePhoto(x);
            case "GET rawatjalan/jadwal": return schedules(x);
            case "GET rawatjalan/jadwal/filter": return specialties(x);
            case "GET rawatjalan/tanggalmerah": return holidays(x);
            case "POST rawatjalan/buatjanji": return book(x);
            case "GET rawatjalan/buatjanji/history": return history(x);
            case "GET rawatjalan/buatjanji/history/detail": return historyDetail(x);
            case "GET antrian": return queue(x);
            case "GET pasien": return patient(x);
            case "GET rekammedis": return medicalRecords(x);
            case "GET notifikasi/list": return notificationList(x);
            case "GET notifikasi/baru": return notificationNew(x);
            case "POST notifikasi/hapus": return removeNotification(x);
            case "GET referensi/jenis/detail": return references(x);
            case "GET berita/list": return newsList(x);
            case "GET images/slider": return sliders(x);
            case "GET maps/api/directions/json": return directions(x);
            default:
                if (request.startsWith("GET images/")) return image(request.substring("GET images/".length()));
                throw new Fail(404, "Alamat tidak ditemukan");
        }
    }

    private static String header(HttpExchange x, String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    /** A header that must be present and not blank. */
    private static String required(HttpExchange x, String name, String message) {
        String value = header(x, name);
        if (value == null || value.trim().isEmpty()) throw new Fail(422, message);
        return value;
    }

    /** The token in an Authorization value, with or without its type ("Bearer abc" or "abc"). */
    private static String token(HttpExchange x) {
        String value = header(x, "Authorization");
        if (value == null || value.trim().isEmpty()) return null;
        String[] words = value.trim().split("\\s+");
        return words[words.length - 1];
    }

    private void requireGeneralToken(HttpExchange x) {
        if (!store.generalTokens.contains(token(x))) {
            throw new Fail(401, "Token aplikasi tidak valid, silakan buka ulang aplikasi");
        }
    }

    private JSONObject user(HttpExchange x) {
        JSONObject user = store.userByToken(token(x));
        if (user == null) throw new Fail(401, SESSION_ENDED);
        return user;
    }

    private static JSONObject diagnostic(int code, String description) {
        try {
            return new JSONObject().put("diagnostic", new JSONObject()
                    .put("status", code)
                    .put("description", description)
                    .put("timestamp", (int) (System.currentTimeMillis() / 1000)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 200 reply: the diagnostic with this description, plus "response" when given. */
    private static Reply ok(String description, Object response) throws JSONException {
        JSONObject body = diagnostic(200, description);
        if (response != null) body.put("response", response);
        return json(200, body);
    }

    private static Reply json(int code, JSONObject body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] body(HttpExchange x) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = x.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String query(HttpExchange x, String name) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private String imageUrl(String name) {
        return baseUrl + "images/" + name;
    }

    private static void mail(String to, String subject, String text) {
        System.out.println("---- Email untuk " + to + " ----\nSubjek: " + subject + "\n\n" + text + "\n----");
    }

    // endregion

    // region Tokens and accounts

    private Reply generalToken() throws JSONException {
        String token = store.newToken();
        store.generalTokens.add(token);
        return ok("Token aplikasi berhasil dibuat", new JSONObject()
                .put("token_type", "Bearer")
                .put("access_token", token));
    }

    private static JSONObject loginUser(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("id", user.getInt("id"))
                .put("username", user.optString("username"))
                .put("nomor_tlp", user.optString("nomor_tlp"))
                .put("email", user.optString("email"))
                .put("verification", user.optString("verification"))
                .put("apps", user.optString("apps"));
    }

    private Reply login(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        if (!"password".equals(header(x, "GrantType"))) throw new Fail(422, "GrantType tidak didukung");
        JSONObject user = store.userByUsername(header(x, "username"));
        if (user == null || !user.optString("password").equals(header(x, "password"))) {
            throw new Fail(422, "Username atau password salah");
        }
        if (user.optString("verification").equals("0")) {
            return ok("Akun belum diverifikasi, masukkan kode yang dikirim ke " + user.optString("email"),
                    new JSONObject().put("user", loginUser(user)));
        }
        if (header(x, "tokendevice") != null) user.put("tokendevice", header(x, "tokendevice"));
        String access = store.newToken();
        store.userTokens.put(access, user.optString("username"));
        store.tokenExpiry.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return ok("Login berhasil", new JSONObject()
                .put("token_type", "Bearer")
                .put("expires_in", (int) TOKEN_SECONDS)
                .put("access_token", access)
                .put("refresh_token", store.newToken())
                .put("user", loginUser(user)));
    }

    private void sendCode(JSONObject user) throws JSONException {
        String code = store.newCode();
        user.put("code", code);
        mail(user.optString("email"), "Kode verifikasi akun",
                "Halo " + user.optString("username") + ",\nkode verifikasi akun Anda: " + code);
    }

    private Reply register(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        String incomplete = "Data pendaftaran belum lengkap";
        String username = required(x, "userName", incomplete);
        String password = required(x, "password", incomplete);
        String email = required(x, "email", incomplete);
        String name = required(x, "nama_lengkap", incomplete);
        if (store.userByUsername(username) != null) throw new Fail(422, "Username sudah digunakan");
        if (store.userByEmail(email) != null) throw new Fail(422, "Email sudah terdaftar");
        if (!password.equals(header(x, "password_confirmation"))) throw new Fail(422, "Konfirmasi password tidak sama");

        int id = Store.nextId(store.users, "id");
        JSONObject profile = new JSONObject()
                .put("nama_lengkap", name)
                .put("tgl_lahir", String.valueOf(header(x, "tgl_lahir")))
                .put("jns_kelamin", String.valueOf(header(x, "jns_kelamin")))
                .put("alamat", String.valueOf(header(x, "alamat")));
        JSONObject user = new JSONObject()
                .put("id", id)
                .put("username", username)
                .put("password", password)
                .put("email", email)
                .put("nomor_tlp", String.valueOf(header(x, "nomor_tlp")))
                .put("verification", "0")
                .put("apps", "pasien")
                .put("profile", profile)
                .put("norms", new JSONArray());
        store.users.add(user);
        sendCode(user);
        return ok("Pendaftaran berhasil, kode verifikasi telah dikirim ke " + email, new JSONObject()
                .put("user", new JSONObject()
                        .put("username", username)
                        .put("nomor_tlp", user.getString("nomor_tlp"))
                        .put("email", email)
                        .put("id", id))
                .put("profile", new JSONObject(profile.toString()).put("users_id", String.valueOf(id))));
    }

    /** The unverified account with the email of the "email" header. */
    private JSONObject unverified(JSONObject user) {
        if (user == null) throw new Fail(404, "Akun tidak ditemukan");
        if (!user.optString("verification").equals("0")) throw new Fail(422, "Akun sudah diverifikasi");
        return user;
    }

    private Reply verification(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        JSONObject user = unverified(store.userByEmail(header(x, "email")));
        if (!user.optString("code").equals(header(x, "code"))) throw new Fail(422, "Kode verifikasi salah");
        user.put("verification", "1");
        user.remove("code");
        return ok("Verifikasi berhasil, silakan login", null);
    }

    private Reply resendCode(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        JSONObject user = unverified(store.userByEmail(header(x, "email")));
        sendCode(user);
        return ok("Kode verifikasi baru telah dikirim ke " + user.optString("email"), null);
    }

    private Reply changeEmail(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        JSONObject user = unverified(store.userByUsername(header(x, "username")));
        String email = required(x, "email", "Email baru belum diisi");
        JSONObject owner = store.userByEmail(email);
        if (owner != null && owner != user) throw new Fail(422, "Email sudah terdaftar");
        user.put("email", email);
        sendCode(user);
        return ok("Email berhasil diubah, kode verifikasi telah dikirim ke " + email, null);
    }

    private Reply resetPassword(HttpExchange x) throws JSONException {
        requireGeneralToken(x);
        JSONObject user = store.userByEmail(header(x, "email"));
        if (user == null) throw new Fail(404, "Email tidak terdaftar");
        String password = store.newPassword();
        user.put("password", password);
        mail(user.optString("email"), "Reset password",
                "Halo " + user.optString("username") + ",\npassword baru Anda: " + password);
        return ok("Password baru telah dikirim ke " + user.optString("email"), null);
    }

    private Reply logout(HttpExchange x) throws JSONException {
        user(x);
        store.userTokens.remove(token(x));
        store.tokenExpiry.remove(token(x));
        return ok("Logout berhasil", null);
    }

    // endregion

    // region Profile

    private JSONObject profileResponse(JSONObject user) throws JSONException {
        JSONObject stored = user.getJSONObject("profile");
        JSONObject profile = new JSONObject(stored.toString());
        String photo = stored.optString("foto", "");
        profile.put("foto", photo.isEmpty() ? JSONObject.NULL : imageUrl(photo));
        return new JSONObject()
                .put("user", new JSONObject()
                        .put("username", user.optString("username"))
                        .put("email", user.optString("email"))
                        .put("nomor_tlp", user.optString("nomor_tlp")))
                .put("profile", profile);
    }

    private Reply profile(HttpExchange x) throws JSONException {
        return ok("Data profil", profileResponse(user(x)));
    }

    private Reply updateProfile(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        String incomplete = "Data profil belum lengkap";
        String gender = required(x, "jns_kelamin", incomplete);
        if (!gender.equals("L") && !gender.equals("P")) throw new Fail(422, "Jenis kelamin harus L atau P");
        user.getJSONObject("profile")
                .put("nama_lengkap", required(x, "nama_lengkap", incomplete))
                .put("tgl_lahir", required(x, "tgl_lahir", incomplete))
                .put("jns_kelamin", gender)
                .put("alamat", required(x, "alamat", incomplete));
        return ok("Profil berhasil diperbarui", profileResponse(user));
    }

    private static void checkPassword(JSONObject user, String password, String message) {
        if (!user.optString("password").equals(password)) throw new Fail(422, message);
    }

    private Reply updateEmail(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        checkPassword(user, header(x, "password"), "Password salah");
        String email = required(x, "email", "Email baru belum diisi");
        JSONObject owner = store.userByEmail(email);
        if (owner != null && owner != user) throw new Fail(422, "Email sudah terdaftar");
        user.put("email", email);
        return ok("Email berhasil diubah", null);
    }

    private Reply updatePhone(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        checkPassword(user, header(x, "password"), "Password salah");
        user.put("nomor_tlp", required(x, "nomortlp", "Nomor telepon belum diisi"));
        return ok("Nomor telepon berhasil diubah", null);
    }

    private Reply updatePassword(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        checkPassword(user, header(x, "password_lama"), "Password lama salah");
        String password = required(x, "password", "Password baru belum diisi");
        if (!password.equals(header(x, "password_confirmation"))) throw new Fail(422, "Konfirmasi password tidak sama");
        user.put("password", password);
        return ok("Password berhasil diubah", null);
    }

    private Reply updatePhoto(HttpExchange x) throws Exception {
        JSONObject user = user(x);
        String type = String.valueOf(header(x, "Content-Type"));
        int at = type.indexOf("boundary=");
        byte[][] part = at < 0 ? null : filePart(body(x), type.substring(at + 9).replace("\"", ""), "foto");
        if (part == null || part[1].length == 0) throw new Fail(422, "Foto belum dipilih");
        String original = new String(part[0], StandardCharsets.UTF_8);
        String extension = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String name = "foto/" + user.getInt("id") + "_" + (store.photos.size() + 1) + extension;
        store.photos.put(name, part[1]);
        user.getJSONObject("profile").put("foto", name);
        return ok("Foto profil berhasil diperbarui", new JSONObject().put("foto", imageUrl(name)));
    }

    /**
     * The file name and the content of the multipart/form-data field, or null when the body has
     * no such field.
     */
    private static byte[][] filePart(byte[] body, String boundary, String field) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + field + "\"")) {
                int f = headers.indexOf("filename=\"");
                String filename = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return new byte[][]{filename.getBytes(StandardCharsets.UTF_8), content};
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // endregion

    // region Schedules and appointments

    private static LocalDate date(String text, String message) {
        try {
            return LocalDate.parse(Store.datePart(String.valueOf(text)));
        } catch (DateTimeParseException e) {
            throw new Fail(422, message);
        }
    }

    private static String dayName(LocalDate date) {
        return DAYS[date.getDayOfWeek().getValue() - 1];
    }

    private JSONObject doctor(JSONObject schedule) throws JSONException {
        JSONObject doctor = new JSONObject(Store.find(store.doctors, "ID", schedule.optString("id_dokter")).toString());
        JSONObject specialty = Store.find(store.specialties, "ID", doctor.optString("id_spesialis"));
        return doctor.put("SPESIALIS", specialty.optString("SPESIALIS"));
    }

    private JSONObject room(String id) {
        return Store.find(store.rooms, "ID", id);
    }

    /** A schedule as DataChooseDoctor.Response / DataHistoryOrderDetail.JADWAL. */
    private JSONObject schedule(JSONObject schedule) throws JSONException {
        return new JSONObject(schedule.toString())
                .put("DOKTER", doctor(schedule))
                .put("RUANGAN", room(schedule.optString("id_ruangan")));
    }

    private Reply schedules(HttpExchange x) throws JSONException {
        user(x);
        LocalDate date = date(header(x, "tanggal"), "Tanggal tidak valid");
        String specialty = header(x, "smf");
        List<JSONObject> list = new ArrayList<>();
        if (store.holiday(date) == null && date.getDayOfWeek() != DayOfWeek.SUNDAY) {
            for (JSONObject schedule : store.schedules) {
                if (!schedule.optString("hari").equals(dayName(date))) continue;
                JSONObject item = schedule(schedule);
                if (specialty != null && !specialty.equals(item.getJSONObject("DOKTER").optString("id_spesialis"))) continue;
                int free = schedule.getInt("kuota") - store.bookings(schedule.optString("id"), date).size();
                list.add(item.put("kuota", String.valueOf(free)));
            }
        }
        Comparator<JSONObject> byHours = Comparator.comparing(item -> item.optString("jam_buka"));
        Comparator<JSONObject> byFreeQuota = Comparator.comparing(item -> -Integer.parseInt(item.optString("kuota")));
        list.sort("1".equals(header(x, "kuota")) ? byFreeQuota.thenComparing(byHours) : byHours);
        return ok("Jadwal dokter hari " + dayName(date) + " " + date, new JSONArray(list));
    }

    private Reply specialties(HttpExchange x) throws JSONException {
        user(x);
        return ok("Daftar spesialis", new JSONArray(store.specialties));
    }

    private Reply holidays(HttpExchange x) throws JSONException {
        user(x);
        // From the start of this month for a year: the app matches a holiday to the shown month by its month alone.
        String monthStart = LocalDate.now().withDayOfMonth(1).toString();
        String yearOn = LocalDate.now().withDayOfMonth(1).plusYears(1).toString();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject holiday : store.holidays) {
            String date = holiday.optString("tanggal");
            if (date.compareTo(monthStart) >= 0 && date.compareTo(yearOn) < 0) list.add(holiday);
        }
        list.sort(Comparator.comparing(holiday -> holiday.optString("tanggal")));
        return ok("Daftar hari libur", new JSONArray(list));
    }

    private Reply book(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        String norm = header(x, "norm");
        JSONObject patient = store.patient(norm, header(x, "tanggallahir"));
        if (patient == null) throw new Fail(422, PATIENT_NOT_FOUND);
        JSONObject schedule = Store.find(store.schedules, "id", header(x, "idjadwal"));
        if (schedule == null) throw new Fail(404, "Jadwal dokter tidak ditemukan");
        LocalDate date = date(header(x, "tanggal"), "Tanggal janji tidak valid");
        if (date.isBefore(LocalDate.now())) throw new Fail(422, "Tanggal janji sudah lewat");
        JSONObject holiday = store.holiday(date);
        if (holiday != null) throw new Fail(422, "Poliklinik tutup pada tanggal " + date + " (" + holiday.optString("deskripsi") + ")");
        if (date.getDayOfWeek() == DayOfWeek.SUNDAY) throw new Fail(422, "Poliklinik tutup pada hari Minggu");
        if (!schedule.optString("hari").equals(dayName(date))) {
            throw new Fail(422, "Dokter tidak praktik pada hari " + dayName(date));
        }
        JSONObject guarantor = guarantor(header(x, "penjamin"));
        if (guarantor == null) throw new Fail(422, "Penjamin tidak valid");
        List<JSONObject> bookings = store.bookings(schedule.optString("id"), date);
        int quota = schedule.getInt("kuota");
        if (bookings.size() >= quota) throw new Fail(422, "Kuota dokter pada tanggal " + date + " sudah penuh");

        int number = 1;
        for (JSONObject booking : bookings) number = Math.max(number, booking.getInt("antrian") + 1);
        int sameDay = 0;
        for (JSONObject appointment : store.appointments) {
            if (appointment.optString("tanggaljanjian").equals(date.toString())) sameDay++;
        }
        LocalTime open = LocalTime.parse(schedule.optString("jam_buka"));
        long slotMinutes = java.time.Duration.between(open, LocalTime.parse(schedule.optString("jam_selesai"))).toMinutes() / quota;
        LocalTime start = open.plusMinutes(slotMinutes * (number - 1));
        String reference = header(x, "nomorrujukan");

        JSONObject appointment = new JSONObject()
                .put("id", String.valueOf(Store.nextId(store.appointments, "id")))
                .put("id_jadwal", schedule.optString("id"))
                .put("tanggaljanjian", date.toString())
                .put("penjamin", guarantor.optString("ID"))
                .put("nomorpenjamin", header(x, "nomorpenjamin") == null ? "" : header(x, "nomorpenjamin"))
                .put("norm", norm)
                .put("tanggallahir", Store.datePart(header(x, "tanggallahir")))
                .put("waktu", LocalDateTime.now().format(DATE_TIME))
                .put("keterangan", reference == null || reference.isEmpty() ? "" : "Nomor rujukan: " + reference)
                .put("nopen", date.toString().replace("-", "") + String.format("%04d", sameDay + 1))
                .put("id_user", String.valueOf(user.getInt("id")))
                .put("fl_status", "3")
                .put("fl_terlayani", "0")
                .put("antrian", String.valueOf(number))
                .put("waktu_mulai", start.format(TIME))
                .put("waktu_selesai", start.plusMinutes(slotMinutes).format(TIME));
        store.appointments.add(appointment);

        JSONArray norms = user.getJSONArray("norms");
        boolean known = false;
        for (int i = 0; i < norms.length(); i++) known |= norms.getString(i).equals(norm);
        if (!known) norms.put(norm);

        JSONObject doctor = doctor(schedule);
        String doctorName = (doctor.optString("GELAR_DEPAN") + " " + doctor.optString("NAMA") + " "
                + doctor.optString("GELAR_BELAKANG")).trim();
        store.notifications.add(new JSONObject()
                .put("id", String.valueOf(Store.nextId(store.notifications, "id")))
                .put("sendto", user.optString("username"))
                .put("title", "Pendaftaran berhasil")
                .put("message", "Janji temu " + patient.optString("NAMA") + " dengan " + doctorName + " di "
                        + room(schedule.optString("id_ruangan")).optString("DESKRIPSI") + " pada " + date
                        + " terdaftar dengan nomor antrian " + number + " (perkiraan pukul "
                        + start.format(HOUR_MINUTE) + " - " + start.plusMinutes(slotMinutes).format(HOUR_MINUTE) + ").")
                .put("type", "pendaftaran")
                .put("app", user.optString("apps"))
                .put("fl_status", "0"));
        return ok("Janji temu berhasil dibuat dengan nomor antrian " + number, null);
    }

    private JSONObject guarantor(String id) {
        for (JSONObject reference : store.references) {
            if (reference.optString("jenis").equals("10") && reference.optString("ID").equals(id)) return reference;
        }
        return null;
    }

    /** Appointments whose day has passed without being served are marked "Tidak Hadir". */
    private void markMissed() throws JSONException {
        String today = LocalDate.now().toString();
        for (JSONObject appointment : store.appointments) {
            if (appointment.optString("tanggaljanjian").compareTo(today) < 0
                    && appointment.optString("fl_terlayani").equals("0")
                    && !appointment.optString("fl_status").equals("0")) {
                appointment.put("fl_terlayani", "2");
            }
        }
    }

    private List<JSONObject> appointmentsOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject appointment : store.appointments) {
            if (appointment.optString("id_user").equals(user.optString("id"))) list.add(appointment);
        }
        return list;
    }

    private static JSONArray descriptions(String[] texts) throws JSONException {
        JSONArray list = new JSONArray();
        for (String text : texts) list.put(new JSONObject().put("deskripsi", text));
        return list;
    }

    /**
     * status "D" lists the appointments still in process (not yet served); any other value
     * lists the finished ones (served or missed). Newest first.
     */
    private Reply history(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        markMissed();
        boolean inProcess = "D".equals(header(x, "status"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject appointment : appointmentsOf(user)) {
            if (appointment.optString("fl_terlayani").equals("0") == inProcess) list.add(appointment);
        }
        list.sort(Comparator.comparing((JSONObject a) -> a.optString("tanggaljanjian"))
                .thenComparing(a -> Integer.parseInt(a.optString("id"))).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject appointment : list) {
            rows.add(new JSONObject()
                    .put("id", appointment.optString("id"))
                    .put("tanggaljanjian", appointment.optString("tanggaljanjian"))
                    .put("fl_status", appointment.optString("fl_status"))
                    .put("fl_terlayani", appointment.optString("fl_terlayani"))
                    .put("RUANGAN", room(Store.find(store.schedules, "id", appointment.optString("id_jadwal")).optString("id_ruangan"))));
        }
        JSONObject body = page(x, rows, "Riwayat janji temu");
        body.put("status", descriptions(STATUS)).put("terlayani", descriptions(TERLAYANI));
        return json(200, body);
    }

    /** One page of the rows with its pagination, as the paged lists of the app read it. */
    private static JSONObject page(HttpExchange x, List<JSONObject> rows, String description) throws JSONException {
        String asked = header(x, "page") != null ? header(x, "page") : header(x, "currentPage");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(String.valueOf(asked)));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int lastPage = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return diagnostic(200, description)
                .put("pagination", new JSONObject()
                        .put("current_page", page)
                        .put("last_page", lastPage)
                        .put("per_page", PAGE_SIZE)
                        .put("total", rows.size()))
                .put("response", new JSONArray(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
    }

    private JSONObject ownAppointment(JSONObject user, String id) {
        for (JSONObject appointment : appointmentsOf(user)) {
            if (appointment.optString("id").equals(id)) return appointment;
        }
        throw new Fail(404, "Data janji temu tidak ditemukan");
    }

    private Reply historyDetail(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        markMissed();
        JSONObject appointment = ownAppointment(user, header(x, "idjanji"));
        JSONObject guarantor = guarantor(appointment.optString("penjamin"));
        JSONObject detail = new JSONObject(appointment.toString());
        detail.remove("antrian");
        detail.put("PASIEN", Store.find(store.patients, "NORM", appointment.optString("norm")))
                .put("PENJAMIN", new JSONObject()
                        .put("ID", guarantor.optString("ID"))
                        .put("DESKRIPSI", guarantor.optString("DESKRIPSI")))
                .put("JADWAL", schedule(Store.find(store.schedules, "id", appointment.optString("id_jadwal"))));
        return ok("Detail janji temu", detail);
    }

    /**
     * The user's appointments of today with their queue numbers: ANTRIAN is the appointment's
     * number, SEDANGTERLAYANI the lowest number of that doctor's queue today not yet served (the
     * last number once everyone has been served).
     */
    private Reply queue(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        LocalDate today = LocalDate.now();
        JSONArray list = new JSONArray();
        for (JSONObject appointment : appointmentsOf(user)) {
            if (!appointment.optString("tanggaljanjian").equals(today.toString())
                    || appointment.optString("fl_status").equals("0")) continue;
            JSONObject schedule = Store.find(store.schedules, "id", appointment.optString("id_jadwal"));
            int serving = Integer.MAX_VALUE;
            int last = 0;
            for (JSONObject booking : store.bookings(appointment.optString("id_jadwal"), today)) {
                int number = booking.getInt("antrian");
                last = Math.max(last, number);
                if (booking.optString("fl_terlayani").equals("0")) serving = Math.min(serving, number);
            }
            list.put(new JSONObject()
                    .put("id", appointment.optString("id"))
                    .put("norm", appointment.optString("norm"))
                    .put("id_dokter", schedule.optString("id_dokter"))
                    .put("id_ruangan", schedule.optString("id_ruangan"))
                    .put("tanggaljanjian", appointment.optString("tanggaljanjian"))
                    .put("nopen", appointment.optString("nopen"))
                    .put("fl_status", appointment.optString("fl_status"))
                    .put("fl_terlayani", appointment.optString("fl_terlayani"))
                    .put("PASIEN", Store.find(store.patients, "NORM", appointment.optString("norm")))
                    .put("RUANGAN", room(schedule.optString("id_ruangan")))
                    .put("ANTRIAN", new JSONObject()
                            .put("NOMOR", appointment.optString("nopen"))
                            .put("TANGGAL", today.toString())
                            .put("ANTRIAN", appointment.optString("antrian"))
                            .put("SEDANGTERLAYANI", String.valueOf(serving == Integer.MAX_VALUE ? last : serving))));
        }
        return ok("Antrian hari ini", list);
    }

    // endregion

    // region Patients, notifications, references, news, images

    private Reply patient(HttpExchange x) throws JSONException {
        user(x);
        JSONObject patient = store.patient(header(x, "norm"), header(x, "tanggallahir"));
        if (patient == null) throw new Fail(422, PATIENT_NOT_FOUND);
        return ok("Data pasien ditemukan", patient);
    }

    private Reply medicalRecords(HttpExchange x) throws JSONException {
        JSONArray norms = user(x).getJSONArray("norms");
        JSONArray list = new JSONArray();
        for (int i = 0; i < norms.length(); i++) {
            JSONObject patient = Store.find(store.patients, "NORM", norms.getString(i));
            list.put(new JSONObject()
                    .put("NORM", patient.optString("NORM"))
                    .put("NAMA", patient.optString("NAMA"))
                    .put("TEMPAT_LAHIR", patient.optString("TEMPAT_LAHIR"))
                    .put("TANGGAL_LAHIR", patient.optString("TANGGAL_LAHIR"))
                    .put("JENIS_KELAMIN", patient.optString("JENIS_KELAMIN"))
                    .put("ALAMAT", patient.optString("ALAMAT")));
        }
        return ok("Daftar rekam medis", list);
    }

    private List<JSONObject> notificationsOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject notification : store.notifications) {
            if (notification.optString("sendto").equals(user.optString("username"))) list.add(notification);
        }
        return list;
    }

    /** Newest first; the notifications on the page are marked read ("1") once listed. */
    private Reply notificationList(HttpExchange x) throws JSONException {
        List<JSONObject> list = notificationsOf(user(x));
        list.sort(Comparator.comparing((JSONObject n) -> Integer.parseInt(n.optString("id"))).reversed());
        JSONObject body = page(x, list, "Daftar notifikasi");
        Reply reply = json(200, body);
        JSONArray shown = body.getJSONArray("response");
        for (int i = 0; i < shown.length(); i++) shown.getJSONObject(i).put("fl_status", "1");
        return reply;
    }

    private Reply notificationNew(HttpExchange x) throws JSONException {
        int unread = 0;
        for (JSONObject notification : notificationsOf(user(x))) {
            if (notification.optString("fl_status").equals("0")) unread++;
        }
        return ok("Jumlah notifikasi baru", new JSONObject().put("total", unread));
    }

    private Reply removeNotification(HttpExchange x) throws JSONException {
        JSONObject user = user(x);
        for (JSONObject notification : notificationsOf(user)) {
            if (notification.optString("id").equals(header(x, "notifid"))) {
                store.notifications.remove(notification);
                return ok("Notifikasi berhasil dihapus", null);
            }
        }
        throw new Fail(404, "Notifikasi tidak ditemukan");
    }

    private Reply references(HttpExchange x) throws JSONException {
        user(x);
        JSONArray list = new JSONArray();
        for (JSONObject reference : store.references) {
            if (reference.optString("jenis").equals(header(x, "jenis"))) {
                list.put(new JSONObject().put("ID", reference.optString("ID")).put("DESKRIPSI", reference.optString("DESKRIPSI")));
            }
        }
        return ok("Daftar referensi", list);
    }

    private Reply newsList(HttpExchange x) throws JSONException {
        user(x);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : store.news) {
            rows.add(new JSONObject(item.toString()).put("gambar", imageUrl(item.optString("gambar"))));
        }
        rows.sort(Collections.reverseOrder(Comparator.comparing((JSONObject n) -> n.optString("tanggal"))));
        return json(200, page(x, rows, "Daftar berita"));
    }

    private Reply sliders(HttpExchange x) throws JSONException {
        user(x);
        JSONArray list = new JSONArray();
        for (JSONObject slider : store.sliders) {
            list.put(new JSONObject().put("image_url", imageUrl(slider.optString("image"))));
        }
        return ok("Daftar slider", list);
    }

    private Reply image(String name) throws IOException {
        byte[] data = store.photos.get(name);
        if (data == null && !name.contains("/") && !name.startsWith(".")) {
            File file = new File(imageDir, name);
            if (file.isFile()) data = Files.readAllBytes(file.toPath());
        }
        if (data == null) throw new Fail(404, "Gambar tidak ditemukan");
        String type = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg"
                : "application/octet-stream";
        return new Reply(200, type, data);
    }

    private Reply directions(HttpExchange x) throws Exception {
        // Only origin and destination are read. A key, mode, waypoints, alternatives or language
        // parameter is ignored here, and no key is required, whereas the Directions API refuses a
        // request that has no valid key.
        JSONObject route = Directions.route(query(x, "origin"), query(x, "destination"));
        return new Reply(200, "application/json; charset=utf-8", route.toString().getBytes(StandardCharsets.UTF_8));
    }

    // endregion
}
