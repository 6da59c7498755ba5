/*
 * Robolectric tests of the TV screens against a fresh LocalServer whose catalogue holds four
 * items: MainActivity's tabs, search and bookmarks, the viewTv item screen, and the help link.
 * MainActivity.tvItems is a static list shared by both screens. Tests read it directly, viewTv
 * changes its bookmark flags, and tearDown clears it so that the next test's open() counts only
 * its own load. Bookmarks are also checked through the tv_bookmark_list preference string.
 */
package com.norsavan.book.tv;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.webShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // If the static list still held items, open() could return before the next test's own load
        // had finished.
        MainActivity.tvItems.clear();
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Blocks until the first load has filled the shared list with all four items.
        waitFor(() -> MainActivity.tvItems.size() == 4);
        return activity;
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < MainActivity.tvItems.size(); i++) titles.add(MainActivity.tvItems.get(i).title);
        return titles;
    }

    private static View card(MainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.postslist_recycler_view);
        // A fresh card from the adapter reflects the current tvItems without a layout pass.
        return list.getAdapter().getView(i, null, list);
    }

    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsListTheirTypeAndSearchFiltersByTitle() {
        MainActivity activity = open();
        // This order fixes the indexes the other tests use. List index 1 holds server row 3, and
        // index 3 holds row 1, as their comments show. The first load also stores the count, 4, as
        // tv_last_view.
        assertEquals(List.of("سخنرانی نمونه", "نماهنگ نمونه", "پادکست تصویری نمونه", "فیلم نمونه"), titles());
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.new_post).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 3).findViewById(R.id.new_post).getVisibility());
        assertEquals(4, G.preferences.getInt("tv_last_view", 0));

        activity.findViewById(R.id.linear_short).performClick();     // films, type 1
        // Each tab reloads asynchronously, hence waitFor. cateroty_title shows the category label
        // for type 1.
        waitFor(() -> titles().equals(List.of("فیلم نمونه")));
        assertEquals("فیلم سینمایی", ((TextView) card(activity, 0).findViewById(R.id.cateroty_title)).getText().toString());

        activity.findViewById(R.id.linear_middle).performClick();    // podcasts, type 2
        waitFor(() -> titles().equals(List.of("پادکست تصویری نمونه")));

        // Returning to all first puts all four items back, so the search has them to filter from.
        activity.findViewById(R.id.linear_sport).performClick();     // all
        waitFor(() -> titles().size() == 4);
        activity.findViewById(R.id.img_search).performClick();
        EditText search = activity.findViewById(R.id.search_edit);
        search.setText("سخنرانی");
        // The search runs from the keyboard's search action, sent here with onEditorAction.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles().equals(List.of("سخنرانی نمونه")));
    }

    @Test
    public void aBookmarkedRowIsListedInTheBookmarksTab() {
        MainActivity activity = open();
        card(activity, 1).findViewById(R.id.bookmark_btn).performClick();   // row 3
        // The bookmark list is a "|"-separated string of row ids that begins with 0. Adding row 3
        // gives "0|3", and removing the only bookmark in the next test leaves "0".
        assertEquals("0|3", G.preferences.getString("tv_bookmark_list", ""));

        activity.findViewById(R.id.bookmark_main_btn).performClick();
        waitFor(() -> titles().equals(List.of("نماهنگ نمونه")));
        // The bookmarks tab lists only bookmarked rows, and these keep bookmarked set in tvItems.
        assertTrue(MainActivity.tvItems.get(0).bookmarked);
    }

    @Test
    public void theItemScreenShowsTheRowOpensItsLinkAndTogglesTheBookmark() {
        MainActivity activity = open();
        // Tapping the card image starts viewTv, which is then built from that intent.
        card(activity, 3).findViewById(R.id.smallimage).performClick();      // the film, row 1
        Intent open = next(activity);
        assertEquals(viewTv.class.getName(), open.getComponent().getClassName());

        viewTv item = Robolectric.buildActivity(viewTv.class, open).setup().get();
        assertEquals("فیلم نمونه", ((TextView) item.findViewById(R.id.txt_label)).getText().toString());
        assertEquals("12:00", ((TextView) item.findViewById(R.id.lentime)).getText().toString());
        ImageView icon = item.findViewById(R.id.cateroty_icon);
        // The white film icon matches the item's type 1.
        assertEquals(R.drawable.tv_film_icon_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

        item.findViewById(R.id.btn_link).performClick();
        Intent web = next(item);
        assertEquals(webShow.class.getName(), web.getComponent().getClassName());
        // The link button passes the item's link to webShow under the extra "link".
        assertEquals("https://media.example/tv/1", web.getStringExtra("link"));

        View bookmark = item.findViewById(R.id.bookmark_main_btn);
        // The item screen's toggle updates both the preference and the shared tvItems entry at
        // index 3. The button turns fully opaque while the item is on.
        bookmark.performClick();
        assertEquals("0|1", G.preferences.getString("tv_bookmark_list", ""));
        assertTrue(MainActivity.tvItems.get(3).bookmarked);
        assertEquals(1.0f, bookmark.getAlpha(), 0);
        // A second tap removes row 1 again, leaving only the leading 0.
        bookmark.performClick();
        assertEquals("0", G.preferences.getString("tv_bookmark_list", ""));
        assertFalse(MainActivity.tvItems.get(3).bookmarked);
    }

    @Test
    public void theWorkListButtonOpensTheHelpPage() {
        MainActivity activity = open();
        activity.findViewById(R.id.ic_work_list2).performClick();
        Intent help = next(activity);
        assertEquals(webShow.class.getName(), help.getComponent().getClassName());
        assertEquals("https://tv-portal.example/movafaghiat/aparat/video-261/tv.html", help.getStringExtra("link"));
    }
}
