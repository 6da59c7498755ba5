/*
 * Tests the path from the categories tab to one category's list and on into its viewer, against
 * the local server MediaTesting starts before and stops after each test. Each screen is built from
 * the intent its predecessor started, so the extras passed between screens are what gets checked.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.mediacollection.list.CategoryFragment;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.LocalServer;

/** The categories tab, the list of one category (TagCategory) and the viewer it opens. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() {
        MediaTesting.stopServer(server);
    }

    @Test
    public void aCategoryListsItsItemsAndTheViewerSwipesThroughThem() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        hub.findViewById(R.id.tab_btn_3).performClick();
        RecyclerView categories = MediaTesting.list(MediaTesting.page(hub, CategoryFragment.class).getView(), R.id.recycle_category);
        // The category list fills after an asynchronous request; the server's data gives three
        // categories.
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        MediaTesting.tapRow(categories, 0);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(TagCategory.class.getName(), open.getComponent().getClassName());

        TagCategory list = Robolectric.buildActivity(TagCategory.class, open).setup().get();
        // TagCategory fills mediaList asynchronously, so the test polls until both items of the
        // category are there.
        TestSupport.waitFor(() -> list.mediaList.size() == 2);
        assertEquals("کوه", list.mediaList.get(0).categoryTitle);
        MediaTesting.tapRow((RecyclerView) list.findViewById(R.id.recycle), 0);
        Intent first = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowMediaTag.class.getName(), first.getComponent().getClassName());

        ShowMediaTag viewer = Robolectric.buildActivity(ShowMediaTag.class, first).setup().get();
        // A right-to-left swipe asks for the next item: the viewer starts itself again with
        // position 1 and the same allItem list, then finishes.
        MediaTesting.swipe(viewer.findViewById(R.id.swipe), true);
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("position", -1));
        // The unchecked cast relies on allItem being a List of MediaItem; item 1 of it has rowId
        // "1".
        assertEquals("1", ((List<MediaItem>) next.getSerializableExtra("allItem")).get(1).rowId);
        assertTrue(viewer.isFinishing());
    }
}
