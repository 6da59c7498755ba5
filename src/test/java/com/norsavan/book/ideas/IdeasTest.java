/*
 * A Robolectric test that follows an idea from the add form, through its tab in the list, to its
 * detail screen. The tab helper clicks a tab and drains the looper so the shared RecyclerView
 * shows that tab's rows. Rows.next checks each started screen and builds it from its intent.
 */
package com.norsavan.book.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.dolist.Rows;
import com.norsavan.book.ideas.activity.MainActivity;
import com.norsavan.book.ideas.activity.add_ideas_page;
import com.norsavan.book.ideas.activity.viewideas;
import com.norsavan.book.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    private static RecyclerView tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.recycle);
    }

    @Test
    public void ideaIsAddedShownInItsTabAndOpened() {
        // Called before the list is built.
        TestSupport.payMotivation();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add_target).performClick();
        add_ideas_page add = Rows.next(main, add_ideas_page.class);
        ((EditText) add.findViewById(R.id.edt_title_target)).setText("Garden app");
        ((EditText) add.findViewById(R.id.edt_desc_target)).setText("Pots that water themselves");
        add.findViewById(R.id.tab2).performClick(); // spiritual, type 1
        ((SeekBar) add.findViewById(R.id.seekBar)).setProgress(40);
        add.findViewById(R.id.insert_target).performClick();
        // The form finishes only after a successful insert, which this asserts.
        assertTrue(add.isFinishing());
        // Resuming the list after the form finishes is what lets it show the new idea.
        controller.pause().resume();

        assertEquals(1, tab(main, R.id.linear_archive).getAdapter().getItemCount()); // "other": header only
        // Position 1, because position 0 of each tab is its header row.
        View card = Rows.row(tab(main, R.id.linear_middle), 1);
        assertEquals("Garden app", ((TextView) card.findViewById(R.id.target_txt)).getText().toString());
        // The seek bar's 40 is shown as the percent text.
        assertEquals("40 درصد", ((TextView) card.findViewById(R.id.target_percent)).getText().toString());

        // The card's click opens viewideas, whose title and description must match what was typed.
        card.findViewById(R.id.card_row).performClick();
        viewideas view = Rows.next(main, viewideas.class);
        assertEquals("Garden app", ((TextView) view.findViewById(R.id.txt_label)).getText().toString());
        assertEquals("Pots that water themselves", ((TextView) view.findViewById(R.id.text_target)).getText().toString());
    }
}
