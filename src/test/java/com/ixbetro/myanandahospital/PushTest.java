/*
 * Tests the push-message service by delivering data messages to MyFirebaseMessagingService as
 * start intents, then reading what it posted through Robolectric's shadow of the
 * NotificationManager. The field notifications reads the same manager the service posts to. The
 * tests check a notification's title, text and channel, which screen its tap opens, and that a
 * message missing any one of the three keys posts nothing.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixbetro.myanandahospital.services.MyFirebaseMessagingService;
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.news.VNews;
import com.ixbetro.myanandahospital.ui.activity.queue.VQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(HostRunner.class)
public class PushTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void registrationMessageNotifiesAndItsTapOpensTheDoneTabOfHistory() throws Exception {
        host.login();
        push("title", "Pendaftaran dikonfirmasi", "message", "Janji temu Anda sudah dikonfirmasi", "type", "pendaftaran");

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Pendaftaran dikonfirmasi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Janji temu Anda sudah dikonfirmasi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The posted notification's channel must already exist in the manager, so its id has to
        // resolve to a registered channel.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        notification.contentIntent.send();
        host.settle();
        assertEquals(VHistoryOrder.class, host.current().getClass());
        // The history screen opens with its pager on page index 1, not the first page.
        assertEquals(1, ((ViewPager) host.view(R.id.vp_container)).getCurrentItem());
        host.back();
        // Going back lands on the main screen, so the tap placed history above it rather than
        // opening it alone.
        assertEquals(VMainScreen.class, host.current().getClass());
    }

    @Test
    public void eachTypeOpensItsScreenFromTheNotification() {
        // Both "berita" and "Berita" open VNews, so this type is matched regardless of the case of
        // its first letter.
        String[][] cases = {{"berita", VNews.class.getName()}, {"Berita", VNews.class.getName()},
                {"system", VMainScreen.class.getName()}, {"antrian", VQueue.class.getName()}};
        for (String[] c : cases) {
            // Clearing before each case makes the size check below count only this case's
            // notification.
            manager.cancelAll();
            push("title", "Judul", "message", "Isi pesan", "type", c[0]);
            assertEquals(c[0], 1, notifications.size());
            // The saved intent is read from the PendingIntent's shadow without sending it, so no
            // screen starts during the loop.
            Intent opens = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(c[0], c[1], opens.getComponent().getClassName());
            assertTrue(opens.getBooleanExtra("notifIntent", false));
        }
    }

    @Test
    public void messageLackingTitleMessageOrTypePostsNothing() {
        push("message", "Isi pesan", "type", "berita");
        push("title", "Judul", "type", "berita");
        push("title", "Judul", "message", "Isi pesan");
        // Each of the three pushes lacks one key, and none of them adds a notification.
        assertEquals(0, notifications.size());
    }

    /** Delivers one push message as Android starts the messaging service: its data as String extras. */
    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
        // Arguments are read as key, value pairs; an odd count throws when the last key has no
        // value.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // The service is created and then given the intent through onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
