/*
 * Drives the to-do screen and its add, edit and archive screens under Robolectric, checking each
 * action both in the visible rows and in DoListStore. Each day is a DayFragment page keyed by a
 * date string. day() builds that string relative to today and page() finds the page that carries
 * it, so the same strings address both the UI and the store. Tests that need stored tasks insert
 * them before the screen opens, because open() builds the pages from what is stored at that
 * moment.
 */
package com.norsavan.book.dolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.dolist.database.DoListStore;
import com.norsavan.book.dolist.fragment.DayFragment;
import com.norsavan.book.dolist.model.TodoItem;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DoListTest {

    @Before
    public void paid() {
        // Runs before every test; the last test undoes it by removing isVIP.
        TestSupport.payMotivation();
    }

    private static String day(int offset) {
        // LocalDate.toString gives the ISO year-month-day form, which these tests use both for
        // page arguments and for store lookups.
        return LocalDate.now().plusDays(offset).toString();
    }

    /** The screen as the ActivityGhab shortcut opens it. */
    private static ActivityController<MainActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling runs what the screen posted while starting, so the day pages exist before tests
        // look them up.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static RecyclerView page(MainActivity main, String date) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DayFragment && date.equals(f.getArguments().getString("date")))
                return f.getView().findViewById(R.id.recycle);
        // Fails the test when no page has been created for that date.
        throw new AssertionError("no page for " + date);
    }

    private static String text(View row) {
        // trim() makes the comparison ignore whitespace around the row text.
        return ((TextView) row.findViewById(R.id.type_txt)).getText().toString().trim();
    }

    @Test
    public void taskForTomorrowIsAddedDoneMovedFoundInTheMonthArchiveAndDeleted() {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_btn_2).performClick(); // tomorrow
        main.findViewById(R.id.btn_float).performClick();
        add_do_page add = Rows.next(main, add_do_page.class);
        ((EditText) add.findViewById(R.id.edt_desc)).setText("Call the bank");
        add.findViewById(R.id.btn_type_b).performClick();
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());
        // The screen is paused and resumed, as when coming back from the add page, and the new row
        // is expected after that.
        controller.pause().resume();

        RecyclerView tomorrow = page(main, day(1));
        View row = Rows.row(tomorrow, 0);
        assertEquals("Call the bank", text(row));

        // Tapping the priority badge marks the task done in the store and strikes through the
        // row's title.
        row.findViewById(R.id.btn_type).performClick();
        DoListStore store = new DoListStore(main);
        assertTrue(store.getTasksByDate(day(1)).get(0).done);
        row = Rows.row(tomorrow, 0);
        assertNotEquals(0, ((TextView) row.findViewById(R.id.type_txt)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // The long press brings up the row's actions; send_to moves the task one day on, from
        // tomorrow to the day after.
        row.findViewById(R.id.btn_type).performLongClick();
        row.findViewById(R.id.send_to).performClick();
        assertEquals(0, tomorrow.getAdapter().getItemCount());
        assertEquals("Call the bank", store.getTasksByDate(day(2)).get(0).title);

        LocalDate moved = LocalDate.now().plusDays(2);
        // DateConverter returns a Jalali year/month/day string; splitting on "/" gives year, month
        // and day, and the 1-based month picks its name from monthNames.
        String[] jalali = DateConverter.toJalaliString(moved.getYear(), moved.getMonthValue(), moved.getDayOfMonth(), "/").split("/");
        // The built title must equal a menu entry's text exactly, including the double space, or
        // no entry is clicked.
        String menuTitle = main.monthNames[Integer.parseInt(jalali[1]) - 1] + " ماه سال  " + jalali[0];
        for (int id : main.titleIds)
            if (((TextView) main.findViewById(id)).getText().toString().equals(menuTitle))
                main.findViewById(id).performClick();
        Archive_Do_Month month = Rows.next(main, Archive_Do_Month.class);
        ListView days = month.findViewById(R.id.list_days);
        // Only the day holding the moved task is listed, and its entry starts with the Jalali day
        // number and a space.
        assertEquals(1, days.getAdapter().getCount());
        assertTrue(days.getAdapter().getItem(0).toString().startsWith(jalali[2] + " "));

        days.performItemClick(null, 0, 0);
        ShowArchive archive = Rows.next(month, ShowArchive.class);
        RecyclerView list = archive.findViewById(R.id.recycle);
        row = Rows.row(list, 0);
        assertEquals("Call the bank", text(row));
        row.findViewById(R.id.btn_type).performLongClick();
        row.findViewById(R.id.delete_btn).performClick();
        // The delete is carried out only after OK in the confirmation dialog.
        Rows.clickInDialog(R.id.ok_btn);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(store.getTasksByDate(day(2)).isEmpty());
    }

    @Test
    public void editKeepsTheDayAndRewritesTitleAndPriority() {
        DoListStore store = new DoListStore(RuntimeEnvironment.getApplication());
        TodoItem item = new TodoItem();
        item.title = "Old";
        item.type = "D";
        item.date = day(0);
        item.done = false;
        // insertItem returns the row id, which is later read back as a string through getItem.
        long id = store.insertItem(item);
        MainActivity main = open().get();

        View row = Rows.row(page(main, day(0)), 0);
        row.findViewById(R.id.btn_type).performLongClick();
        row.findViewById(R.id.edit_btn).performClick();
        add_do_page edit = Rows.next(main, add_do_page.class);
        EditText title = edit.findViewById(R.id.edt_desc);
        assertEquals("Old", title.getText().toString());
        title.setText("New");
        edit.findViewById(R.id.btn_type_a).performClick();
        edit.findViewById(R.id.btn_save).performClick();

        TodoItem stored = store.getItem("" + id);
        assertEquals("New", stored.title);
        assertEquals("A", stored.type);
        // The date is still today: editing rewrites the title and priority but not the day.
        assertEquals(day(0), stored.date);
    }

    @Test
    public void addPageNeedsATitleAndAPriority() {
        MainActivity main = open().get();
        main.findViewById(R.id.btn_float).performClick();
        add_do_page add = Rows.next(main, add_do_page.class);
        add.findViewById(R.id.btn_save).performClick();
        // Save checks the title first and the priority second, each with its own toast, and stores
        // nothing until both are given.
        assertEquals("عنوان را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_desc)).setText("Task");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("اولویت کار را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(new DoListStore(main).getTasksByDate(day(0)).isEmpty());
    }

    @Test
    public void yesterdayTakesNoNewTasksAndItsTasksCannotBeMovedOrEdited() {
        DoListStore store = new DoListStore(RuntimeEnvironment.getApplication());
        TodoItem item = new TodoItem();
        item.title = "Past";
        item.type = "C";
        // The task is stored for yesterday before the screen opens.
        item.date = day(-1);
        item.done = false;
        store.insertItem(item);
        MainActivity main = open().get();
        main.findViewById(R.id.tab_btn_0).performClick();
        ShadowLooper.idleMainLooper();
        // The add button is hidden on yesterday's page.
        assertEquals(View.GONE, main.findViewById(R.id.btn_float).getVisibility());

        RecyclerView yesterday = page(main, day(-1));
        View row = Rows.row(yesterday, 0);
        // send_to and edit are tapped directly; afterwards the task is still on yesterday and no
        // screen has been started.
        row.findViewById(R.id.send_to).performClick();
        row.findViewById(R.id.edit_btn).performClick();
        assertEquals(1, store.getTasksByDate(day(-1)).size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutTheMotivationPlanTheShopOpensAndTheScreenCloses() {
        // Removing isVIP undoes what setUp paid for.
        G.preferences.edit().remove("isVIP").commit();
        MainActivity main = open().get();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        // Dismissing the shop dialog without buying closes the to-do screen as well.
        shop.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
