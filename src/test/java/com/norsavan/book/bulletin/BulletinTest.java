/*
 * Tests of the bulletin flow against the media server. Building the media collection hub starts a
 * fetch that stores bulletins in BulletinDatabaseHelper, saves the newest one's image, sets the
 * badge and the "Bulletin" preference, and pops up the newest bulletin. The popup's buttons are
 * checked through the intents they start. A second hub launch with "Bulletin_check" cleared shows
 * that fetching again adds no duplicate rows. The second test opens the bulletin list and checks
 * that tapping an unread row marks it read and hides its marker.
 */
package com.norsavan.book.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.bulletin.activity.ImageViewFullScreenDir;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.mediacollection.MediaTesting;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.LocalServer;

/** Bulletins: the hub's daily fetch into bulletin.db, its badge and popup, and the bulletin list. */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // MediaTesting.startServer and MediaTesting.stopServer form a pair around every test.
        server = MediaTesting.startServer();
    }

    @After
    public void tearDown() {
        MediaTesting.stopServer(server);
    }

    /**
     * The fetch finishes off the main thread, so this polls until a dialog exists and is showing
     * before returning it.
     */
    private static Dialog shownDialog() {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theFetchStoresEachBulletinOnceBadgesAndShowsTheNewest() {
        BulletinDatabaseHelper db = new BulletinDatabaseHelper(RuntimeEnvironment.getApplication());
        com.norsavan.book.mediacollection.MainActivity hub = Robolectric.buildActivity(
                com.norsavan.book.mediacollection.MainActivity.class, new Intent()).setup().get();
        Dialog popup = shownDialog();
        assertEquals("خبر نمونه دو", text(popup, R.id.title));
        assertEquals(2, db.getAllBulletins("", "").size());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.bulletin_new).getVisibility());
        assertEquals("2", ((TextView) hub.findViewById(R.id.bulletin_new_txt)).getText().toString());
        assertEquals("2", G.preferences.getString("Bulletin", null));
        assertEquals(1, db.countUnread()); // the popup marked the one it shows as read
        // The fetch stores the shown bulletin's image under files/bulletin, named after the
        // bulletin's id.
        File image = new File(hub.getFilesDir(), "bulletin/bulletin2.png");
        assertTrue(image.isFile());

        popup.findViewById(R.id.img_fullscreen).performClick();
        Intent full = shadowOf(hub).getNextStartedActivity();
        assertEquals(ImageViewFullScreenDir.class.getName(), full.getComponent().getClassName());
        // The full-screen viewer receives the saved file's path in the "FileName" extra and builds
        // from that intent.
        assertEquals(image.getPath(), full.getStringExtra("FileName"));
        assertNotNull(Robolectric.buildActivity(ImageViewFullScreenDir.class, full).setup().get());
        popup.findViewById(R.id.img_share).performClick();
        // Sharing starts a chooser; the real share intent sits in EXTRA_INTENT, and its stream is
        // a content URI rather than a raw file path.
        Intent share = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        popup.findViewById(R.id.ok_btn).performClick(); // action 5: the radio
        assertEquals(RadioMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The next day's fetch finds both stored: nothing is added and no popup comes.
        G.preferences.edit().putLong("Bulletin_check", 0).commit();
        ShadowDialog.reset();
        Robolectric.buildActivity(com.norsavan.book.mediacollection.MainActivity.class, new Intent()).setup();
        // A new check time is written only once the fetch has run, so rows are counted after the
        // fetch and not before it.
        TestSupport.waitFor(() -> G.preferences.getLong("Bulletin_check", 0) > 0);
        assertEquals(2, db.getAllBulletins("", "").size());
    }

    @Test
    public void theListMarksATappedBulletinReadAndShowsIt() {
        Robolectric.buildActivity(com.norsavan.book.mediacollection.MainActivity.class, new Intent()).setup();
        // The hub's popup is dismissed so the only dialog waited for later is the one the bulletin
        // list opens.
        shownDialog().dismiss();

        MainActivity list = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycle);
        // Rows must be laid out before findViewByPosition can return their views.
        MediaTesting.layout(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Position 1 holds the bulletin that the hub's popup did not show, so it is still unread.
        View unread = rows.getLayoutManager().findViewByPosition(1);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.is_show).getVisibility());

        unread.findViewById(R.id.frm_cardview).performClick();
        assertEquals("خبر نمونه یک", text(shownDialog(), R.id.title));
        assertEquals(0, new BulletinDatabaseHelper(list).countUnread());
        // A second layout rebinds the row, so its marker now reflects the read state.
        MediaTesting.layout(rows);
        assertEquals(View.GONE, rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.is_show).getVisibility());
    }
}
