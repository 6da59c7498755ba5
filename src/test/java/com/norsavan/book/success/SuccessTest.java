/*
 * Robolectric tests of the success journal: adding an entry from the main screen, finding it under
 * its category tab and opening it, and the report shown when the insert fails. The screen needs
 * the motivation plan, so the first test stores a paid plan with TestSupport.payMotivation before
 * building MainActivity. Rows.next builds the activity that the last click started, and Rows.row
 * returns a row view from a list.
 */
package com.norsavan.book.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.dolist.Rows;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuccessTest {

    /**
     * Each tab reloads the same RecyclerView. Idling the main looper lets the new rows lay out
     * before the view is returned.
     */
    private static RecyclerView tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.recycle);
    }

    private static void fill(add_success_page add) {
        ((EditText) add.findViewById(R.id.edt_title_target)).setText("First client");
        ((EditText) add.findViewById(R.id.edt_desc_target)).setText("Signed the first contract");
        add.findViewById(R.id.tab4).performClick(); // financial, type 3
        add.findViewById(R.id.insert_target).performClick();
    }

    @Test
    public void successIsAddedShownInItsTabAndOpened() {
        TestSupport.payMotivation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add_target).performClick();
        add_success_page add = Rows.next(main, add_success_page.class);
        fill(add);
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the list reload, so the new entry appears.
        controller.pause().resume();

        assertEquals(1, tab(main, R.id.linear_long).getAdapter().getItemCount()); // career: header only
        // Index 1 skips the header row that every tab starts with.
        View card = Rows.row(tab(main, R.id.linear_short), 1); // financial
        assertEquals("First client", ((TextView) card.findViewById(R.id.target_txt)).getText().toString());

        card.findViewById(R.id.card_row).performClick();
        ViewSuccess view = Rows.next(main, ViewSuccess.class);
        assertEquals("First client", ((TextView) view.findViewById(R.id.txt_label)).getText().toString());
        assertEquals("Signed the first contract", ((TextView) view.findViewById(R.id.text_target)).getText().toString());
    }

    @Test
    public void failedInsertIsReportedAndThePageStays() {
        // Dropping the SUCCESS table makes the insert fail, so the page shows its error toast and
        // stays open.
        new SuccessDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE SUCCESS");
        add_success_page add = Robolectric.buildActivity(add_success_page.class,
                new Intent(RuntimeEnvironment.getApplication(), add_success_page.class)).setup().get();
        fill(add);
        assertEquals("خطائی رخ داد", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
