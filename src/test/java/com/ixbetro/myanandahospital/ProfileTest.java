/*
 * Logs in, opens the profile from the navigation drawer and checks it against the account held by
 * the Host's server. The tests cover the data and photo shown, the edit form and its checks, and a
 * new photo from the gallery or camera passing through the crop screen. They also cover the email,
 * phone and password dialogs on the second tab, failures while offline, and a drag that turns from
 * sideways to vertical. Each test starts with profile(), and results are read back through user(),
 * so a stored change can be told from one that is only displayed. shown() searches everything the
 * Host reports, where toasts appear with a "toast: " prefix.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixbetro.myanandahospital.support.cropper.CropImageActivity;
import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.profile.VProfile;
import com.ixbetro.myanandahospital.ui.activity.profile.editprofile.VEditProfile;
import com.ixbetro.myanandahospital.widget.TextDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap decoding, compression and Canvas drawing produce real pixels, which
 * the colour and size checks rely on.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void profileShowsTheServersDataAndPhotoWithEditOnTheFirstTabOnly() throws Exception {
        Host host = profile();
        // The seeded account's fields in their display form, next to the labels of the three
        // change dialogs on the second tab.
        shown(host, "Budi Santoso", "pasien", "pasien@example.com", "081234567890",
                "12 April 1985", "Laki-laki", "Jl. Contoh No. 1, Kota Contoh", "Ubah Email", "Ubah Nomor Telepon", "Ubah Kata Sandi");
        // Compares the centre pixel of the seed photo, fetched from the server, with the centre of
        // what the profile's ImageView draws.
        try (InputStream seed = new URL(host.server.baseUrl() + "images/profil_pasien.png").openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(seed);
            assertTrue(near(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), photoCentre(host)));
        }

        // The edit button shows only while the first tab is selected, and comes back when that tab
        // is selected again.
        assertEquals(View.VISIBLE, host.view(R.id.fab_update_profile).getVisibility());
        tab(host, 1);
        assertEquals(View.GONE, host.view(R.id.fab_update_profile).getVisibility());
        tab(host, 0);
        assertEquals(View.VISIBLE, host.view(R.id.fab_update_profile).getVisibility());
    }

    @Test
    public void editFillsTheFormStoresTheChangeAndReturnsToAReloadedProfile() throws Exception {
        Host host = profile();
        host.click(R.id.fab_update_profile);
        // A second for the edit screen to load and fill its fields before they are read.
        host.wait(1000);
        assertEquals(VEditProfile.class, host.current().getClass());
        assertEquals("Budi Santoso", host.text(R.id.tet_full_name));
        // The form holds the birth date as year-month-day, while the profile shows it spelled out.
        assertEquals("1985-04-12", host.text(R.id.tet_birthday));
        assertEquals("Jl. Contoh No. 1, Kota Contoh", host.text(R.id.tet_address));
        AppCompatSpinner sex = (AppCompatSpinner) host.view(R.id.sp_content);
        assertEquals("Laki-laki", sex.getSelectedItem());

        host.type(R.id.tet_full_name, "Budi Setiawan");
        host.type(R.id.tet_address, "Jl. Mawar No. 7, Kota Contoh");
        // Position 1 of the sex spinner is stored as "P" and shown on the profile as "Perempuan".
        sex.setSelection(1);
        // The picker is opened and cancelled first, then opened again, which checks that a second
        // dialog comes up after a cancelled one.
        host.click(R.id.tet_birthday);
        host.clickText("Cancel");
        host.click(R.id.tet_birthday);
        DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        // The picker's latest allowed date is today, which still admits the date set below.
        assertTrue(picker.getMaxDate() > new GregorianCalendar(1990, 0, 15).getTimeInMillis());
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(picker.getMaxDate()).atZone(ZoneId.systemDefault()).toLocalDate());
        picker.updateDate(1990, 0, 15);
        host.clickText("OK");
        host.wait(1000);
        host.click(R.id.btn_update);
        shown(host, "toast: Profil berhasil diperbarui");
        JSONObject stored = user(host).getJSONObject("profile");
        // All four stored fields are joined with '|' so one assert covers them.
        assertEquals("Budi Setiawan|1990-01-15|P|Jl. Mawar No. 7, Kota Contoh", stored.getString("nama_lengkap") + "|"
                + stored.getString("tgl_lahir") + "|" + stored.getString("jns_kelamin") + "|" + stored.getString("alamat"));

        // The toolbar's up arrow returns to the profile, which shows the stored values after
        // reloading.
        shadowOf(host.current()).clickMenuItem(android.R.id.home);
        host.settle();
        assertEquals(VProfile.class, host.current().getClass());
        shown(host, "Budi Setiawan", "15 Januari 1990", "Perempuan", "Jl. Mawar No. 7, Kota Contoh");
        // Opening edit and backing out without saving leaves the profile as it was.
        host.click(R.id.fab_update_profile);
        host.back();
        assertEquals(VProfile.class, host.current().getClass());
        shown(host, "Budi Setiawan");
    }

    @Test
    public void editChecksNameBirthDateAndAddressAndSendsNothingUntilTheyPass() throws Exception {
        Host host = profile();
        host.click(R.id.fab_update_profile);
        // A digit in the name, a five-character address and an empty birth date each fail their
        // own check.
        host.type(R.id.tet_full_name, "Budi 2");
        host.type(R.id.tet_address, "Jl. 1");
        host.type(R.id.tet_birthday, "");
        host.wait(1000);
        assertEquals("Nama hanya boleh berisi huruf", host.error(R.id.tet_full_name));
        assertEquals("Tanggal lahir belum diisi", host.error(R.id.tet_birthday));
        assertEquals("Alamat minimal 6 karakter", host.error(R.id.tet_address));
        host.click(R.id.btn_update);
        shown(host, "toast: Lengkapi data terlebih dahulu");
        // The server still holds the old name, so nothing was sent.
        assertEquals("Budi Santoso", user(host).getJSONObject("profile").getString("nama_lengkap"));
    }

    @Test
    public void photoFromTheGalleryIsCroppedSquareUploadedShownAndServed() throws Exception {
        Host host = profile();
        // pickFromGallery answers with a 300 x 200 PNG; the crop screen comes up before anything
        // is uploaded.
        File original = pickFromGallery(host);
        assertEquals(CropImageActivity.class, host.current().getClass());
        host.clickText("OK");

        assertEquals(VProfile.class, host.current().getClass());
        String photo = user(host).getJSONObject("profile").getString("foto");
        try (InputStream served = new URL(host.server.baseUrl() + "images/" + photo).openStream()) {
            Bitmap square = BitmapFactory.decodeStream(served);
            // Cropping the 300 x 200 picture to a square gives 200 x 200, the shorter side.
            assertEquals(200, square.getWidth());
            assertEquals(200, square.getHeight());
            assertTrue(near(Color.RED, square.getPixel(100, 100)));
        }
        // The profile screen shows the new photo too.
        assertTrue(near(Color.RED, photoCentre(host)));
        // The person's own picture in the gallery is left as it was (a PNG), not re-encoded in place.
        assertEquals("PNG", new String(Files.readAllBytes(original.toPath()), 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void photoFromTheCameraGoesThroughTheCropScreenToTheServer() throws Exception {
        Host host = profile();
        // Granted up front so the capture intent can be sent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A camera activity that exists only in the package manager, registered for
        // ACTION_IMAGE_CAPTURE in the default category, so the capture intent resolves to
        // something.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        host.click(R.id.iv_change_profile_picture);
        host.clickText("Kamera");

        // The camera writes its 200 x 300 shot where the app asked, and answers without data; meanwhile Android has
        // made the profile screen anew.
        Uri output = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            picture(200, 300).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is recreated before the result arrives, and the result carries no data, so it
        // must find the shot through the output Uri it kept across recreation.
        host.recreate();
        host.answer(Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class, host.current().getClass());
        host.clickText("OK");

        // The uploaded bytes are looked up by the photo name stored on the account; they decode to
        // a 200 x 200 square cropped from the 200 x 300 shot.
        byte[] uploaded = host.server.store().photos.get(user(host).getJSONObject("profile").getString("foto"));
        Bitmap square = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }

    @Test
    public void withoutANetworkProfileEditAndPhotoSayTheRequestFailed() throws Exception {
        Host host = profile();
        String failed = host.current().getString(R.string.error_request);
        host.click(R.id.fab_update_profile);
        host.wait(1000);
        // Offline only after the edit form has loaded, so the update request is what fails, and
        // the screen stays on the edit form.
        host.server.offline = true;
        host.click(R.id.btn_update);
        shown(host, "toast: " + failed);
        assertEquals(VEditProfile.class, host.current().getClass());

        ShadowToast.reset();
        // Going back reloads the profile, which fails too.
        host.back();
        assertEquals(VProfile.class, host.current().getClass());
        shown(host, "toast: " + failed);

        ShadowToast.reset();
        pickFromGallery(host);
        host.clickText("OK");
        shown(host, "toast: " + failed);
        // The upload failure also hides the progress bar.
        assertEquals(View.GONE, host.view(R.id.progressBar).getVisibility());
    }

    @Test
    public void aDragThatTurnsFromSidewaysToDownScrollsTheProfile() {
        Host host = profile();
        View pager = host.view(R.id.vp_container);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The touch starts 40 px below the pager's top edge, halfway across.
        float x = at[0] + pager.getWidth() / 2f, y = at[1] + 40;
        // A finger on the pager moves 40 px to the left, then 100 px up: more up than sideways, past 30 px.
        long down = SystemClock.uptimeMillis();
        Activity screen = host.current();
        // Events go to the activity 20 ms apart, so the pager and the scroll view receive them
        // through the normal view tree.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x - 5 * i, y, 0));
        }
        for (int i = 1; i <= 20; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 160 + 20 * i, MotionEvent.ACTION_MOVE, x - 40, y - 5 * i, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x - 40, y - 100, 0));
        host.settle();
        // The scroll view, not the pager, took the vertical part of the drag.
        assertTrue(((ScrollView) host.view(R.id.sv_profile)).getScrollY() > 0);
    }

    @Test
    public void emailChangeNeedsTheCurrentPassword() throws Exception {
        Host host = profile();
        tab(host, 1);
        // A wrong current password is refused by the server, and the email stays as it was.
        fill(host, R.id.tv_change_email, R.id.tet_email_request, "baru@example.com", R.id.tet_old_password_email, "rahasia999");
        host.click(android.R.id.button1);
        shown(host, "toast: Password salah");
        assertEquals("pasien@example.com", user(host).getString("email"));

        // The same change with the right password is stored.
        fill(host, R.id.tv_change_email, R.id.tet_email_request, "baru@example.com", R.id.tet_old_password_email, "rahasia123");
        host.click(android.R.id.button1);
        shown(host, "toast: Email berhasil diubah");
        assertEquals("baru@example.com", user(host).getString("email"));
    }

    @Test
    public void phoneChangeIsStored() throws Exception {
        Host host = profile();
        tab(host, 1);
        // The phone dialog's password field has the same id as the email dialog's.
        fill(host, R.id.tv_change_phone, R.id.tet_phone_request, "089876543210", R.id.tet_old_password_email, "rahasia123");
        host.click(android.R.id.button1);
        shown(host, "toast: Nomor telepon berhasil diubah");
        assertEquals("089876543210", user(host).getString("nomor_tlp"));
    }

    @Test
    public void passwordChangeThenLoginWithTheNewPassword() throws Exception {
        Host host = profile();
        tab(host, 1);
        fill(host, R.id.tv_change_password, R.id.tet_old_password, "rahasia123", R.id.tet_new_password, "sandibaru1",
                R.id.tet_repeat_new_password, "sandibaru1");
        host.click(android.R.id.button1);
        shown(host, "toast: Password berhasil diubah");

        // Leaves the profile, logs out through the drawer and confirms, then signs in with the new
        // password, which works only if the server stored it.
        host.back();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        host.click(android.R.id.button1);
        assertEquals(VLogin.class, host.current().getClass());
        host.type(R.id.et_username, "pasien");
        host.type(R.id.et_password, "sandibaru1");
        host.click(R.id.btn_login);
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    @Test
    public void privateDialogsCheckTheirFieldsAndSendNothingUntilTheyPass() throws Exception {
        Host host = profile();
        tab(host, 1);
        // "baru@example" is rejected as an email, and a five-character password as too short.
        fill(host, R.id.tv_change_email, R.id.tet_email_request, "baru@example", R.id.tet_old_password_email, "rahas");
        assertEquals("Alamat email tidak valid", host.error(R.id.tet_email_request));
        assertEquals("Kata sandi minimal 6 karakter", host.error(R.id.tet_old_password_email));
        host.click(android.R.id.button1);
        shown(host, "toast: Lengkapi data terlebih dahulu");
        // Ten digits, one short of the 11 the phone check asks for.
        fill(host, R.id.tv_change_phone, R.id.tet_phone_request, "0812345678", R.id.tet_old_password_email, "rahasia123");
        assertEquals("Nomor telepon minimal 11 angka", host.error(R.id.tet_phone_request));
        host.click(android.R.id.button1);
        fill(host, R.id.tv_change_password, R.id.tet_old_password, "rahasia123", R.id.tet_new_password, "sandibaru1",
                R.id.tet_repeat_new_password, "sandibaru2");
        assertEquals("Kata sandi tidak sama", host.error(R.id.tet_repeat_new_password));
        host.click(android.R.id.button1);
        // The repeated password matched, then only the new one is changed.
        fill(host, R.id.tv_change_password, R.id.tet_old_password, "rahasia123", R.id.tet_new_password, "sandibaru1",
                R.id.tet_repeat_new_password, "sandibaru1");
        // Changing the new password after the repeat already matched runs the match check against
        // the repeat again.
        host.type(R.id.tet_new_password, "sandibaru2");
        host.wait(1000);
        assertEquals("Kata sandi tidak sama", host.error(R.id.tet_repeat_new_password));
        host.click(android.R.id.button1);
        shown(host, "toast: Lengkapi data terlebih dahulu");

        // The server's email, phone and password are all unchanged after the refused dialogs.
        JSONObject user = user(host);
        assertEquals("pasien@example.com|081234567890|rahasia123",
                user.getString("email") + "|" + user.getString("nomor_tlp") + "|" + user.getString("password"));
    }

    /** Logs in and opens the profile from the drawer. */
    private static Host profile() {
        Host host = new Host();
        host.login();
        ((NavigationView) host.view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_profile, 0);
        host.settle();
        return host;
    }

    /**
     * Selects the tab by position, 0 for the data tab and 1 for the private one, then lets the
     * change settle.
     */
    private static void tab(Host host, int position) {
        ((TabLayout) host.view(R.id.tl_profile)).getTabAt(position).select();
        host.settle();
    }

    /** Opens a dialog of the private tab, fills it (id, text, ...) and lets the checks run. */
    private static void fill(Host host, int opener, Object... fields) {
        host.click(opener);
        // The fields alternate an Integer view id and its String text; an odd count or other types
        // would throw.
        for (int i = 0; i < fields.length; i += 2) host.type((Integer) fields[i], (String) fields[i + 1]);
        host.wait(1000);
    }

    /** The person picks a picture of the gallery (300 x 200, red, a PNG in the media store) as the new photo; its file. */
    private static File pickFromGallery(Host host) throws Exception {
        // Only read access is granted here; the camera is not needed for the gallery path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click(R.id.iv_change_profile_picture);
        host.clickText("Galeri");
        assertEquals(Intent.ACTION_PICK, host.outside().getAction());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "holiday.png");
        // Inserting a media store row yields a content Uri and a DATA file path; the picture is
        // written to that path, and the pick answer carries the Uri.
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = resolver.query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        save(picture(300, 200), file);
        host.answer(Activity.RESULT_OK, new Intent().setData(picked));
        return file;
    }

    /** The account as the server now holds it. */
    private static JSONObject user(Host host) throws Exception {
        // Parses the first account the server holds from its string form.
        return new JSONObject(((List<?>) host.server.users()).get(0).toString());
    }

    private static void shown(Host host, String... texts) {
        List<String> seen = host.texts();
        // The assert message is everything seen, so a missing text shows what was there instead.
        assertTrue(seen.toString(), seen.containsAll(List.of(texts)));
    }

    /** Whether two colours differ by little (scaling and JPEG change a few units). */
    private static boolean near(int expected, int actual) {
        // Each colour channel must differ by less than 16; alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    private static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid red fill, so any pixel of a cropped or scaled copy should stay near red.
        picture.eraseColor(Color.RED);
        return picture;
    }

    private static void save(Bitmap picture, File file) throws Exception {
        // The folders of the media store path may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The centre colour of the photo the profile screen shows, once Glide has put it in place of the initials. */
    private static int photoCentre(Host host) {
        ImageView photo = (ImageView) host.view(R.id.iv_profile);
        // Polls up to 50 times, 100 ms apart, while the initials placeholder is still shown.
        for (int i = 0; i < 50 && photo.getDrawable() instanceof TextDrawable; i++) host.wait(100);
        // This first drawing goes into a throwaway bitmap whose pixels are never read.
        photo.draw(new Canvas(Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888)));
        host.wait(400); // the cross-fade from the initials, started by the first drawing
        Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(shown));
        // The centre pixel of the second drawing, taken once the fade has finished.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search from the given view; returns the first match, or null when the tree
        // holds none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
