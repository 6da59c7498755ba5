/*
 * Tests the motivation hub MainActivity. Each tile must start its section. When G.fromPush is set,
 * creating or resuming the hub starts the page named by G.pushAction exactly once and clears the
 * flag. The push fields are static and shared, so each test sets them before building the hub.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.BookHomeActivity;
import com.norsavan.book.G;
import com.norsavan.book.MainActivity;
import com.norsavan.book.R;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.webShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    private static void assertOpens(MainActivity hub, int tile, Class<?> section) {
        hub.findViewById(tile).performClick();
        assertEquals(section.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTileOpensItsSection() {
        // A flag left set by another test would start a push page before the first click.
        G.fromPush = false;
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertOpens(hub, R.id.l_l_book, BookHomeActivity.class);
        assertOpens(hub, R.id.l_l_hadaf, com.norsavan.book.hadaf.activity.MainActivity.class);
        assertOpens(hub, R.id.l_l_bidar, com.norsavan.book.alarmclock.Activity.MainActivity.class);
        assertOpens(hub, R.id.l_l_yadavar, com.norsavan.book.reminder.activity.MainActivity.class);
        assertOpens(hub, R.id.l_l_do_list, com.norsavan.book.dolist.MainActivity.class);
        assertOpens(hub, R.id.l_l_movafagh, com.norsavan.book.success.MainActivity.class);
        assertOpens(hub, R.id.l_l_shokr, com.norsavan.book.thanks.MainActivity.class);
        assertOpens(hub, R.id.l_l_tv_angiz, com.norsavan.book.tv.MainActivity.class);
        // Unlike its neighbours, this tile opens the web screen rather than a section activity.
        assertOpens(hub, R.id.l_l_tv, webShow.class);
        assertOpens(hub, R.id.l_l_ebarat, com.norsavan.book.emphasis.MainActivity.class);
        assertOpens(hub, R.id.l_l_radio, RadioMainActivity.class);
        assertOpens(hub, R.id.l_l_ideas, com.norsavan.book.ideas.activity.MainActivity.class);
    }

    @Test
    public void aPushOpensItsPageOnceWithTheBulletinCodes() {
        G.fromPush = true;
        // Action 2 opens webShow with G.pushUrl passed through as the link extra.
        G.pushAction = 2;
        G.pushUrl = "https://studio.example/news";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(webShow.class.getName(), page.getComponent().getClassName());
        assertEquals("https://studio.example/news", page.getStringExtra("link"));
        // Clearing the flag is what keeps the page from opening again.
        assertFalse(G.fromPush);

        controller.pause().resume();
        // A resume without the flag starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        G.fromPush = true;
        G.pushAction = 7;
        // Setting the flag again with action 7 shows that resume handles a push too, not only
        // creation.
        controller.pause().resume();
        assertEquals(ActivityContactUs.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
