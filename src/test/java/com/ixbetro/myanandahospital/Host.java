package com.ixbetro.myanandahospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetro.myanandahospital.network.OkhttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.HospitalServer;

/**
 * Plays Android's part for the app under Robolectric: starts the stand-in backend, creates the activities the app
 * starts, drops the ones it finishes, and lets the main looper run until the app's requests have answered.
 */
public final class Host {
    public final HospitalServer server = HospitalServer.start();
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /** The request code each activity on the stack was started with (-1: not for a result). */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** The last intent the app sent to a screen outside it (settings, camera, gallery, ...). */
    private Intent outside;

    /** Each host starts from the backend's seed data. */
    public Host() {
        try {
            server.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher screen as Android does on a fresh install. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen");
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        stack.push(build(intent));
        settle();
        return current();
    }

    /** A fresh install through the first-run and login screens with the stand-in's account; ends on the main screen. */
    public Activity login() {
        launch();
        click(R.id.btn_start);
        type(R.id.et_username, "pasien");
        type(R.id.et_password, "rahasia123");
        click(R.id.btn_login);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper, follows started and finished activities, and waits for requests in flight. */
    public void settle() {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            boolean busy = OkhttpClient.Companion.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0
                    || waiting();
            quiet = changed || busy ? 0 : quiet + 1;
            sleep(30);
        }
    }

    /** The app shows its "please wait" dialog: a request is on its way even if its call has not started yet. */
    private boolean waiting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing() && dialog.getOwnerActivity() == current();
    }

    /** Lets the given time pass (debounced checks, timers, animations) while the app runs. */
    public void wait(int millis) {
        for (int i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (current() != null) frame(); // smooth scrolls (a pager turning its page) move on as frames are drawn
            sleep(20);
        }
        settle();
    }

    private boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(stack.peek().get()).getNextStartedActivityForResult();
            int requestCode = started == null ? -1 : started.requestCode;
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside = next;
                continue;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
            stack.push(build(next));
            requestCodes.put(current(), requestCode);
            changed = true;
        }
        ActivityController<? extends Activity> top = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                if (c == top) c.pause();
                c.stop().destroy();
                int below = stack.indexOf(c) + 1;
                Integer requestCode = requestCodes.remove(c.get());
                if (requestCode != null && requestCode >= 0 && below < stack.size()) {
                    shadowOf(stack.get(below).get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                it.remove();
                changed = true;
            }
        }
        if (top != stack.peek() && !stack.isEmpty()) stack.peek().restart().resume();
        return changed;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last intent the app sent to a screen outside it, which the test answers. */
    public Intent outside() {
        return outside;
    }

    /** Answers the outside screen as it finishes: its result reaches the screen that started it. */
    public void answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside, resultCode, data);
        outside = null;
        settle();
    }

    /** The person answers the current screen's last permission request, granting or refusing all it asked. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        settle();
    }

    /** Android destroys the current screen and makes it anew from its saved state (as while another app is in front). */
    public void recreate() {
        stack.push(stack.pop().recreate());
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** The up arrow of the screen's action bar. */
    public void up() {
        current().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
    }

    public View view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return found != null ? found : current().findViewById(id);
    }

    /** The views with this id that are on screen (e.g. a list's rows, the current page of a pager), top to bottom. */
    public List<View> shown(int id) {
        List<View> found = new ArrayList<>();
        collect(current().getWindow().getDecorView(), id, found);
        return found;
    }

    /** The text of the view with this id. */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The error shown on the field with this id, or null. */
    public String error(int id) {
        CharSequence error = ((TextView) view(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The texts of the shown views with this id, top to bottom (e.g. one field of a list's rows). */
    public List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(id)) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A finger pressed on the middle of the shown view with this id, moved slowly down by dp (up when negative), lifted. */
    public void drag(int id, int dp) {
        View view = shown(id).get(0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        int steps = Math.abs(dp) / 5;
        float step = dp * view.getResources().getDisplayMetrics().density / Math.max(1, steps);
        long down = SystemClock.uptimeMillis(), time = down;
        current().dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < steps; i++) {
            current().dispatchTouchEvent(MotionEvent.obtain(down, time += 200, MotionEvent.ACTION_MOVE, x, y += step, 0));
        }
        current().dispatchTouchEvent(MotionEvent.obtain(down, time + 200, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    /** A finger's tap in the middle of the view (a press and a release), as a person does it. */
    public void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a person's taps are apart: no double tap
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    /**
     * Taps what shows this text (a dialog's button, an item of a list, a drawer's item): the item, or else the nearest
     * clickable view holding the text, in a dialog over the screen or else on the screen.
     */
    public void clickText(String text) {
        Predicate<View> holds = v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)
                && (v.getParent() instanceof AdapterView || clickable(v) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), holds) : null;
        if (found == null) found = find(current().getWindow().getDecorView(), holds);
        if (found.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found.getParent();
            int position = list.getPositionForView(found);
            list.performItemClick(found, position, list.getItemIdAtPosition(position));
        } else {
            clickable(found).performClick();
        }
        settle();
    }

    private static View clickable(View view) {
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view;
    }

    /** Types into the text field of the dialog over the screen (such fields often have no id). */
    public void typeInDialog(String text) {
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        settle();
    }

    static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first record of one of the server's lists whose field holds this value, or null. */
    public JSONObject record(List<JSONObject> list, String field, String value) {
        synchronized (server.store()) {
            for (JSONObject record : list) {
                if (value.equals(record.optString(field))) return record;
            }
        }
        return null;
    }

    /** The texts a person sees: the screen, a dialog over it and the last toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        if (ShadowToast.getTextOfLatestToast() != null) texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the current screen into a PNG file. */
    public void picture(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the current screen once, as a device draws a frame. */
    private void frame() {
        View root = current().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
