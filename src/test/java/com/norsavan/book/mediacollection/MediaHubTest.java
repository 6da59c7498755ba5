/*
 * Tests the media hub MainActivity against the local server: the home page's row lists and where
 * taps on them lead, the tab buttons, the lock preference and logout. Every test starts the server
 * in setUp and stops it in tearDown, which also restores the app's URLs. Each launch is checked
 * through the intent the hub started, without running the next screen.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/** The media hub: its home page from Get_Media_Category.php, its tabs, lock and logout. */
@RunWith(RobolectricTestRunner.class)
public class MediaHubTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() {
        MediaTesting.stopServer(server);
    }

    private MainActivity startHub() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void homePageShowsTheServersRowsAndOpensThem() {
        MainActivity hub = startHub();
        // The hub opens on pager index 5; tab_btn_6 below moves it to index 2, so button numbers
        // and pager indexes differ.
        assertEquals(5, ((ViewPager) hub.findViewById(R.id.viewpager)).getCurrentItem());
        View home = MediaTesting.page(hub, MediaCollectionFragment.class).getView();
        // The test waits for home_base to become visible before it reads any of the lists.
        TestSupport.waitFor(() -> home.findViewById(R.id.home_base).getVisibility() == View.VISIBLE);

        RecyclerView categories = MediaTesting.list(home, R.id.recycle_category);
        // Three categories, and two rows in each of the other four lists, all from the server's
        // data.
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals(2, MediaTesting.list(home, R.id.recycle_mobile).getAdapter().getItemCount());
        assertEquals(2, MediaTesting.list(home, R.id.recycle_wish).getAdapter().getItemCount());
        assertEquals(2, MediaTesting.list(home, R.id.recycle_sound).getAdapter().getItemCount());
        assertEquals(2, MediaTesting.list(home, R.id.recycle_video).getAdapter().getItemCount());

        MediaTesting.tapRow(categories, 0);
        Intent tag = shadowOf(hub).getNextStartedActivity();
        assertEquals(TagCategory.class.getName(), tag.getComponent().getClassName());
        // Row 0 passes its category id and title as string extras.
        assertEquals("5", tag.getStringExtra("category"));
        assertEquals("کوه", tag.getStringExtra("categorytitle"));

        // A video row opens the viewer with the whole row list.
        MediaTesting.tapRow(MediaTesting.list(home, R.id.recycle_video), 1);
        Intent viewer = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShowMediaTag.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        // The whole two-row video list goes with the intent, with position 1 for the tapped row.
        assertEquals(2, ((java.util.List<?>) viewer.getSerializableExtra("allItem")).size());

        hub.findViewById(R.id.tab_btn_6).performClick();
        assertEquals(2, ((ViewPager) hub.findViewById(R.id.viewpager)).getCurrentItem());
        hub.findViewById(R.id.bulletin_btn).performClick();
        assertEquals(com.norsavan.book.bulletin.MainActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLockOpensTheCheckAndARefusalClosesTheHub() {
        // Set before the hub is built, because the check is started while the hub launches.
        G.preferences.edit().putBoolean("finger_media", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity hub = controller.get();
        Intent check = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Finger_sequrity.class.getName(), check.getComponent().getClassName());
        assertEquals(10, check.getIntExtra("type", 0));

        // A false "result" extra finishes the hub even though the result code is RESULT_OK.
        shadowOf(hub).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("result", false));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void logoutClearsTheAccountAndGoesHome() {
        // A logged-in account, so logout has values to clear.
        G.preferences.edit().putBoolean("login", true).putString("mobile", "09120000000").putInt("isVIP", 5).commit();
        MainActivity hub = startHub();
        hub.findViewById(R.id.nav_logout_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Logout goes through a confirming dialog, and pressing its ok button leads to the
        // clearing checked below.
        ask.findViewById(R.id.ok_btn).performClick();

        assertFalse(G.preferences.getBoolean("login", true));
        // The getter defaults differ from the expected values, so these asserts show the keys were
        // rewritten to false, "" and 0 rather than removed.
        assertEquals("", G.preferences.getString("mobile", null));
        assertEquals(0, G.preferences.getInt("isVIP", -1));
        // After clearing, the hub starts MainFromActivity.
        assertEquals(MainFromActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
