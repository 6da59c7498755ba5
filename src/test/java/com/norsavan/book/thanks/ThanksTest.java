/*
 * Robolectric tests of the gratitude journal: adding an entry and finding it under its category
 * tab, the error report when the insert fails, and editing a stored entry. The first test stores
 * the motivation plan before building MainActivity. Rows.next builds the activity the last click
 * started, and Rows.row takes a row from a list. The edit test writes an entry straight into
 * ThanksDatabase and opens the add page with its id.
 */
package com.norsavan.book.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.thanks.adapter.ThanksItem;
import com.norsavan.book.dolist.Rows;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.thanks.cache.ThanksDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThanksTest {

    /**
     * Clicking a tab reloads the shared RecyclerView. Idling the looper lets it lay out before the
     * view is returned.
     */
    private static RecyclerView tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.recycle);
    }

    private static void fill(add_thanks_page add) {
        ((EditText) add.findViewById(R.id.edt_title_target)).setText("My teacher");
        ((EditText) add.findViewById(R.id.edt_desc_target)).setText("For the extra lessons");
        add.findViewById(R.id.tab3).performClick(); // spiritual, type 2
        add.findViewById(R.id.insert_target).performClick();
    }

    @Test
    public void thanksIsAddedShownInItsTabAndOpened() {
        TestSupport.payMotivation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add_target).performClick();
        add_thanks_page add = Rows.next(main, add_thanks_page.class);
        fill(add);
        assertTrue(add.isFinishing());
        // Pausing and resuming reloads the list with the new entry.
        controller.pause().resume();

        assertEquals(1, tab(main, R.id.linear_short).getAdapter().getItemCount()); // financial: header only
        // Row 0 is the tab's header, so the new entry is row 1.
        View card = Rows.row(tab(main, R.id.linear_middle), 1); // spiritual
        assertEquals("My teacher", ((TextView) card.findViewById(R.id.target_txt)).getText().toString());

        card.findViewById(R.id.card_row).performClick();
        ViewThanks view = Rows.next(main, ViewThanks.class);
        assertEquals("My teacher", ((TextView) view.findViewById(R.id.txt_label)).getText().toString());
        assertEquals("For the extra lessons", ((TextView) view.findViewById(R.id.text_target)).getText().toString());
    }

    @Test
    public void failedInsertIsReportedAndThePageStays() {
        // Dropping the THANKS table makes the insert fail, so an error toast shows and the page
        // stays open.
        new ThanksDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE THANKS");
        add_thanks_page add = Robolectric.buildActivity(add_thanks_page.class,
                new Intent(RuntimeEnvironment.getApplication(), add_thanks_page.class)).setup().get();
        fill(add);
        assertEquals("خطایی رخ داد", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editPageLoadsTheStoredEntryAndSavesItBack() {
        ThanksDatabase db = new ThanksDatabase(RuntimeEnvironment.getApplication());
        // insertThank returns the new row id. That id is passed as a string "id" extra, which
        // opens the add page in edit mode.
        ThanksItem item = new ThanksItem();
        item.title = "Mum";
        item.description = "3";
        item.category = "For everything";
        item.notes = "1401/2/9";
        item.imagePaths = "";
        long id = db.insertThank(item);
        add_thanks_page edit = Robolectric.buildActivity(add_thanks_page.class,
                new Intent(RuntimeEnvironment.getApplication(), add_thanks_page.class).putExtra("id", "" + id)).setup().get();
        // The page puts the stored category into the description field and takes the year picker's
        // 1401 from the notes value "1401/2/9".
        assertEquals("For everything", ((EditText) edit.findViewById(R.id.edt_desc_target)).getText().toString());
        assertEquals(1401, ((NumberPicker) edit.findViewById(R.id.year_picker)).getValue());
        ((EditText) edit.findViewById(R.id.edt_title_target)).setText("Mother");
        // Only the title changes. Description, category and notes must read back exactly as
        // stored, so the save writes back the loaded fields unchanged.
        edit.findViewById(R.id.insert_target).performClick();

        ThanksItem saved = db.getThank("" + id);
        assertEquals("Mother", saved.title);
        assertEquals("3", saved.description);
        assertEquals("For everything", saved.category);
        assertEquals("1401/2/9", saved.notes);
    }
}
