/*
 * Robolectric tests of the goal screens: the add form's day limit, listing a goal, updating its
 * percent, archiving it from its menu, and the reminder that rings at its time. setUp calls
 * TestSupport.payMotivation, gives every media source a fixed length and calls
 * Ticks.awayFromMinuteEnd. addGoal then builds the list, opens the form from the add button, saves
 * a goal and resumes the list. Results are read back from HadafDatabase with the filter "all" or
 * "archive".
 */
package com.norsavan.book.hadaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.hadaf.activity.MainActivity;
import com.norsavan.book.hadaf.activity.add_target_page;
import com.norsavan.book.hadaf.activity.popup_target;
import com.norsavan.book.hadaf.activity.viewTarget;
import com.norsavan.book.reminder.Ticks;
import com.norsavan.book.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Goals: added, listed, their percent updated, achieved into the archive; ringing at their time. */
@RunWith(RobolectricTestRunner.class)
public class GoalTest {
    /**
     * Application context; HadafDatabase instances built on it read the same store the activities
     * write to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.payMotivation();
        // Every media source gets a length of 1000 ms and no preparation delay, so a ringing sound
        // can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Ticks.awayFromMinuteEnd();
    }

    /** Adds a goal for now (the form's preset date and time) through the list's add button. */
    private ActivityController<MainActivity> addGoal(String title) {
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        list.get().findViewById(R.id.add_target).performClick();
        // The form is built from the intent the add button started, so it sees exactly what the
        // list passed.
        add_target_page form = Robolectric.buildActivity(add_target_page.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edt_title_target)).setText(title);
        ((EditText) form.findViewById(R.id.edt_desc_target)).setText("42 km");
        form.findViewById(R.id.insert_target).performClick();
        assertTrue(form.isFinishing());
        // Saving finishes the form; the list is then paused and resumed before it is handed back.
        return list.pause().resume();
    }

    @Test
    public void theDayPickerGoesOnlyAsFarAsTheMonthsLastDay() {
        add_target_page form = Robolectric.buildActivity(add_target_page.class).setup().get();
        NumberPicker month = form.findViewById(R.id.month_picker);
        NumberPicker day = form.findViewById(R.id.day_picker);
        // setValue does not notify the listener, so it is called by hand: first 9 to 1, then, with
        // the day at 31, 1 to 7.
        month.setValue(1);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 9, 1);
        day.setValue(31);
        month.setValue(7);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 7);
        // The day is clamped to 30, the last day the picker allows for month 7.
        assertEquals(30, day.getValue());

        ((EditText) form.findViewById(R.id.edt_title_target)).setText("Marathon");
        ((EditText) form.findViewById(R.id.edt_desc_target)).setText("42 km");
        form.findViewById(R.id.insert_target).performClick();
        // get(1) is read because at least one row precedes the new goal in "all"; its start date
        // ends in "/7/30".
        assertTrue(new HadafDatabase(context).getItems("all").get(1).getStartDate().endsWith("/7/30"));
    }

    @Test
    public void goalIsListedItsPercentUpdatedAndWhenAchievedArchived() {
        MainActivity list = addGoal("Marathon").get();
        RecyclerView rows = list.findViewById(R.id.recycle);
        assertEquals(List.of("Marathon"), Ticks.rowTexts(rows, R.id.target_txt));

        Ticks.row(rows, R.id.card_row).findViewById(R.id.card_row).performClick();
        viewTarget goal = Robolectric.buildActivity(viewTarget.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SeekBar percent = goal.findViewById(R.id.seekBar);
        percent.setProgress(60);
        // setProgress alone is not enough: the stop-tracking callback is called as the end of a
        // drag would be, and only then is the percent read from the store.
        shadowOf(percent).getOnSeekBarChangeListener().onStopTrackingTouch(percent);
        assertEquals(60, new HadafDatabase(context).getItems("all").get(1).getPercent());

        goal.findViewById(R.id.img_menu).performClick();
        // The menu is a popup window; clicking recive_target in its content view, then ok in the
        // confirming dialog, finishes the goal screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recive_target).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(goal.isFinishing());

        // The archive tab refills the same RecyclerView, and idling the looper lets the archived
        // rows bind.
        list.findViewById(R.id.linear_archive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Marathon"), Ticks.rowTexts((RecyclerView) list.findViewById(R.id.recycle), R.id.target_txt));
    }

    @Test
    public void goalRingsAtItsTimeAndClosingThePopupArchivesIt() {
        addGoal("Marathon");
        // The test expects this tick to start popup_target for the goal just added.
        Ticks.tick(context);

        Intent ringing = Ticks.ringing(context);
        assertEquals(popup_target.class.getName(), ringing.getComponent().getClassName());
        popup_target popup = Robolectric.buildActivity(popup_target.class, ringing).setup().get();
        assertEquals("Marathon", ((TextView) popup.findViewById(R.id.title_popup)).getText().toString());
        popup.findViewById(R.id.cancell).performClick();
        // Cancelling the popup moves the goal into the archive, whose size is then 2.
        assertEquals(2, new HadafDatabase(context).getItems("archive").size());
    }
}
