/*
 * Drives ActivityDoList through its add dialog and list rows to check ordering, completion
 * toggling, editing, deleting, validation, and that changes survive reopening the screen. add
 * fills and saves the dialog the plus button opens, titles reads each row's text through Rows.row,
 * and every test runs after TestSupport.payMotivation.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.dolist.Rows;
import com.norsavan.book.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityDoListTest {

    @Before
    public void paid() {
        TestSupport.payMotivation();
    }

    /** As the media list's to-do entry opens it. */
    private static ActivityDoList open() {
        return Robolectric.buildActivity(ActivityDoList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDoList.class)).setup().get();
    }

    private static void add(ActivityDoList screen, String title, int priority) {
        // Each call opens a new dialog and works on the latest one, so calls must not overlap.
        screen.findViewById(R.id.btnPlus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        // priority is the view id of one of the taskA..taskD choices, clicked before saving.
        dialog.findViewById(priority).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter's item count rather than the attached children, so Rows.row is asked
        // for every position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) Rows.row(list, i).findViewById(R.id.txtWork)).getText().toString());
        return titles;
    }

    @Test
    public void priorityTasksAreAddedToggledAndListedOpenByPriorityThenDone() {
        ActivityDoList screen = open();
        // Added in the order C, A, B, A: open items sort from A to C, and the later of two A items
        // comes first, giving Bread, Bill, Call, Report.
        add(screen, "Report", R.id.taskC);
        add(screen, "Bill", R.id.taskA);
        add(screen, "Call", R.id.taskB);
        add(screen, "Bread", R.id.taskA);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(List.of("Bread", "Bill", "Call", "Report"), titles(list));

        // Tapping a title marks it done: it moves behind every open item and is drawn struck
        // through.
        Rows.row(list, 0).findViewById(R.id.txtWork).performClick();
        assertEquals(List.of("Bill", "Call", "Report", "Bread"), titles(list));
        TextView done = Rows.row(list, 3).findViewById(R.id.txtWork);
        assertNotEquals(0, done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // A second screen shows the same order, so the done state and the order are stored rather
        // than held by the first screen.
        RecyclerView reopened = open().findViewById(R.id.recyclerView);
        assertEquals(List.of("Bill", "Call", "Report", "Bread"), titles(reopened));
    }

    @Test
    public void swipeButtonsEditAndDelete() {
        ActivityDoList screen = open();
        add(screen, "Bill", R.id.taskA);
        add(screen, "Call", R.id.taskB);
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        // Row 0 is Bill with priority A; saving it again with D sends it after Call.
        Rows.row(list, 0).findViewById(R.id.btnEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText title = edit.findViewById(R.id.edtTitle);
        assertEquals("Bill", title.getText().toString());
        title.setText("Bills");
        edit.findViewById(R.id.taskD).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(List.of("Call", "Bills"), titles(list));

        // Row 0 is now Call; its delete button removes it here and from storage.
        Rows.row(list, 0).findViewById(R.id.btnDelete).performClick();
        assertEquals(List.of("Bills"), titles(list));
        assertEquals(List.of("Bills"), titles(open().findViewById(R.id.recyclerView)));
    }

    @Test
    public void dialogNeedsATitleAndAPriority() {
        ActivityDoList screen = open();
        screen.findViewById(R.id.btnPlus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is checked before the priority, and a refused save leaves the dialog open and
        // adds no row.
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("لطفا عنوان را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText("Bill");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("لطفا اولویت را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A priority picked in a dialog closed by a touch outside is not kept for the next one.
        dialog.findViewById(R.id.taskA).performClick();
        dialog.cancel();
        screen.findViewById(R.id.btnPlus).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edtTitle)).setText("Bill");
        // With only a title the save is refused, so the earlier taskA pick was cleared.
        again.findViewById(R.id.btnSave).performClick();
        assertTrue(again.isShowing());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
