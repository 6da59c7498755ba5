/*
 * Exercises audio playback, from the track list to the player and its notification, against the
 * local server. chooseTrack clicks a row in AudioActivity and returns the intent it starts, which
 * the tests pass to ActivityPlayAudio; G.mediaPlayer, shared statically with the app, is then
 * inspected directly.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Every media source reports a 120000 ms duration and zero preparation delay, so playback
        // can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The player lives in static fields, so they are cleared to keep one test's player out of
        // the next.
        G.mediaPlayer = null;
        G.currentAudio = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent chooseTrack(int position) {
        AudioActivity list = Robolectric.buildActivity(AudioActivity.class).setup().get();
        // Uses BookReaderTest.row so the list is laid out and the holder at that position exists.
        BookReaderTest.row(list.findViewById(R.id.audioList), position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void trackDownloadsFromTheServerThenPlaysPausesAndSeeks() {
        Intent intent = chooseTrack(2);
        // Row 2 maps to audio name "1", which names both the downloaded file 1.mp3 and the
        // preference key for its position.
        assertEquals("1", intent.getStringExtra("AUDIO_NAME"));
        ActivityPlayAudio player = Robolectric.buildActivity(ActivityPlayAudio.class, intent).setup().get();
        TestSupport.waitFor(() -> G.mediaPlayer != null && G.mediaPlayer.isPlaying());
        assertTrue(new File(player.getFilesDir(), "1.mp3").length() > 0);

        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(G.mediaPlayer.isPlaying());
        int paused = G.mediaPlayer.getCurrentPosition();
        // btnRewind moves 15000 ms ahead; idling a second lets the posted seek land before the
        // position is read.
        player.findViewById(R.id.btnRewind).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(paused + 15000, G.mediaPlayer.getCurrentPosition());
        player.findViewById(R.id.btnBackRewind).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(paused, G.mediaPlayer.getCurrentPosition());
        // The paused position is stored under the audio name "1".
        assertEquals(paused, G.preferences.getInt("1", -1));

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(G.mediaPlayer.isPlaying());
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndKeepsNoFile() {
        // This download is expected to fail: the dialog closes, no partial file stays and no
        // player is created.
        Intent intent = new Intent(G.appContext, ActivityPlayAudio.class).putExtra("AUDIO_NAME", "missing");
        ActivityPlayAudio player = Robolectric.buildActivity(ActivityPlayAudio.class, intent).setup().get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertFalse(new File(player.getFilesDir(), "missing.mp3").exists());
        assertEquals(null, G.mediaPlayer);
    }

    @Test
    public void leavingThePlayerPostsTheNotificationWhosePlayButtonTogglesPlayback() {
        ActivityController<ActivityPlayAudio> controller = Robolectric.buildActivity(ActivityPlayAudio.class, chooseTrack(2)).setup();
        TestSupport.waitFor(() -> G.mediaPlayer != null && G.mediaPlayer.isPlaying());
        // Pausing the activity is what posts notification 1.
        controller.pause();
        NotificationManager notifications = (NotificationManager) G.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // A broadcast with DO=play toggles playback: the first pauses and saves the position, the
        // second resumes.
        G.appContext.sendBroadcast(new Intent(G.appContext, NotificationReturnSlot.class).putExtra("DO", "play"));
        ShadowLooper.idleMainLooper();
        assertFalse(G.mediaPlayer.isPlaying());
        assertEquals(G.mediaPlayer.getCurrentPosition(), G.preferences.getInt("1", -1));

        G.appContext.sendBroadcast(new Intent(G.appContext, NotificationReturnSlot.class).putExtra("DO", "play"));
        ShadowLooper.idleMainLooper();
        assertTrue(G.mediaPlayer.isPlaying());
    }
}
