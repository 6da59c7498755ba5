/*
 * Static helpers that the alarm, reminder and goal tests share; they hold no state of their own.
 * One set keeps a test's steps within one minute, delivers the tick broadcast by hand and reads
 * what the ringing notification 110 would open. The other lays out a RecyclerView at a fixed size
 * so that its rows exist as child views to be read or clicked.
 */
package com.norsavan.book.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.reminder.activity.alarm_reciver;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Steps the alarm, reminder and goal tests share: the minute tick and what it rings. */
public final class Ticks {
    private Ticks() {}

    /** Near the end of a minute, waits for the next one, so that a test's steps fall in one minute. */
    public static void awayFromMinuteEnd() throws InterruptedException {
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Only at second 45 or later does it sleep, and then to second 1 of the next minute: at
        // second 50 it sleeps (61 − 50) × 1000 = 11000 ms. This leaves at least 44 seconds for the
        // test.
        if (second >= 45) Thread.sleep((61 - second) * 1000L);
    }

    /** One delivery of the minute tick, as its alarm sends it. */
    public static void tick(Context context) {
        // An explicit component plus the action string make the intent look like the one the
        // tick's alarm delivers.
        new alarm_reciver().onReceive(context, new Intent(context, alarm_reciver.class).setAction("com.test.intent.action.ALARM"));
    }

    /** The screen the ringing notification (id 110) opens over the lock screen, or null when none rings. */
    public static Intent ringing(Context context) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
        // No notification 110 means nothing rings; otherwise its full-screen PendingIntent's saved
        // intent names the screen.
        return notification == null ? null : shadowOf(notification.fullScreenIntent).getSavedIntent();
    }

    private static void layOut(RecyclerView list) {
        // Idling first runs posted adapter updates. Measuring exactly 1080 × 4000 and laying out
        // then attaches the rows that fit; rows beyond 4000 px have no child view and are not
        // seen.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The texts of the rows a list shows, after laying it out. */
    public static List<String> rowTexts(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without that view, such as headers, are skipped.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The first row of a list that has a view with this id. */
    public static View row(RecyclerView list, int id) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        // Fails the calling test outright when no laid-out row holds the view.
        throw new AssertionError("no row");
    }
}
