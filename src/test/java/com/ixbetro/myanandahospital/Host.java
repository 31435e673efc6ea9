package com.ixbetro.myanandahospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            boolean busy = OkhttpClient.Companion.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0;
            quiet = changed || busy ? 0 : quiet + 1;
            sleep(30);
        }
    }

    /** Lets the given time pass (debounced checks, timers, animations) while the app runs. */
    public void wait(int millis) {
        for (int i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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

    /** The last intent the app sent to an activity outside it (camera, gallery, ...), which the test answers. */
    public Intent outside() {
        return outside;
    }

    /** Answers the outside activity as it finishes: its result reaches the activity that started it. */
    public void answer(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(outside, resultCode, data);
        outside = null;
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    public View view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return found != null ? found : current().findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    /** Clicks what shows this text on the dialog over the screen or on the screen: a button, or an item of a list. */
    public void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(current().getWindow().getDecorView(), text);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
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

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
