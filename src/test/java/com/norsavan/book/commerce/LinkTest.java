/*
 * Tests of link.MainActivity, the link mini-app's hub, each with a local server and a logged-in
 * user whose id is kept to build the expected dashboard address. Opening the hub fetches
 * bulletins, deletes stored ones the server no longer lists, pops up the newest, and pushes
 * "Bulletin_check" into the future. The other tests follow drawer and tile clicks through the
 * intents they start. They also cover the update dialog, logout with confirmation, and the avatar
 * file the drawer reads.
 */
package com.norsavan.book.commerce;

import static com.norsavan.book.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityGhab;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.bulletin.adapter.BulletinItem;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.link.MainActivity;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.webShow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.LocalServer;

/** link.MainActivity, the link mini-app's home. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private LocalServer server;
    /**
     * Returned by Shop.login; it appears as the userid parameter in the expected dashboard
     * address.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        userId = Shop.login(server, "09120000005");
        G.storeType = 0;
        // Both static flags are set before any hub is built, because the hub reads them while it
        // runs.
        G.isUpToDate = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent of the home screen's link tile. */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /**
     * Returns the started component's class name. For intents without a component, such as one
     * that only carries a URI, it returns the data string instead.
     */
    private static String opened(MainActivity hub, int id) {
        hub.findViewById(id).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void hubFetchesTheBulletinsDropsStaleOnesAndShowsTheNewest() {
        BulletinDatabaseHelper db = new BulletinDatabaseHelper(RuntimeEnvironment.getApplication());
        // Id 99 is stored before the hub opens and is not on the server, so the fetch is expected
        // to delete it.
        BulletinItem stale = new BulletinItem();
        stale.id = "99";
        stale.title = "old";
        stale.img = "old.png";
        db.insert(stale);

        MainActivity hub = open();
        // The fetch is asynchronous, so the wait lasts until both server bulletins are stored and
        // the popup exists.
        waitFor(() -> db.exists("1") && db.exists("2") && ShadowDialog.getLatestDialog() != null);
        assertFalse(db.exists("99"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("خبر نمونه دو", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) hub.findViewById(R.id.bulletin_new_txt)).getText().toString());
        assertEquals("2", G.preferences.getString("Bulletin", ""));
        // "Bulletin_check" holds a time later than now, which is why it is compared with the
        // current clock rather than with zero.
        assertTrue(G.preferences.getLong("Bulletin_check", 0) > System.currentTimeMillis());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity hub = open();
        assertEquals(com.norsavan.book.wallet.MainActivity.class.getName(), opened(hub, R.id.nav_wallet_btn));
        assertEquals(com.norsavan.book.settings.MainActivity.class.getName(), opened(hub, R.id.nav_setting_btn));
        assertEquals(MainTicket_n.class.getName(), opened(hub, R.id.nav_support_btn));
        assertEquals(ActivityContactUs.class.getName(), opened(hub, R.id.nav_edu_btn));
        assertEquals(ActivityAboutUs.class.getName(), opened(hub, R.id.nav_abstact_btn));
        assertEquals(ActivityGhab.class.getName(), opened(hub, R.id.nav_shortcut_btn));
        assertEquals(com.norsavan.book.bulletin.MainActivity.class.getName(), opened(hub, R.id.bulletin_btn));

        // The FAQ item opens webShow with the page address in its "link" extra.
        hub.findViewById(R.id.nav_faq_btn).performClick();
        Intent faq = shadowOf(hub).getNextStartedActivity();
        assertEquals(webShow.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://site.example/help/link/faq", faq.getStringExtra("link"));

        hub.findViewById(R.id.l_l_bookweb).performClick();
        Intent share = shadowOf(hub).getNextStartedActivity();
        // The web tile starts a chooser, not an activity of its own.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void loggedInTilesOpenTheUsersPagesAndLoggedOutOnesAskToRegister() {
        MainActivity hub = open();
        hub.findViewById(R.id.l_l_ghab).performClick();
        Intent page = shadowOf(hub).getNextStartedActivity();
        assertEquals(webShow.class.getName(), page.getComponent().getClassName());
        // The dashboard address is built from G.siteUrl, a fixed path, isapp=1 and the logged-in
        // user's id.
        assertEquals(G.siteUrl + "link/dashboard?isapp=1&userid=" + userId, page.getStringExtra("link"));

        // The hub is not rebuilt after login is turned off. The register toast that follows shows
        // the hub reads the login flag when a tile is tapped.
        G.preferences.edit().putBoolean("login", false).commit();
        hub.findViewById(R.id.l_l_yadavar).performClick();
        assertEquals("جهت استفاده از این قسمت ابتدا ثبت نام نمایید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckSaysTheAppIsUpToDate() {
        MainActivity hub = open();
        // The bulletin popup appears first. Keeping a reference to it lets the later wait pass
        // only when a different dialog is the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog bulletin = ShadowDialog.getLatestDialog();
        hub.findViewById(R.id.nav_update_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != bulletin);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtHeader));
    }

    @Test
    public void logoutClearsTheLoginAndReturnsHome() {
        MainActivity hub = open();
        hub.findViewById(R.id.nav_logout_btn).performClick();
        // Logout waits for the confirmation dialog; only its ok button clears the login and
        // returns to MainFromActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(G.preferences.getBoolean("login", true));
        assertEquals(MainFromActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsTheLinkAvatar() throws Exception {
        // The drawer reads its avatar from this file under the app's databases directory, so the
        // file is written before the hub is built.
        File avatar = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/databases/link_avatar.jpg");
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity hub = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.avatar_info_user)).getDrawable()).getBitmap();
        assertNotNull(shown);
        // A width of 4 shows that the image came from the file written above and not from a
        // default picture.
        assertEquals(4, shown.getWidth());
    }
}
