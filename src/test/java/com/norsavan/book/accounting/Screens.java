/*
 * Static helpers shared by the accounting tests. idle drains the main looper so posted work runs
 * before an assertion, such as showing a dialog or refreshing an adapter. rows lays a RecyclerView
 * out on a 1080 by 20000 pixel box so its rows exist as child views; count reads the adapter
 * instead. The text helpers read a TextView by id from a view, activity or dialog. pickDate fills
 * the latest dialog's year, month and day pickers and confirms.
 */
package com.norsavan.book.accounting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the accounting tests share: running the main looper, list rows, dialogs, date pickers. */
public final class Screens {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private Screens() {}

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` started last, with the intent it used. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The assertion fails before building if another class was started. Building with the same
        // intent keeps every extra the first screen put into it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lays the list out on a tall screen so its rows exist. */
    public static RecyclerView laidOut(View list) {
        RecyclerView recycler = (RecyclerView) list;
        // A RecyclerView creates child views only for rows that fit its height. 20000 pixels holds
        // the lists these tests use; rows past that height would be missing from rows while count
        // still includes them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler;
    }

    /** The list's rows in order, laid out. */
    public static List<View> rows(View list) {
        RecyclerView recycler = laidOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        return rows;
    }

    public static int count(View list) {
        // Reads the adapter's item count, so it needs no layout and counts rows that are off
        // screen too.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    public static Dialog dialog() {
        // Returns the latest dialog shown, so callers run idle first when the dialog is shown by
        // posted work.
        return ShadowDialog.getLatestDialog();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Sets the open date picker (popup_dateandtime) to a Jalali "y/m/d" and confirms it. */
    public static void pickDate(String jalali) {
        Dialog picker = dialog();
        // The text is split on "/" with no checks; fewer than three parts throw
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] p = jalali.split("/");
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(Integer.parseInt(p[0]));
        NumberPicker month = picker.findViewById(R.id.month_picker);
        month.setValue(Integer.parseInt(p[1]));
        // As a turn of the wheel does, the month sets the day's range.
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 0, month.getValue());
        ((NumberPicker) picker.findViewById(R.id.day_picker)).setValue(Integer.parseInt(p[2]));
        picker.findViewById(R.id.ok_btn).performClick();
        // Idling lets the confirm's posted work write the date into the field before the caller
        // reads it.
        idle();
    }
}
