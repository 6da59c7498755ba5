/*
 * Robolectric test of the app lock. With "finger_app" set, opening the home activity starts
 * Finger_sequrity for a result with request code 777, and the boolean "result" extra that comes
 * back decides whether home stays open. The test drives both halves in turn. It takes the lock
 * intent from home's shadow, builds the lock screen from that same intent, then feeds the lock
 * screen's answer back into home.
 */
package com.norsavan.book.start;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // "intro_shown" skips the intro, so the first activity home starts is the lock. commit
        // writes at once, so the activity built next reads both flags.
        G.preferences.edit().putBoolean("intro_shown", true).putBoolean("finger_app", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAppLockSendsToFingerSequrityAndItsAnswerKeepsOrClosesHome() throws Exception {
        MainFromActivity home = Robolectric.buildActivity(MainFromActivity.class).setup().get();
        ShadowActivity.IntentForResult lock = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Finger_sequrity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(777, lock.requestCode);

        // This device has no fingerprint sensor: the lock lets the user in and counts as an unlock.
        G.lockRequired = true;
        // The previous unlock time is kept, and the thread sleeps 5 ms, so the Date the lock
        // screen writes is strictly later and after() can tell a new unlock from the old value.
        Date before = G.lastUnlockTime;
        Thread.sleep(5);
        Finger_sequrity screen = Robolectric.buildActivity(Finger_sequrity.class, lock.intent).setup().get();
        assertTrue(screen.isFinishing());
        Intent answer = shadowOf(screen).getResultIntent();
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(answer.getBooleanExtra("result", false));
        assertFalse(G.lockRequired);
        assertTrue(G.lastUnlockTime.after(before));

        // receiveResult delivers onActivityResult to home. A true "result" keeps it open, and a
        // false one makes it finish.
        shadowOf(home).receiveResult(lock.intent, RESULT_OK, answer);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(lock.intent, RESULT_OK, new Intent().putExtra("result", false));
        assertTrue(home.isFinishing());
    }
}
