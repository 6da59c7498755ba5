/*
 * Tests the bank directory screen: a ViewPager of three list fragments that a single search box
 * filters together. tab finds a fragment by class among those the fragment manager holds. The test
 * compares list counts before and after a search, switches tabs and opens the one remaining bank's
 * page in webShow. It then checks that back clears the search.
 */
package com.norsavan.book.accounting.bank;

import static com.norsavan.book.accounting.Screens.count;
import static com.norsavan.book.accounting.Screens.idle;
import static com.norsavan.book.accounting.Screens.rows;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.bank.tabs.BankAllFragment;
import com.norsavan.book.accounting.bank.tabs.BankOneFragment;
import com.norsavan.book.accounting.bank.tabs.BankZeroFragment;
import com.norsavan.book.webShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankDirectoryTest {

    /**
     * ViewPager fragments are reached through the fragment manager. If none of the given class is
     * attached, an AssertionError naming the class is thrown.
     */
    static Fragment tab(MainActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void searchNarrowsEveryTabAndABankOpensItsPage() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The pager opens on page 2.
        assertEquals(2, pager.getCurrentItem());
        // The all tab's 35 equals 13 + 22, the counts of the other two tabs before any search.
        assertEquals(35, count(tab(screen, BankAllFragment.class).getView().findViewById(R.id.recycle)));
        assertEquals(13, count(tab(screen, BankOneFragment.class).getView().findViewById(R.id.recycle)));
        assertEquals(22, count(tab(screen, BankZeroFragment.class).getView().findViewById(R.id.recycle)));

        screen.findViewById(R.id.img_search).performClick();
        ((EditText) screen.findViewById(R.id.search_edit)).setText("ملت");
        // The text is set directly, and idling lets the filter update reach all three adapters.
        idle();
        assertEquals(1, count(tab(screen, BankAllFragment.class).getView().findViewById(R.id.recycle)));
        assertEquals(0, count(tab(screen, BankZeroFragment.class).getView().findViewById(R.id.recycle)));

        assertEquals("دولتی", text(screen, R.id.tab_btn2_txt));
        // Tab button 2 moves the pager to page 0, not page 2.
        screen.findViewById(R.id.tab_btn_2).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        android.view.View list = tab(screen, BankOneFragment.class).getView().findViewById(R.id.recycle);
        assertEquals(1, count(list));
        android.view.View card = rows(list).get(0);
        assertEquals("ملت", text(card, R.id.banktitle));
        card.findViewById(R.id.card_row).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(webShow.class.getName(), page.getComponent().getClassName());
        // The link is G.siteUrl plus the bank's path and the query "isapp=1".
        assertEquals(G.siteUrl + "hesabdari/bank/mellat?isapp=1", page.getStringExtra("link"));

        // Back while searching clears the filter, so the all tab returns to its full 35 rows.
        screen.onBackPressed();
        idle();
        assertEquals(35, count(tab(screen, BankAllFragment.class).getView().findViewById(R.id.recycle)));
    }
}
