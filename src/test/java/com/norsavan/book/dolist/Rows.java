/*
 * Helpers for Robolectric tests of the list and journal screens. One forces a RecyclerView layout
 * so it can hand back a row view. One checks which activity another activity started last and
 * builds it. One clicks inside the most recent dialog. Each drains the main looper where pending
 * work must run before a result is read.
 */
package com.norsavan.book.dolist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test steps shared by the list and journal screens (to-dos, ideas, successes, thanks). */
public final class Rows {
    private Rows() {}

    /** Lays the list out tall enough for every row and returns the row view at position. */
    public static View row(RecyclerView list, int position) {
        // Runs pending main-thread work first, so adapter updates posted by the screen reach the
        // list before it is measured.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this throws when the row was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity that from started last, with the intent it used. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent or a start of another class fails here with both names, rather than
        // building the wrong screen.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected a start of " + type.getName() + ", got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a view of the dialog shown last. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
