/*
 * Exercises sound playback in three places: inline play and stop on the sounds tab of
 * MainActivity, the ShowSound player opened from that tab or from TagSound, and the ShowSoundTag
 * player opened from the home page's sound list. Each test launches activities under Robolectric
 * against a local server started for that test. It waits for asynchronous list loads through
 * TestSupport.waitFor and lays out the RecyclerView so row views exist. It then clicks and checks
 * shared static state: SoundFragment.mediaItems, G.mediaPlayer, G.playingMediaId and the bookmark
 * preference.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment;
import com.norsavan.book.mediacollection.list.SoundFragment;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

/** The sounds tab (inline play and stop) and the sound player it and TagSound open. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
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
    public void aSoundRowPlaysAndASecondTapStopsIt() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Tab button 6 switches the hub to the sounds page; the wait below reads
        // SoundFragment.mediaItems, a static list the fragment fills.
        hub.findViewById(R.id.tab_btn_6).performClick();
        TestSupport.waitFor(() -> SoundFragment.mediaItems.size() == 2);
        RecyclerView list = MediaTesting.list(MediaTesting.page(hub, SoundFragment.class).getView(), R.id.recycle);
        // Rows have no views until the list is laid out, and findViewByPosition would return null
        // without it.
        MediaTesting.layout(list);
        // Position 1 is the sound the assertions below expect to have id 5.
        View play = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.action_sound);

        play.performClick();
        assertTrue(G.mediaPlayer.isPlaying());
        assertEquals("5", G.playingMediaId);
        assertTrue(SoundFragment.mediaItems.get(1).playing);

        // A second click on the same button toggles: the shared player stops and the item's
        // playing flag clears.
        play.performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        assertFalse(SoundFragment.mediaItems.get(1).playing);

        // The sub-tab of category 1 (mobile) lists only the sounds of that category.
        MediaTesting.page(hub, SoundFragment.class).getView().findViewById(R.id.tab_btn_1).performClick();
        // The sub-tab reloads the same static list, so the wait is on its size dropping to one.
        TestSupport.waitFor(() -> SoundFragment.mediaItems.size() == 1);
        assertEquals("5", SoundFragment.mediaItems.get(0).rowId);
        // Laid out again because the reload replaced the rows the earlier layout created.
        MediaTesting.layout(list);

        // The row itself opens the player, which starts at once and pauses on a tap.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_row).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShowSound.class.getName(), open.getComponent().getClassName());
        // ShowSound has its own mediaPlayer field, separate from G.mediaPlayer that the inline
        // buttons drive.
        ShowSound player = Robolectric.buildActivity(ShowSound.class, open).setup().get();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(90, ((android.widget.SeekBar) player.findViewById(R.id.seekBar)).getMax());
        player.findViewById(R.id.cover).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void theSoundPlayerShowsTheRowOfTheListItCameFrom() {
        // TagSound (a tag tapped in a player) lists sound 5 alone; the sounds tab is not open.
        TagSound tagList = Robolectric.buildActivity(TagSound.class, new Intent()
                .putExtra("category", "0").putExtra("typemedia", "2")
                .putExtra("categorytitle", "").putExtra("tag", "آرامش")).setup().get();
        // The extras select category 0, media type 2 and one tag; the wait holds until exactly one
        // item has loaded.
        TestSupport.waitFor(() -> tagList.items.size() == 1);
        RecyclerView list = tagList.findViewById(R.id.recycle);
        MediaTesting.layout(list);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_row).performClick();

        // The controller is kept, not just the activity, so the lifecycle can be driven through
        // pause and resume below.
        ActivityController<ShowSound> screen = Robolectric.buildActivity(ShowSound.class, shadowOf(tagList).getNextStartedActivity()).setup();
        ShowSound player = screen.get();
        // The player's tags come from the row it was opened from, in the order that sound carries
        // them.
        assertEquals("باران", player.tags.get(0).text);
        assertEquals("آرامش", player.tags.get(1).text);
        assertTrue(player.mediaPlayer.isPlaying());

        // Left and come back to, a tap on the cover plays on.
        screen.pause().resume();
        // After the pause and resume, a cover tap is expected to leave the player playing, unlike
        // the tap in the first test that pauses a running track.
        player.findViewById(R.id.cover).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void theHomeSoundPlayerPlaysItsRowAndBookmarksIt() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View home = MediaTesting.page(hub, MediaCollectionFragment.class).getView();
        // home_base becoming visible marks the end of the home page's load; before it the sound
        // list may have no rows.
        TestSupport.waitFor(() -> home.findViewById(R.id.home_base).getVisibility() == View.VISIBLE);
        RecyclerView sounds = MediaTesting.list(home, R.id.recycle_sound);
        MediaTesting.layout(sounds);
        sounds.getLayoutManager().findViewByPosition(1).findViewById(R.id.card_row).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShowSoundTag.class.getName(), open.getComponent().getClassName());

        ShowSoundTag player = Robolectric.buildActivity(ShowSoundTag.class, open).setup().get();
        // ShowSoundTag receives the home list, so index 1 is the tapped row, sound 5, and playback
        // runs on the shared G.mediaPlayer.
        assertEquals("5", player.mediaItems.get(1).rowId);
        assertTrue(G.mediaPlayer.isPlaying());
        player.findViewById(R.id.cover).performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        player.findViewById(R.id.bookmark_media_btn).performClick();
        // The bookmark preference is a pipe-separated list headed by 0, and bookmarking sound 5
        // appends it, giving 0|5.
        assertEquals("0|5", G.preferences.getString("media_bookmark", null));
    }
}
