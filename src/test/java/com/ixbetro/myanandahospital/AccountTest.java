/*
 * Runs the account screens end to end through Host, which launches the app, taps and types into
 * views by id, waits, and reports the current screen. Host also holds a server fake (host.server)
 * whose users, issued user tokens and token expiries the tests read back or change. Each test
 * builds its own Host. Outcomes are read from the latest toast (ShadowToast), from the stored
 * settings (SharedPref with SharedKey), and from the server records. One test checks
 * NullOnEmptyConverterFactory alone on a Retrofit with Moshi.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.support.design.widget.NavigationView;

import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.register.VRegister;
import com.ixbetro.myanandahospital.ui.activity.register.verification.VVerification;
import com.ixbetro.myanandahospital.model.DataLogin;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.NullOnEmptyConverterFactory;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;

import java.lang.annotation.Annotation;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/** The account jobs: login, register, verification, password reset, logout and session expiry. */
@RunWith(HostRunner.class)
public class AccountTest {

    /** An account registered but not yet verified; its pending code is "lama", never one the server makes. */
    private static final String UNVERIFIED = "{\"id\": 2, \"username\": \"siti\", \"password\": \"rahasia1\","
            + " \"email\": \"siti@example.com\", \"nomor_tlp\": \"081298765432\", \"verification\": \"0\", \"code\": \"lama\","
            + " \"apps\": \"pasien\", \"norms\": [], \"profile\": {\"nama_lengkap\": \"Siti Aminah\", \"tgl_lahir\": \"1990-05-17\","
            + " \"jns_kelamin\": \"P\", \"alamat\": \"Jl. Mawar 5\"}}";

    /**
     * The text of the newest toast. Where an earlier toast could carry the same text, the test
     * calls ShadowToast.reset() first, so a match proves that the last tap produced it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * SharedPref.getBol falls back to false, so a fresh or cleared store reads as logged out.
     */
    private static boolean loggedIn() {
        return SharedPref.INSTANCE.getBol(SharedKey.INSTANCE.is_login());
    }

    /** From a fresh install to the login screen, then a login with these fields. */
    private static Activity login(Host host, String username, String password) {
        // Returns whatever screen the login leads to: VMainScreen for a verified account,
        // VVerification for one that is not.
        host.launch();
        host.click(R.id.btn_start);
        host.type(R.id.et_username, username);
        host.type(R.id.et_password, password);
        host.click(R.id.btn_login);
        return host.current();
    }

    @Test
    public void loginSendsOnlyFilledFieldsShowsTheRefusalAndKeepsTheToken() {
        Host host = new Host();
        host.launch();
        host.click(R.id.btn_start);
        // error_empty is read from the login screen itself, so the check does not depend on the
        // device language.
        String empty = host.current().getString(R.string.error_empty);
        // Neither the empty form nor the form with only a username gets past the screen. Both get
        // error_empty, and the wrong password typed next is the first attempt to reach the server.
        host.click(R.id.btn_login);
        assertEquals(empty, toast());
        host.type(R.id.et_username, "pasien");
        host.click(R.id.btn_login);
        assertEquals(empty, toast());

        host.type(R.id.et_password, "salah");
        host.click(R.id.btn_login);
        assertEquals("Username atau password salah", toast());
        assertEquals(VLogin.class, host.current().getClass());
        assertFalse(loggedIn());

        host.type(R.id.et_password, "rahasia123");
        host.click(R.id.btn_login);
        assertEquals(VMainScreen.class, host.current().getClass());
        assertTrue(loggedIn());
        // Exactly one token after both attempts, so the refused login issued none.
        assertEquals(1, host.server.store().userTokens.size());
        String token = host.server.store().userTokens.keySet().iterator().next();
        assertEquals("pasien", host.server.store().userTokens.get(token));
        // The app stores the token type and the token joined by a space, the same shape
        // AppController builds for the general token.
        assertEquals("Bearer " + token, SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        // The name on the main screen comes from the profile that the server fake holds for
        // "pasien".
        assertEquals("Budi Santoso", host.text(R.id.tv_real_name));
    }

    @Test
    public void loginOfAnUnverifiedAccountOpensVerification() throws Exception {
        Host host = new Host();
        // Puts the not-yet-verified account from UNVERIFIED on the server before the app starts.
        host.server.add(host.server.users(), UNVERIFIED);
        Activity screen = login(host, "siti", "rahasia1");

        assertEquals(VVerification.class, screen.getClass());
        assertEquals("siti@example.com", screen.getIntent().getStringExtra("email"));
        assertEquals("siti", screen.getIntent().getStringExtra("username"));
        assertEquals("siti@example.com", host.text(R.id.tv_email));
        assertFalse(loggedIn());
        // The server issued no token, so a correct password alone does not open a session for an
        // account with verification "0".
        assertTrue(host.server.store().userTokens.isEmpty());
    }

    @Test
    public void registerSendsTheFormAndOpensVerification() {
        Host host = new Host();
        host.launch();
        host.click(R.id.btn_start);
        host.click(R.id.btn_register);
        host.type(R.id.tet_full_name, "Siti Aminah");
        host.type(R.id.tet_username, "pasien");
        host.type(R.id.tet_password, "rahasia1");
        host.type(R.id.tet_retype_password, "rahasia1");
        host.type(R.id.tet_email, "siti@example.com");
        host.type(R.id.tet_phone, "081298765432");
        host.type(R.id.tet_birthplace, "Bandung");
        host.type(R.id.tet_address, "Jl. Mawar 5");
        host.click(R.id.rb_woman);
        // The first birthday dialog is cancelled, to show that a cancel leaves no date behind
        // before the second one is confirmed.
        host.click(R.id.tet_birthday);
        host.clickText(host.current().getString(android.R.string.cancel));
        host.click(R.id.tet_birthday);
        host.clickText(host.current().getString(android.R.string.ok));
        host.wait(700);
        String birthday = host.text(R.id.tet_birthday);
        // OK without scrolling takes the date the picker opens on. With a current year Y, the
        // field must start with Y - 20 followed by "-".
        assertTrue(birthday, birthday.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 20) + "-"));
        // Reopened on that date, the picker still reaches up to today.
        host.click(R.id.tet_birthday);
        // The DatePicker is found inside the latest dialog's window, because it is not part of the
        // activity's own layout.
        DatePicker picker = (DatePicker) host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof DatePicker);
        // A minute of slack covers the time spent in the test since the picker was built.
        assertTrue(picker.getMaxDate() >= System.currentTimeMillis() - 60000);
        host.clickText(host.current().getString(android.R.string.cancel));

        // With the server unreachable, the app shows error_request and stays on the form.
        host.server.offline = true;
        host.click(R.id.btn_register);
        assertEquals(host.current().getString(R.string.error_request), toast());
        host.server.offline = false;
        // "pasien" already exists on the server, so the first request that reaches it is refused
        // by name.
        host.click(R.id.btn_register);
        assertEquals("Username sudah digunakan", toast());
        assertEquals(VRegister.class, host.current().getClass());

        host.type(R.id.tet_username, "siti");
        host.click(R.id.btn_register);
        Intent intent = host.current().getIntent();
        assertEquals(VVerification.class, host.current().getClass());
        assertEquals("siti@example.com", intent.getStringExtra("email"));
        assertEquals("siti", intent.getStringExtra("username"));

        // The record is read back from the server fake, field by field, as the app sent it.
        JSONObject user = host.record(host.server.users(), "username", "siti");
        assertEquals("siti@example.com", user.optString("email"));
        assertEquals("rahasia1", user.optString("password"));
        assertEquals("081298765432", user.optString("nomor_tlp"));
        assertEquals("0", user.optString("verification"));
        JSONObject profile = user.optJSONObject("profile");
        assertEquals("Siti Aminah", profile.optString("nama_lengkap"));
        // The date goes to the server exactly as the field shows it, in yyyy-MM-dd form.
        assertEquals(birthday, profile.optString("tgl_lahir"));
        // rb_woman is sent as "P".
        assertEquals("P", profile.optString("jns_kelamin"));
        assertEquals("Jl. Mawar 5", profile.optString("alamat"));
    }

    @Test
    public void registerShowsEachFieldsErrorAtItsLimitAndSendsNothingWhileAnyFails() {
        Host host = new Host();
        host.launch();
        host.click(R.id.btn_start);
        host.click(R.id.btn_register);
        Activity screen = host.current();
        // Each bad value here sits just past a good one used next: password 5 vs 6 characters,
        // phone 10 vs 11 digits, birthplace 3 vs 4 letters, and address 5 vs 6 characters.
        host.type(R.id.tet_full_name, "A.B.C");
        host.type(R.id.tet_username, "");
        host.type(R.id.tet_password, "12345");
        host.type(R.id.tet_retype_password, "123456");
        host.type(R.id.tet_email, "siti@example");
        host.type(R.id.tet_phone, "0812345678");
        host.type(R.id.tet_birthplace, "Ral");
        host.type(R.id.tet_address, "Jl. 1");
        host.wait(700);
        assertEquals(screen.getString(R.string.error_name_not_valid), host.error(R.id.tet_full_name));
        assertEquals(screen.getString(R.string.error_user_name_not_valid), host.error(R.id.tet_username));
        assertEquals(screen.getString(R.string.error_password_not_valid), host.error(R.id.tet_password));
        assertEquals(screen.getString(R.string.error_password_not_match), host.error(R.id.tet_retype_password));
        assertEquals(screen.getString(R.string.error_email_not_valid), host.error(R.id.tet_email));
        assertEquals(screen.getString(R.string.error_phone_not_valid), host.error(R.id.tet_phone));
        assertEquals(screen.getString(R.string.error_birthplace_not_valid), host.error(R.id.tet_birthplace));
        assertEquals(screen.getString(R.string.error_address_not_valid), host.error(R.id.tet_address));

        host.type(R.id.tet_full_name, "Budi S. Putra");
        host.type(R.id.tet_username, "budi");
        host.type(R.id.tet_password, "123456");
        host.type(R.id.tet_retype_password, "123456");
        host.type(R.id.tet_email, "budi@example.com");
        host.type(R.id.tet_phone, "08123456789");
        host.type(R.id.tet_birthplace, "Ende");
        host.type(R.id.tet_address, "Jl. 12");
        host.wait(700);
        // A null error means the field's check passed and cleared any earlier message.
        for (int id : new int[] {R.id.tet_full_name, R.id.tet_username, R.id.tet_password, R.id.tet_retype_password,
                R.id.tet_email, R.id.tet_phone, R.id.tet_birthplace, R.id.tet_address}) {
            assertNull(host.error(id));
        }

        // The birth date, set only through its dialog, is still missing.
        host.click(R.id.btn_register);
        assertEquals(screen.getString(R.string.error_empty), toast());
        assertEquals(VRegister.class, host.current().getClass());

        // With the birth date, a short phone number, an emptied username or a password changed after
        // its retype still keep the form from being sent.
        host.click(R.id.tet_birthday);
        host.clickText(screen.getString(android.R.string.cancel));
        host.click(R.id.tet_birthday);
        host.clickText(screen.getString(android.R.string.ok));
        // Each row holds the field id name, a bad value, and the good value put back afterwards.
        // Its id is looked up by name so that one loop covers all three. The password "1234567"
        // fails only by not matching its retype "123456".
        String[][] faults = {{"tet_phone", "0812345678", "08123456789"}, {"tet_username", "", "budi"}, {"tet_password", "1234567", "123456"}};
        for (String[] fault : faults) {
            int id = screen.getResources().getIdentifier(fault[0], "id", screen.getPackageName());
            host.type(id, fault[1]);
            host.wait(700);
            // A reset is needed here, because every round expects the same error_empty text as the
            // round before.
            ShadowToast.reset();
            host.click(R.id.btn_register);
            // fault[0] is the assertion message, so a failure names the field that let the form
            // through.
            assertEquals(fault[0], screen.getString(R.string.error_empty), toast());
            host.type(id, fault[2]);
        }
        // Only the one account the server started with is left, so none of the refused forms
        // created a record.
        assertEquals(1, host.server.users().size());
    }

    @Test
    public void verificationTakesTheMailedCodeAfterResendAndChangeOfEmail() throws Exception {
        Host host = new Host();
        host.server.add(host.server.users(), UNVERIFIED);
        login(host, "siti", "rahasia1");

        // "lama0" differs from the stored code "lama", so it must be refused.
        host.type(R.id.et_confirm_key, "lama0");
        host.click(R.id.btn_verification);
        assertEquals("Kode verifikasi salah", toast());
        assertEquals(VVerification.class, host.current().getClass());

        host.click(R.id.tv_resend_code);
        assertEquals("Kode verifikasi baru telah dikirim ke siti@example.com", toast());
        // The resend gave the address a fresh four-digit code, which the test reads from the
        // server rather than from a mail.
        assertTrue(host.server.verificationCode("siti@example.com").matches("\\d{4}"));

        // The new address is confirmed with the dialog's positive button, and both the screen and
        // the server record take it.
        host.click(R.id.tv_change_email);
        host.typeInDialog("siti.baru@example.com");
        host.click(android.R.id.button1);
        assertEquals("siti.baru@example.com", host.text(R.id.tv_email));
        assertEquals("siti.baru@example.com", host.record(host.server.users(), "username", "siti").optString("email"));
        host.click(R.id.tv_resend_code);
        assertEquals("Kode verifikasi baru telah dikirim ke siti.baru@example.com", toast());

        // Only the code sent to the latest address is used, after two resends.
        host.type(R.id.et_confirm_key, host.server.verificationCode("siti.baru@example.com"));
        host.click(R.id.btn_verification);
        assertEquals("Verifikasi berhasil, silakan login", toast());
        assertEquals(VLogin.class, host.current().getClass());
        assertEquals("1", host.record(host.server.users(), "username", "siti").optString("verification"));

        // A bare tap logs in, so the login screen reached after verification already holds the
        // username and password.
        host.click(R.id.btn_login);
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    @Test
    public void verificationSendsNoEmptyCodeNorBadAddressAndKeepsTheAddressOnRefusal() throws Exception {
        Host host = new Host();
        host.server.add(host.server.users(), UNVERIFIED);
        login(host, "siti", "rahasia1");

        // An empty code is stopped on the screen with error_empty.
        host.click(R.id.btn_verification);
        assertEquals(host.current().getString(R.string.error_empty), toast());

        // "siti@example" gets no toast assertion. Only the taken address that follows is checked,
        // and that refusal leaves the old address on screen and on the server.
        host.click(R.id.tv_change_email);
        host.typeInDialog("siti@example");
        host.click(android.R.id.button1);
        host.click(R.id.tv_change_email);
        host.typeInDialog("pasien@example.com");
        host.click(android.R.id.button1);
        assertEquals("Email sudah terdaftar", toast());
        assertEquals("siti@example.com", host.text(R.id.tv_email));
        assertEquals("siti@example.com", host.record(host.server.users(), "username", "siti").optString("email"));

        // After both refused changes, the original address still gets a code and verifies.
        host.click(R.id.tv_resend_code);
        assertEquals("Kode verifikasi baru telah dikirim ke siti@example.com", toast());
        host.type(R.id.et_confirm_key, host.server.verificationCode("siti@example.com"));
        host.click(R.id.btn_verification);
        assertEquals(VLogin.class, host.current().getClass());
        assertEquals("1", host.record(host.server.users(), "username", "siti").optString("verification"));
    }

    @Test
    public void forgotPasswordSendsOnlyAValidAddress() {
        Host host = new Host();
        host.launch();
        host.click(R.id.btn_start);
        host.click(R.id.tv_forgot_pass);
        host.type(R.id.et_email, "pasien@example");
        host.wait(700);
        // An invalid address disables btn_send as well as showing the field error, so nothing can
        // be sent.
        assertFalse(host.view(R.id.btn_send).isEnabled());
        assertEquals(host.current().getString(R.string.error_email_not_valid), host.error(R.id.et_email));

        host.type(R.id.et_email, "orang@example.com");
        host.wait(700);
        assertTrue(host.view(R.id.btn_send).isEnabled());
        assertNull(host.error(R.id.et_email));
        // A valid address that no account uses is refused by the server.
        host.click(R.id.btn_send);
        assertEquals("Email tidak terdaftar", toast());

        host.type(R.id.et_email, "pasien@example.com");
        host.wait(700);
        host.click(R.id.btn_send);
        assertEquals("Password baru telah dikirim ke pasien@example.com", toast());
        // The server replaced the old password when it mailed a new one.
        assertFalse(host.record(host.server.users(), "username", "pasien").optString("password").equals("rahasia123"));
    }

    @Test
    public void withoutANetworkOrAGeneralTokenTheAccountRequestsSayTheyFailed() throws Exception {
        Host host = new Host();
        host.server.add(host.server.users(), UNVERIFIED);
        host.launch();
        host.click(R.id.btn_start);
        String failed = host.current().getString(R.string.error_request);
        host.type(R.id.et_username, "siti");
        host.type(R.id.et_password, "rahasia1");
        // Right after install the general token may not have arrived yet.
        String general = Global.INSTANCE.getTokenGeneral();
        // Global keeps the value for the rest of the run, so the token is put back right after the
        // tap, before any later request needs it.
        Global.INSTANCE.setTokenGeneral(null);
        host.click(R.id.btn_login);
        Global.INSTANCE.setTokenGeneral(general);
        assertEquals(failed, toast());

        // Offline, every account request tried below must end in the same error_request toast.
        host.server.offline = true;
        ShadowToast.reset();
        host.click(R.id.btn_login);
        assertEquals(failed, toast());
        assertEquals(VLogin.class, host.current().getClass());

        host.click(R.id.tv_forgot_pass);
        host.type(R.id.et_email, "siti@example.com");
        host.wait(700);
        ShadowToast.reset();
        host.click(R.id.btn_send);
        assertEquals(failed, toast());
        // Back returns to the login screen, which still holds the typed username and password.
        host.back();

        host.server.offline = false;
        host.click(R.id.btn_login);
        assertEquals(VVerification.class, host.current().getClass());
        host.server.offline = true;
        host.type(R.id.et_confirm_key, "lama0");
        // Each of the three actions gets a fresh toast check. The email change has to be confirmed
        // in its dialog before its request is sent.
        for (int id : new int[] {R.id.btn_verification, R.id.tv_resend_code, R.id.tv_change_email}) {
            ShadowToast.reset();
            host.click(id);
            if (id == R.id.tv_change_email) {
                host.typeInDialog("siti.aminah@example.com");
                host.click(android.R.id.button1);
            }
            assertEquals(failed, toast());
        }
        // A failed change request leaves the shown address as it was.
        assertEquals("siti@example.com", host.text(R.id.tv_email));
    }

    @Test
    public void anEmptyReplyReadsAsNoBodyAndAFilledOneAsItsModel() throws Exception {
        // The base URL is never contacted, because only the converter is used.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/").addConverterFactory(MoshiConverterFactory.create()).build();
        Converter<ResponseBody, ?> converter = new NullOnEmptyConverterFactory().responseBodyConverter(DataLogin.class, new Annotation[0], retrofit);
        MediaType json = MediaType.parse("application/json");
        // An empty body becomes null instead of a parse error.
        assertNull(converter.convert(ResponseBody.create(json, "")));
        DataLogin login = (DataLogin) converter.convert(ResponseBody.create(json, "{\"diagnostic\": {\"status\": 200, \"description\": \"OK\"}}"));
        assertEquals("OK", login.getDiagnostic().getDescription());
    }

    @Test
    public void logoutEndsTheTokenAndKeepsOnlyTheFirstRunFlag() {
        Host host = new Host();
        host.login();
        String token = host.server.store().userTokens.keySet().iterator().next();

        // The drawer's item as a tap on it reports it (Robolectric draws no frames to slide the drawer open).
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // settle lets the logout confirmation dialog appear before its positive button is tapped.
        host.settle();
        host.click(android.R.id.button1);
        assertEquals(VLogin.class, host.current().getClass());
        assertFalse(host.server.store().userTokens.containsKey(token));
        assertFalse(loggedIn());
        assertEquals("", SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        // Logout clears the session but keeps the first-run flag.
        assertTrue(SharedPref.INSTANCE.getBol(SharedKey.INSTANCE.getOnBoarding()));
        // With the first-run flag kept, a new launch opens the login screen directly, without
        // btn_start.
        assertEquals(VLogin.class, host.launch().getClass());
    }

    @Test
    public void aRequestRefusedWith401ShowsSessionExpiredAndLeadsToLogin() {
        Host host = new Host();
        host.login();
        // The change is made while holding the store's lock, so it does not overlap other code
        // that locks the same store. Every token expires one millisecond in the past.
        synchronized (host.server.store()) {
            host.server.store().tokenExpiry.replaceAll((token, until) -> System.currentTimeMillis() - 1);
        }

        // Opening the news list sends a request with the expired token. The server refuses it with
        // 401, and the app shows session_expired.
        host.click(R.id.tv_tips_news);
        assertTrue(host.texts().contains(host.current().getString(R.string.session_expired)));
        // Confirming the dialog ends the session locally and leads to login.
        host.click(android.R.id.button1);
        assertEquals(VLogin.class, host.current().getClass());
        assertFalse(loggedIn());
    }
}
