/*
 * Holds app-wide helpers behind one static instance: a session token string shared by every
 * caller, the header name constant, one shared Calendar, parsing of error response bodies, a
 * session-expired dialog that sends the user back to login, and round avatar drawables built from
 * a name's initials.
 */
package com.ixbetro.myanandahospital.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.widget.TextDrawable;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class Global {
    public static final Global INSTANCE = new Global();
    /**
     * Static and starting empty, so whatever the last caller of setTokenGeneral stored is what
     * every later getTokenGeneral call sees.
     */
    private static String tokenGeneral;
    private static final String auth;
    private static final Calendar calendar;

    static {
        tokenGeneral = "";
        auth = "Authorization";
        // Created once when the class loads and handed out by getCalendar, so a caller that
        // changes its fields changes it for all other callers.
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    private Global() {
    }

    public final String getTokenGeneral() {
        return tokenGeneral;
    }

    public final void setTokenGeneral(String tokenString) {
        tokenGeneral = tokenString;
    }

    public final String parseError(ResponseBody response) {
        String message;
        try {

            // Reads the whole body as UTF-8 and expects an object like
            // {"diagnostic":{"description":"..."}}. A read failure, non-JSON text or a missing key
            // all land in the catch, which returns the exception message, or "null" when that
            // message is null.
            JSONObject jsonObject = new JSONObject(response.source().readUtf8());
            JSONObject diagnostic = jsonObject.getJSONObject("diagnostic");
            message = diagnostic.getString("description");
        } catch (Exception e) {
            message = String.valueOf(e.getMessage());
        }

        return message;
    }

    public final void logout(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.alert));
        builder.setMessage(activity.getString(R.string.session_expired));
        // With setCancelable(false) this button is the only way to close the dialog, so the login
        // flag is always cleared before the screen is finished and login is opened.
        builder.setPositiveButton(activity.getString(R.string.login), (dialog, which) -> {
            SharedPref.INSTANCE.saveBol(SharedKey.INSTANCE.is_login(), false);
            activity.finish();
            activity.startActivity(new Intent(activity, VLogin.class));
            dialog.dismiss();
        }).setCancelable(false).show();
    }

    public final String getAuth() {
        return auth;
    }

    public final Calendar getCalendar() {
        return calendar;
    }

    public final Drawable textToDrawable(String text) {
        String trimmed = text.trim();
        // Text must be non-blank. Words are split at runs of spaces, so no piece is empty.
        String[] arr = trimmed.split(" +");
        String txtDrwText;
        // Only the first two words are used. For example, " John   Smith Lee" trims and splits to
        // ["John","Smith","Lee"] and gives "JS", while "Ann" gives "A".
        txtDrwText = arr.length > 1
                ? String.format("%s%s", arr[0].charAt(0), arr[1].charAt(0))
                : String.valueOf(arr[0].charAt(0));
        // A new random color is picked on each call, so the same text can come back in different
        // colors.
        int color = ColorGenerator.Companion.getMATERIAL().getRandomColor();

        return TextDrawable.Companion.builder()
                .buildRound(txtDrwText, color);

    }
}
