/*
 * Drives the home page search end to end under Robolectric against a local server started fresh
 * for each test. Typing a key on the home fragment and clicking search must start SearchAll, whose
 * list fills asynchronously. Tapping a row there must start ShowMediaTag with the tapped position
 * and the whole result list. Every test depends on the server lifecycle in setUp and tearDown, so
 * the order is start, run, stop.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.LocalServer;

/** The home page's search: SearchAll lists what Get_media.php finds for the key. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the activities fetch their lists from it as soon as
        // they are set up.
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next one gets a fresh server.
        MediaTesting.stopServer(server);
    }

    @Test
    public void searchFindsTheItemsOfTheKeyAndOpensOne() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = MediaTesting.page(hub, MediaCollectionFragment.class).getView();
        ((EditText) home.findViewById(R.id.search_edit)).setText("کوه");
        home.findViewById(R.id.search_searchtext_btn).performClick();
        // The click only records the start in the shadow and launches nothing, so the test builds
        // SearchAll from this intent itself.
        Intent search = shadowOf(hub).getNextStartedActivity();
        assertEquals(SearchAll.class.getName(), search.getComponent().getClassName());

        SearchAll screen = Robolectric.buildActivity(SearchAll.class, search).setup().get();
        // The list fills from a background load, so the assertions wait until at least one item
        // has arrived.
        TestSupport.waitFor(() -> screen.mediaList.size() > 0);
        // Rows 4 and 1 carry the tag (and the category titled) "کوه", newest first.
        assertEquals("4", screen.mediaList.get(0).rowId);
        assertEquals("1", screen.mediaList.get(1).rowId);
        assertEquals(2, screen.mediaList.size());

        // Taps position 1, the second row, which the assertions below expect to be row id 1.
        MediaTesting.tapRow((RecyclerView) screen.findViewById(R.id.recycle), 1);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowMediaTag.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives both the tapped index and the full list, so item 1 of the passed
        // list must be the tapped row.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("1", ((List<MediaItem>) viewer.getSerializableExtra("allItem")).get(1).rowId);
    }
}
