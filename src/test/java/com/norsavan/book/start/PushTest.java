/*
 * Robolectric tests of MyFirebaseMessagingService.onMessageReceived, observed through the shadow
 * notification manager and the globals G.fromPush and G.pushAction. Data messages carry a title, a
 * message and a JSON "extra" whose "action" ends up in G.pushAction. The "alarm_radio" and
 * "alarm_all" preferences can hold them back. setUp resets both globals because they are static
 * and would otherwise carry over from one test to the next.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.norsavan.book.G;
import com.norsavan.book.MainActivity;
import com.norsavan.book.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        G.fromPush = false;
        G.pushAction = 0;
        // setupService creates the service and runs its onCreate before any message is sent.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) G.appContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The JSON "extra" with action 5 is what the first test expects in G.pushAction, and
     * "alarm_radio" governs this kind of message.
     */
    private static RemoteMessage radioPush() {
        return new RemoteMessage.Builder("app").addData("title", "رادیو").addData("message", "برنامه تازه")
                .addData("extra", "{\"action\":5}").build();
    }

    @Test
    public void aDataMessagePostsItsNotificationWhichOpensTheHubWithItsAction() {
        service.onMessageReceived(radioPush());

        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("رادیو", posted.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, showing
        // that a tap opens MainActivity.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(G.fromPush);
        assertEquals(5, G.pushAction);
    }

    @Test
    public void theNotificationSwitchesHoldPushesBack() {
        // Sent twice: first with the radio switch off, then with radio on but "alarm_all" off.
        // Either switch alone holds the message back, so nothing is posted and fromPush stays
        // false.
        G.preferences.edit().putBoolean("alarm_radio", false).commit();
        service.onMessageReceived(radioPush());
        G.preferences.edit().putBoolean("alarm_radio", true).putBoolean("alarm_all", false).commit();
        service.onMessageReceived(radioPush());

        assertEquals(0, notifications.size());
        assertFalse(G.fromPush);
    }

    @Test
    public void aDataMessageWithoutItsExtraIsDropped() {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "رادیو")
                .addData("message", "برنامه تازه").build());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNotificationMessageWithoutTitleIsDropped() {
        Bundle noTitle = new Bundle();
        // The "gcm.n." keys make a notification message instead of a data message. Without a title
        // nothing is posted, and with one a single notification appears.
        noTitle.putString("gcm.n.body", "متن");
        service.onMessageReceived(new RemoteMessage(noTitle));
        assertEquals(0, notifications.size());

        Bundle titled = new Bundle();
        titled.putString("gcm.n.title", "خبر");
        titled.putString("gcm.n.body", "متن");
        service.onMessageReceived(new RemoteMessage(titled));
        assertEquals(1, notifications.size());
    }
}
