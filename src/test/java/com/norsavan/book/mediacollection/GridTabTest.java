/*
 * Tests paging in the hub's images tab against a local server whose data comes from a temporary
 * data.json. setUp writes fourteen image items and one ad item, points the localserver.home
 * property at the folder and starts the server through MediaTesting. tearDown stops it, clears the
 * property and deletes the file and then the folder. The test scrolls the grid to its end to fetch
 * each next page, then checks that the static MediaListFragment3.mediaItems holds fifteen distinct
 * rows.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.mediacollection.list.MediaListFragment3;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import server.LocalServer;

/** The images tab of the hub: pages of Get_media.php on scroll, ad rows and image rows. */
@RunWith(RobolectricTestRunner.class)
public class GridTabTest {
    private LocalServer server;
    private Path home;

    /** Fourteen images and one ad (action 1, the radio): three pages of six. */
    @Before
    public void setUp() throws Exception {
        StringBuilder media = new StringBuilder();
        for (int id = 1; id <= 14; id++) {
            // Each image has its rowid, type "0", the single category 5 and its own tag; the
            // trailing comma joins it to the ad appended after the loop.
            media.append("{\"rowid\":").append(id).append(",\"typemedia\":\"0\",\"media\":\"i").append(id)
                    .append(".png\",\"covervideo\":\"\",\"category\":5,\"categories\":[5],\"tag\":\"t").append(id)
                    .append("\",\"lentime\":\"\"},");
        }
        media.append("{\"rowid\":15,\"ad\":true,\"typemedia\":\"1\",\"media\":\"ad/ad1.png\",\"covervideo\":\"\",")
                .append("\"category\":0,\"categories\":[],\"tag\":\"\",\"lentime\":\"3\"}");
        home = Files.createTempDirectory("mediahome");
        Files.writeString(home.resolve("data.json"), "{\"app\":{\"version\":\"6.5.0\"},\"categories\":[],\"media\":["
                + media + "],\"files\":[]}", StandardCharsets.UTF_8);
        // Cleared again in tearDown, so this data does not reach later tests.
        System.setProperty("localserver.home", home.toString());
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() throws Exception {
        MediaTesting.stopServer(server);
        System.clearProperty("localserver.home");
        Files.delete(home.resolve("data.json"));
        // Files.delete needs an empty folder, so data.json is removed first.
        Files.delete(home);
    }

    @Test
    public void scrollingLoadsTheNextPagesWithoutRepeats() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        hub.findViewById(R.id.tab_btn_1).performClick();
        View tab = MediaTesting.page(hub, MediaListFragment3.class).getView();
        RecyclerView grid = MediaTesting.list(tab, R.id.recycle);
        // Loading is asynchronous; the first page holds six items.
        TestSupport.waitFor(() -> MediaListFragment3.mediaItems.size() == 6);

        // Each full scroll fetches one more page: 6 + 6 = 12, then 12 + 3 = 15 for the last,
        // shorter page.
        for (int expected : new int[]{12, 15}) {
            // Laying out first gives the grid a size, so scrollBy can reach its last row.
            MediaTesting.layout(grid);
            grid.scrollBy(0, 100000);
            TestSupport.waitFor(() -> MediaListFragment3.mediaItems.size() == expected);
        }
        Set<String> ids = new HashSet<>();
        for (MediaItem item : MediaListFragment3.mediaItems) ids.add(item.rowId);
        // Fifteen distinct rowIds show that no page was added twice.
        assertEquals(15, ids.size());

        // The ad (newest, first row) runs its action code; an image opens the image viewer.
        MediaTesting.tapRow(grid, 0);
        assertEquals(RadioMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        MediaTesting.tapRow(grid, 2);
        Intent viewer = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShowMedia5.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the tapped row's position unchanged.
        assertEquals(2, viewer.getIntExtra("position", -1));
    }
}
