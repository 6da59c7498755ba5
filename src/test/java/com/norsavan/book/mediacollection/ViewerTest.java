/*
 * Covers the image viewer ShowMedia5 opened from the images tab. It tests bookmarking an image and
 * then finding it in the bookmarks tab, and swiping at the first image. It also tests downloading,
 * which both saves the file in shared Downloads and raises the server's download count. openImage
 * is the common entry: it builds MainActivity, waits for MediaListFragment3's static list to hold
 * four items, taps a grid row and builds the viewer from the intent the hub recorded. The
 * fragments' static lists are the shared state the assertions read.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.list.MediaListFragment2;
import com.norsavan.book.mediacollection.list.MediaListFragment3;
import com.norsavan.book.testing.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.LocalServer;

/** The image viewer of the images tab: bookmark (listed by the bookmarks tab) and download. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() {
        MediaTesting.stopServer(server);
    }

    /** The image viewer of the images tab's row at this position (row 0 is the ad). */
    private ShowMedia5 openImage(int position) {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Four items with the ad at index 0; tapping before the load completes would find no row.
        TestSupport.waitFor(() -> MediaListFragment3.mediaItems.size() == 4);
        RecyclerView grid = MediaTesting.list(MediaTesting.page(hub, MediaListFragment3.class).getView(), R.id.recycle);
        MediaTesting.tapRow(grid, position);
        // The tap only records the start intent, so the viewer is built from it here.
        return Robolectric.buildActivity(ShowMedia5.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aBookmarkedImageIsListedByTheBookmarksTab() {
        ShowMedia5 viewer = openImage(1);
        assertEquals("7", MediaListFragment3.mediaItems.get(1).rowId);
        // An image hides the mute button, and its icon with it.
        assertFalse(viewer.findViewById(R.id.mute_img).isShown());
        viewer.findViewById(R.id.bookmark_media_btn).performClick();
        // Bookmarks are stored as a pipe-separated string headed by 0, so adding row 7 gives 0|7.
        assertEquals("0|7", G.preferences.getString("media_bookmark", null));
        // Full opacity on the bookmark icon marks the bookmarked state.
        assertEquals(1f, viewer.findViewById(R.id.bookmark_img).getAlpha(), 0f);

        // A fresh hub reloads its tabs, so the bookmarks tab's static list picks up the new
        // bookmark.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TestSupport.waitFor(() -> MediaListFragment2.mediaItems.size() == 1);
        assertEquals("7", MediaListFragment2.mediaItems.get(0).rowId);
        assertTrue(MediaListFragment2.mediaItems.get(0).bookmarked);

        // A second tap takes it off again.
        TestSupport.waitFor(() -> MediaListFragment3.mediaItems.size() == 4);
        // The new hub also refills the images tab's static list, which is awaited before toggling;
        // the second tap removes 7 and leaves only the leading 0.
        viewer.findViewById(R.id.bookmark_media_btn).performClick();
        assertEquals("0", G.preferences.getString("media_bookmark", null));
    }

    @Test
    public void swipingBackOntoTheAdFirstInTheListStaysOnTheFirstImage() {
        ShowMedia5 viewer = openImage(1);
        // The picture has the screen, under the option rows, and loads.
        ImageView cover = viewer.findViewById(R.id.cover);
        // Waits until the picture has loaded and the cover holds a bitmap before swiping.
        TestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        // A swipe with false moves back onto the ad at row 0; the viewer neither starts another
        // screen nor finishes.
        MediaTesting.swipe(viewer.findViewById(R.id.swipe), false);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
        MediaTesting.swipe(viewer.findViewById(R.id.swipe), true);
        // Swiping the other way opens the next row, position 2.
        assertEquals(2, shadowOf(viewer).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void downloadSavesTheImageAndCountsItOnTheServer() throws Exception {
        MediaTesting.allowStorage();
        ShowMedia5 viewer = openImage(3);
        // The item's media field is both the saved file name and the server key.
        String name = MediaListFragment3.mediaItems.get(3).media;
        viewer.findViewById(R.id.download_media).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ghab/media/" + name);
        TestSupport.waitFor(() -> saved.length() > 0);
        // The app's Get_media_download.php call came first: this one is the second.
        try (InputStream in = new URL(server.url() + "application/Get_media_download.php?key=" + name).openStream()) {
            assertEquals(2, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("count"));
        }
    }
}
