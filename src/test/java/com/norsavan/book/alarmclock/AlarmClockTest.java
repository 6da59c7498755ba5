/*
 * Robolectric tests cover the alarm clock. Alarms added or edited through AddNewClock are stored
 * in AlarmDatabase and listed by the list screen, and Ticks runs the minute that starts viewalarm
 * and the sound. Before each test, setUp starts a LocalServer for the sound pack download, pays
 * the motivation plan, gives every media source a duration so MediaPlayer can prepare, and moves
 * the clock away from a minute's end. tearDown replaces the static G.player so that no test
 * inherits another test's player.
 */
package com.norsavan.book.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.alarmclock.Activity.AddNewClock;
import com.norsavan.book.alarmclock.Activity.MainActivity;
import com.norsavan.book.alarmclock.Activity.viewalarm;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.reminder.Ticks;
import com.norsavan.book.testing.TestSupport;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.LocalServer;

/** The alarm clock: the list, the form, and the alarm ringing at its minute. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    /**
     * Started for each test and stopped in tearDown.
     */
    private LocalServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The form downloads the sound pack for a paid user: from the local server.
        server = TestSupport.startServer();
        TestSupport.payMotivation();
        // Every media source reports a length of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Ticks.awayFromMinuteEnd();
    }

    @After
    public void tearDown() {
        server.stop();
        // G.player is static, so a new one keeps the next test from seeing this test's player.
        G.player = new MediaPlayer();
    }

    @Test
    public void alarmAddedThroughTheFormIsListedSwitchedOffAndDeleted() {
        // The list's floating button starts AddNewClock, and the form is built from that intent.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        list.get().findViewById(R.id.btn_float).performClick();
        AddNewClock form = Robolectric.buildActivity(AddNewClock.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edt_desc)).setText("Gym");
        ((NumberPicker) form.findViewById(R.id.houre_picker)).setValue(6);
        ((NumberPicker) form.findViewById(R.id.min_picker)).setValue(30);
        // Saving finishes the form, and resuming the list reloads it with the new row.
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(form.isFinishing());

        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.recycle);
        assertEquals(List.of("Gym"), Ticks.rowTexts(rows, R.id.title));
        AlarmRecord saved = new AlarmDatabase(context).getAllAlarms().get(0);
        // The time is stored as hour:minute, here "6:30". With no day picked on the form, all
        // seven days are saved, starting with 7 and each followed by a comma.
        assertEquals("6:30", saved.getTime());
        assertEquals("7,1,2,3,4,5,6,", saved.getDays());
        assertTrue(saved.getState());

        ((SwitchButton) Ticks.row(rows, R.id.switch_button).findViewById(R.id.switch_button)).toggle(false);
        assertFalse(new AlarmDatabase(context).getAllAlarms().get(0).getState());

        // Delete asks for confirmation first, and ok removes the alarm.
        Ticks.row(rows, R.id.delete).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(new AlarmDatabase(context).getAllAlarms().isEmpty());
    }

    @Test
    public void editingAnAlarmKeepsItsSnoozeIntervalAndCount() {
        // The stored alarm has snooze "10" and count "2". Opening it by id, passed as a string
        // extra, and saving it unchanged must keep both values.
        long row = new AlarmDatabase(context).insertAlarm("Nap", "14:0", "7,", "0", "", "", 5f, false, true, "10", "2", "");
        AddNewClock form = Robolectric.buildActivity(AddNewClock.class, new Intent(context, AddNewClock.class).putExtra("id", row + "")).setup().get();
        form.findViewById(R.id.btn_save).performClick();
        AlarmRecord saved = new AlarmDatabase(context).getAllAlarms().get(0);
        assertEquals("10", saved.getSnoozeNum());
        assertEquals("2", saved.getCountNum());
    }

    @Test
    public void anIncreasingVolumeEndsAtTheAlarmsVolume() throws Exception {
        // An empty file with the first sound's name is created in the files dir, where the form's
        // download puts the sound pack.
        new File(context.getFilesDir(), G.soundNames[0] + ".mp3").createNewFile();
        // Music type "1" with that sound's name, volume 7 and the increasing flag set to true.
        long row = new AlarmDatabase(context).insertAlarm("Rise", "6:0", "7,", "1", G.soundNames[0], "", 7f, true, false, "5", "3", "");
        Robolectric.buildActivity(viewalarm.class, new Intent(context, viewalarm.class).putExtra("id_db", row + "")).setup();
        // After twelve seconds of looper time the music stream has reached the alarm's volume of
        // 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundPackIsDownloadedAndTheChosenSoundRingsAtTheAlarmsMinuteUntilTappedOff() {
        // A user with both plans: isVIP1 is an int pref.
        TestSupport.payAccounting();
        // Opening the form downloads the pack, and the test waits until the first sound's file
        // exists.
        AddNewClock form = Robolectric.buildActivity(AddNewClock.class).setup().get();
        TestSupport.waitFor(() -> new File(context.getFilesDir(), G.soundNames[0] + ".mp3").exists());

        ((EditText) form.findViewById(R.id.edt_desc)).setText("Wake up");
        ((SeekBar) form.findViewById(R.id.seekbar)).setProgress(5);
        // The seekbar at 5 sets the alarm's volume, which is checked at the end. The sound
        // dialog's row saves G.soundNames[0] as the chosen sound.
        form.findViewById(R.id.selectlistmusic).performClick();
        form.findViewById(R.id.lin_select_alarm).performClick();
        RecyclerView sounds = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.recy);
        Ticks.row(sounds, R.id.textView).findViewById(R.id.textView).performClick();
        form.findViewById(R.id.btn_save).performClick();
        AlarmRecord saved = new AlarmDatabase(context).getAllAlarms().get(0);
        assertEquals("1", saved.getMusicType());
        assertEquals(G.soundNames[0], saved.getMusicMemory());

        // Ticks.tick runs the alarm's minute. It must start viewalarm and install a new G.player
        // that is already playing.
        MediaPlayer before = G.player;
        Ticks.tick(context);
        Intent ringing = Ticks.ringing(context);
        assertEquals(viewalarm.class.getName(), ringing.getComponent().getClassName());
        assertNotSame(before, G.player);
        assertTrue(G.player.isPlaying());

        viewalarm screen = Robolectric.buildActivity(viewalarm.class, ringing).setup().get();
        assertEquals("Wake up", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
        assertFalse(((TextView) screen.findViewById(R.id.txt_poem)).getText().toString().isEmpty());
        // The first alarm_off stops the sound but leaves the screen open; the second one closes
        // it.
        screen.findViewById(R.id.alarm_off).performClick();
        assertFalse(G.player.isPlaying());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.alarm_off).performClick();
        assertTrue(screen.isFinishing());

        // Opened again once its sound is over, the alarm screen plays the sound itself, at the
        // alarm's volume.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 1 so that the reopened screen shows it set back to the saved 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Robolectric.buildActivity(viewalarm.class, ringing).setup();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
