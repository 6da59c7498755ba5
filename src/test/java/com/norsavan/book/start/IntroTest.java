/*
 * Tests IntroActivity. The launcher starts the intro only on the first start. Seven presses of the
 * first label, then the last slide's label, lead to MainActivity and finish the intro, and the
 * skip label goes there at once. button searches the window's view tree depth first for a visible
 * Button with exactly the given text.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norsavan.book.IntroActivity;
import com.norsavan.book.MainActivity;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh local server runs for each test and is stopped after it.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theIntroShowsOnTheFirstStartOnly() {
        MainFromActivity first = Robolectric.buildActivity(MainFromActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The first start recorded that the intro was shown, so a second start in the same app
        // state starts no activity.
        MainFromActivity second = Robolectric.buildActivity(MainFromActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void theEightSlidesEndInTheMotivationHubAndSkipGoesThereToo() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Slides 1 to 7 each show the same label, and clicking it seven times reaches slide 8,
        // which shows a different label.
        for (int slide = 1; slide < 8; slide++) button(intro.getWindow().getDecorView(), "بعدی").performClick();
        button(intro.getWindow().getDecorView(), "پایان").performClick();
        Intent done = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        // Finishing keeps the intro off the back stack.
        assertTrue(intro.isFinishing());

        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        button(skipped.getWindow().getDecorView(), "رد شدن").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    private static Button button(View view, String text) {
        // The visibility check matters because other slides may hold hidden buttons with the same
        // text; contentEquals compares against any CharSequence, styled or not.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no match is found; the caller's performClick then throws and fails the test.
        return null;
    }
}
