/*
 * Drives RadioMainActivity against a local server that serves six radio rows. It covers listing
 * and filtering by tab and search key, downloading a row's file into shared Downloads, playing it
 * through G.mediaPlayer and walking the play list. It also covers the notification posted when the
 * screen pauses mid-play, bookmarks and the help page. setUp makes every media source a one-minute
 * track and points shared storage at a temporary folder, clearing FileProvider's cache so the new
 * roots are read. The static RadioMainActivity.radioItems and G.mediaPlayer are reset in tearDown.
 * Preferences hold the play list, the playing file, repeat and bookmarks.
 */
package com.norsavan.book.radio;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RadioMainActivityTest {
    private LocalServer server;
    /**
     * Kept so a test can drive the lifecycle, as the notification test does with pause.
     */
    private ActivityController<RadioMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Any downloaded file plays as a one-minute track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Shared storage as on a phone: Download/ sits in the storage root (FileProvider's
        // external-path). FileProvider keeps the roots it read at start for the whole process.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        // Both the storage root and the public directory point at the same folder, so Download/
        // resolves inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Clearing FileProvider's static cache forces it to read the new roots; otherwise roots
        // from an earlier test would remain.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset so each test starts with no player, which the download test asserts before it
        // plays anything.
        G.mediaPlayer = null;
        // The static row list outlives the activity; clearing it keeps waitForRows from seeing an
        // earlier test's rows.
        RadioMainActivity.radioItems.clear();
    }

    private RadioMainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Full setup through resume, which starts the row load.
        controller = Robolectric.buildActivity(RadioMainActivity.class, new Intent(app, RadioMainActivity.class)).setup();
        return controller.get();
    }

    /** A device with shared storage whose user gave the app all-files access. */
    private static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the storage folder as an external dir and grants MANAGE_EXTERNAL_STORAGE,
        // which the download tests call first.
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < RadioMainActivity.radioItems.size(); i++) titles.add(RadioMainActivity.radioItems.get(i).title);
        return titles;
    }

    /** The card the list's adapter builds for row i. */
    private static View card(RadioMainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.postslist_recycler_view);
        // Asks the adapter for a fresh view of row i with no recycled view, so the card reflects
        // current item state without laying out the ListView; each call builds a new card.
        return list.getAdapter().getView(i, null, list);
    }

    private static void waitForRows(int n) {
        // Rows load in the background, so this blocks until the static list holds exactly n.
        waitFor(() -> RadioMainActivity.radioItems.size() == n);
    }

    @Test
    public void homeListsEveryRowAndTabsAndSearchFilterByTypeAndKey() {
        // A last-viewed count of 5 against six rows makes only the newest row new: the first card
        // shows the marker, the second does not, and opening the list stores 6.
        G.preferences.edit().putInt("radio_last_view", 5).commit();
        RadioMainActivity activity = open();
        waitForRows(6);
        View first = card(activity, 0);
        assertEquals("پادکست دوم", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("1.9 مگابایت", ((TextView) first.findViewById(R.id.filesize)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.new_post).getVisibility());
        assertEquals(View.GONE, card(activity, 1).findViewById(R.id.new_post).getVisibility());
        assertEquals(6, G.preferences.getInt("radio_last_view", 0));

        activity.findViewById(R.id.linear_short).performClick();   // podcasts, type 1
        waitFor(() -> titles().equals(List.of("پادکست دوم", "پادکست نمونه")));

        EditText search = activity.findViewById(R.id.search_edit);
        // The search box starts hidden and the search icon reveals it.
        assertEquals(View.GONE, search.getVisibility());
        activity.findViewById(R.id.img_search).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("نمونه");
        // The search runs on the IME search action, not on text changes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles().equals(List.of("پادکست نمونه")));

        // Switching tab keeps the typed key, so the music tab lists only music matching it.
        activity.findViewById(R.id.linear_archive).performClick();  // music, type 4, same key
        waitFor(() -> titles().equals(List.of("موسیقی نمونه")));

        search.setText("ناموجود");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A key with no match shows alarm_box and leaves the list empty.
        waitFor(() -> activity.findViewById(R.id.alarm_box).getVisibility() == View.VISIBLE);
        assertTrue(RadioMainActivity.radioItems.isEmpty());
    }

    @Test
    public void aCardDownloadsItsFileThenPlaysItAndSharesIt() {
        grantAllFilesAccess();
        RadioMainActivity activity = open();
        waitForRows(6);
        // The file row 0 is expected to download to, under Downloads/ghab/radio; it must not exist
        // beforehand.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ghab/radio/r6.mp3");
        assertFalse(file.exists());

        card(activity, 0).findViewById(R.id.download_audio).performClick();
        waitFor(() -> RadioMainActivity.radioItems.get(0).downloaded);
        assertTrue(file.length() > 0);
        // The play list is a pipe-separated string headed by 0, and the download appends r6.mp3;
        // downloading alone creates no player.
        assertEquals("0|r6.mp3", G.preferences.getString("radio_play_list", ""));
        assertEquals(null, G.mediaPlayer);

        // Tapping the card image plays the downloaded file and records it as radio_playing.
        card(activity, 0).findViewById(R.id.smallimage).performClick();
        assertTrue(G.mediaPlayer.isPlaying());
        assertEquals("r6.mp3", G.preferences.getString("radio_playing", ""));
        assertTrue(RadioMainActivity.radioItems.get(0).playing);
        // The one-minute media info set in setUp shows as 01:00.
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.txtDur)).getText().toString());

        activity.findViewById(R.id.play_btn).performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        assertFalse(RadioMainActivity.radioItems.get(0).playing);
        activity.findViewById(R.id.play_btn).performClick();
        assertTrue(G.mediaPlayer.isPlaying());

        // Repeat is stored as 1 and applied to the player as looping.
        activity.findViewById(R.id.radio_repeat).performClick();
        assertEquals("1", G.preferences.getString("radio_repeat", ""));
        assertTrue(G.mediaPlayer.isLooping());

        activity.findViewById(R.id.radio_share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser, and the file goes out as a content URI from
        // the FileProvider, not as a file path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("r6.mp3"));
    }

    @Test
    public void nextAndBackWalkThePlayListOfDownloadedFiles() {
        grantAllFilesAccess();
        RadioMainActivity activity = open();
        waitForRows(6);
        card(activity, 0).findViewById(R.id.download_audio).performClick();
        waitFor(() -> RadioMainActivity.radioItems.get(0).downloaded);
        card(activity, 1).findViewById(R.id.download_audio).performClick();
        waitFor(() -> RadioMainActivity.radioItems.get(1).downloaded);
        // Downloads append in order, so the list is r6 then r5.
        assertEquals("0|r6.mp3|r5.mp3", G.preferences.getString("radio_play_list", ""));

        card(activity, 0).findViewById(R.id.smallimage).performClick();
        // Next moves from r6 to r5, the following entry in the play list.
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals("r5.mp3", G.preferences.getString("radio_playing", ""));
        activity.findViewById(R.id.next_btn).performClick();          // wraps to the first
        assertEquals("r6.mp3", G.preferences.getString("radio_playing", ""));
        activity.findViewById(R.id.back_btn).performClick();          // wraps to the last
        assertEquals("r5.mp3", G.preferences.getString("radio_playing", ""));
        assertTrue(G.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingWhilePlayingPostsTheNotificationWhoseButtonsDriveThePlayer() throws Exception {
        grantAllFilesAccess();
        RadioMainActivity activity = open();
        waitForRows(6);
        card(activity, 0).findViewById(R.id.download_audio).performClick();
        waitFor(() -> RadioMainActivity.radioItems.get(0).downloaded);
        card(activity, 0).findViewById(R.id.smallimage).performClick();
        assertTrue(G.mediaPlayer.isPlaying());

        // Pausing the activity while playing posts notification 1 on channel my_channel_03.
        controller.pause();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertEquals("my_channel_03", notification.getChannelId());
        // The channel sound is an android.resource URI built from the package name and a raw
        // resource id.
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/2131820563"),
                manager.getNotificationChannel("my_channel_03").getSound());

        // The notification's own buttons, as the system shade shows them.
        View shade = notification.contentView.apply(activity, null);
        // contentView is a RemoteViews; applying it inflates real views whose clicks fire the
        // pending intents, and the waits allow for that delivery.
        shade.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> !G.mediaPlayer.isPlaying());
        shade.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> G.mediaPlayer.isPlaying());
        // From 20000 ms, rewind back lands at 5000 ms, a step of 15000 ms.
        G.mediaPlayer.seekTo(20000);
        shade.findViewById(R.id.btnRewindBack).performClick();
        waitFor(() -> G.mediaPlayer.getCurrentPosition() == 5000);

        notification.deleteIntent.send();   // swiped away
        // Dismissing the notification releases the player and leaves G.mediaPlayer null.
        waitFor(() -> G.mediaPlayer == null);
    }

    @Test
    public void aBookmarkedRowIsListedInTheBookmarksTab() {
        RadioMainActivity activity = open();
        waitForRows(6);
        card(activity, 2).findViewById(R.id.bookmark_btn).performClick();   // row 4
        // Bookmarks use the same 0-headed pipe format, here with row id 4.
        assertEquals("0|4", G.preferences.getString("radio_bookmark_list", ""));
        assertTrue(RadioMainActivity.radioItems.get(2).bookmarked);

        // The bookmarks tab lists only bookmarked rows, each flagged bookmarked.
        activity.findViewById(R.id.bookmark_main_btn).performClick();
        waitFor(() -> titles().equals(List.of("موسیقی نمونه")));
        assertTrue(RadioMainActivity.radioItems.get(0).bookmarked);

        card(activity, 0).findViewById(R.id.bookmark_btn).performClick();
        // Unbookmarking from the bookmarks tab removes the id, leaving only 0.
        assertEquals("0", G.preferences.getString("radio_bookmark_list", ""));
    }

    @Test
    public void theWorkListButtonOpensTheHelpPage() {
        RadioMainActivity activity = open();
        activity.findViewById(R.id.ic_work_list2).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(webShow.class.getName(), help.getComponent().getClassName());
        // The help page opens in webShow, with its address passed in the link extra.
        assertEquals("https://media.example/movafaghiat/aparat/video-260/radio.html", help.getStringExtra("link"));
    }
}
