/*
 * Robolectric tests of the emphasis screen: phrases synced from a local server, phrases the user
 * adds, the daily counter, the new-day flag and the settings screen. Each test builds MainActivity
 * through open(), drives it by clicks and reads back what the screen shows or what
 * EmphasisDbHelper holds. After a sync or a settings change, the controller is paused and resumed
 * before anything is read. A server started by a test is kept in server, so stop() shuts it down
 * after each test.
 */
package com.norsavan.book.emphasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.suke.widget.SwitchButton;
import com.norsavan.book.dolist.Rows;
import com.norsavan.book.emphasis.adapter.Phrase;
import com.norsavan.book.emphasis.database.EmphasisDbHelper;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class EmphasisTest {
    /**
     * Stays null in tests that need no server, which is why stop() checks it.
     */
    private LocalServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** As the hubs open it (menu entry, push action 99). */
    private static ActivityController<MainActivity> open() {
        // Building with an explicit intent and calling setup() runs create, start and resume, as a
        // real launch does.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    private static String shown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_phrase)).getText().toString();
    }

    private static void addOwn(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.edt_phrase)).setText(text);
        main.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void phraseSyncedFromTheServerIsShownAndTheNextOneFollows() throws Exception {
        server = TestSupport.startServer();
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        main.findViewById(R.id.img_setting).performClick();
        EmphasisSetting settings = Rows.next(main, EmphasisSetting.class);
        settings.findViewById(R.id.btn_sync).performClick();
        EmphasisDbHelper db = new EmphasisDbHelper(main);
        // The sync finishes off the main thread, so the test polls until four phrases of type "-1"
        // are stored.
        TestSupport.waitFor(() -> db.getByType("-1").size() == 4);
        TestSupport.waitFor(() -> new File(main.getFilesDir(), "emphasis/readme.txt").exists()); // the phrase pack
        // The resume is what the test relies on to make the screen read the freshly synced
        // phrases.
        controller.pause().resume();

        List<String> phrases = new ArrayList<>();
        for (Phrase p : db.getByType("-1")) phrases.add(p.phrase);
        assertTrue(phrases.contains("من آرام و متمرکز هستم."));
        // indexOf gives -1 when the shown text is not a stored phrase, and the next assert rejects
        // that.
        int at = phrases.indexOf(shown(main));
        assertTrue(at >= 0);
        main.findViewById(R.id.btn_next).performClick();
        // Next moves one step and wraps: with the shown phrase at index 3, (3 + 1) % 4 = 0 expects
        // the first phrase.
        assertEquals(phrases.get((at + 1) % 4), shown(main));
        assertEquals(4, ((ListView) main.findViewById(R.id.list_phrases)).getAdapter().getCount());
    }

    @Test
    public void ownPhrasesAreAddedCountedDeletedAndKeptBySync() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        // Empty before any phrase exists; after the first own phrase it reads taps over the target
        // count, 10 until settings change it.
        assertEquals("", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
        addOwn(main, "I can do it");
        assertEquals("I can do it", shown(main));
        assertEquals("0 / 10", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
        main.findViewById(R.id.btn_repeat).performClick();
        assertEquals("1 / 10", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());

        server = TestSupport.startServer();
        main.findViewById(R.id.img_setting).performClick();
        Rows.next(main, EmphasisSetting.class).findViewById(R.id.btn_sync).performClick();
        EmphasisDbHelper db = new EmphasisDbHelper(main);
        // Five stored phrases means the four server phrases plus the own one, so the sync adds
        // without removing own phrases.
        TestSupport.waitFor(() -> db.getByType("-1").size() == 5);
        controller.pause().resume();
        assertEquals("I can do it", shown(main)); // still today's phrase, with its count
        assertEquals("1 / 10", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());

        addOwn(main, "Second");
        ListView list = main.findViewById(R.id.list_phrases);
        // Six rows: the five stored phrases plus Second.
        assertEquals(6, list.getAdapter().getCount());
        int second = -1;
        // The row is found by its text; if Second were absent, second would stay -1 and getView
        // would fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Second".equals(((Phrase) list.getAdapter().getItem(i)).phrase)) second = i;
        list.getAdapter().getView(second, null, list).findViewById(R.id.del_btn).performClick();
        // Deleting goes through a confirming dialog, and the count drops only after its ok button
        // is clicked.
        Rows.clickInDialog(R.id.ok_btn);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void theDailyNotificationPicksANewPhraseOfTheDay() {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        // Six own phrases give the pick of a new daily phrase other phrases to land on.
        for (String s : new String[]{"One", "Two", "Three", "Four", "Five", "Six"}) addOwn(main, s);
        String before = shown(main);
        main.findViewById(R.id.btn_repeat).performClick();
        boolean changed = false;
        // The new phrase may repeat the old one, so the flag is set and the screen resumed up to
        // 20 times until the text changes.
        for (int i = 0; i < 20 && !changed; i++) {
            G.preferences.edit().putBoolean("emphasis_new_day", true).commit();
            controller.pause().resume();
            changed = !shown(main).equals(before);
        }
        assertTrue(changed);
        // A new daily phrase starts its count again, even though btn_repeat had raised it before.
        assertEquals("0 / 10", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
        // The flag must be false again after use, so one new day causes one change of phrase.
        assertNotEquals(true, G.preferences.getBoolean("emphasis_new_day", false));
    }

    @Test
    public void settingsSaveTimeCountAndSwitchForTheDailyPhrase() {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        addOwn(main, "Calm");
        main.findViewById(R.id.img_setting).performClick();
        EmphasisSetting settings = Rows.next(main, EmphasisSetting.class);
        ((NumberPicker) settings.findViewById(R.id.houre_picker)).setValue(7);
        ((NumberPicker) settings.findViewById(R.id.min_picker)).setValue(5);
        ((NumberPicker) settings.findViewById(R.id.num_picker)).setValue(3);
        ((SwitchButton) settings.findViewById(R.id.switch_button)).toggle(); // as a tap does
        // Advances the main looper by a second so work posted by the toggle runs before save is
        // pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        controller.pause().resume();

        // The target count now follows num_picker: 3.
        assertEquals("0 / 3", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());
        // Hour and minute are stored unpadded: 7 and 5 become "7:5".
        assertEquals("7:5", new EmphasisDbHelper(main).getSetting().time);
        // The toggled switch ends up as the alarm_emphasis preference.
        assertTrue(G.preferences.getBoolean("alarm_emphasis", false));
    }
}
