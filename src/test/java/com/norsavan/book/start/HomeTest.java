/*
 * Tests the launcher screen MainFromActivity against the local server: its tiles and drawer
 * entries, the bulletin popup and badge, the update check, leaving on two back presses, and
 * logout. setUp starts the server and resets shared flags before each launch. launch resolves the
 * launcher activity through the package manager, so the manifest's entry is checked too.
 * Dialogs.showing picks out dialogs by the views they hold, since several may be open at once.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityGhab;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainActivity;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.settings.User_info;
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
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Written with commit so the next launch already skips the intro.
        G.preferences.edit().putBoolean("intro_shown", true).commit();
        // Static G fields outlive a test, so they are reset before each one.
        G.storeType = 0;
        G.isUpToDate = true;
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server, and the old one is stopped here.
        server.stop();
    }

    /** The activity the manifest names as launcher, started as the launcher starts it. */
    static MainFromActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers MAIN plus LAUNCHER in this package must be
        // MainFromActivity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(MainFromActivity.class.getName(), launcher.activityInfo.name);
        // Built with the same intent the launcher would send, naming the resolved class.
        return Robolectric.buildActivity(MainFromActivity.class, main.setClassName(app, launcher.activityInfo.name)).setup().get();
    }

    private static void assertOpens(MainFromActivity home, int viewId, Class<?> screen) {
        home.findViewById(viewId).performClick();
        // Reading the next started activity removes it from the queue, so each call sees only its
        // own click's intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherShowsTheDateAndItsTilesAndDrawerOpenTheirScreens() {
        MainFromActivity home = launch();

        // Some text, a space, then a Jalali year beginning with 14 and an unpadded month and day
        // of one or two digits each.
        assertTrue(((TextView) home.findViewById(R.id.show_date)).getText().toString().matches(".+ 14\\d\\d/\\d\\d?/\\d\\d?"));
        assertOpens(home, R.id.l_l_market, com.norsavan.book.market.MainActivity.class);
        assertOpens(home, R.id.l_l_movition, MainActivity.class);
        assertOpens(home, R.id.l_l_accounting, com.norsavan.book.accounting.MainActivity.class);
        assertOpens(home, R.id.l_l_link, com.norsavan.book.link.MainActivity.class);
        assertOpens(home, R.id.l_l_media, com.norsavan.book.mediacollection.MainActivity.class);
        assertOpens(home, R.id.bulletin_btn, com.norsavan.book.bulletin.MainActivity.class);
        assertOpens(home, R.id.user_info_top_all, User_info.class);
        assertOpens(home, R.id.setting_btn, com.norsavan.book.settings.MainActivity.class);

        assertOpens(home, R.id.nav_wallet_btn, com.norsavan.book.wallet.MainActivity.class);
        assertOpens(home, R.id.nav_editprofile_btn, EditProfile.class);
        assertOpens(home, R.id.nav_edu_btn, ActivityContactUs.class);
        assertOpens(home, R.id.nav_abstact_btn, ActivityAboutUs.class);
        assertOpens(home, R.id.nav_shortcut_btn, ActivityGhab.class);
        assertOpens(home, R.id.nav_setting_btn, com.norsavan.book.settings.MainActivity.class);
        assertOpens(home, R.id.nav_support_btn, MainTicket_n.class);
        home.findViewById(R.id.nav_faq_btn).performClick();
        // The FAQ entry opens webShow and, unlike the plain screens, also passes its link as an
        // extra.
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(webShow.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://studio.example/help/public/faq", faq.getStringExtra("link"));
    }

    @Test
    public void newBulletinsShowTheBadgeAndThePopupWhoseButtonOpensItsPage() {
        MainFromActivity home = launch();

        // The popup appears only after the bulletin reply arrives, so the test polls for a dialog
        // holding both ok_btn and img_share.
        TestSupport.waitFor(() -> Dialogs.showing(R.id.ok_btn, R.id.img_share) != null);
        Dialog popup = Dialogs.showing(R.id.ok_btn, R.id.img_share);
        assertEquals("خبر نمونه دو", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bulletin_new).getVisibility());
        // The badge is visible and shows a count of 2 new bulletins.
        assertEquals("2", ((TextView) home.findViewById(R.id.bulletin_new_txt)).getText().toString());

        popup.findViewById(R.id.ok_btn).performClick();
        assertEquals(RadioMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateInTheDrawerAsksTheServerAndSaysTheAppIsUpToDate() {
        MainFromActivity home = launch();
        home.findViewById(R.id.nav_update_btn).performClick();

        // The update reply arrives asynchronously; its dialog is the one holding both txtText and
        // btnActive.
        TestSupport.waitFor(() -> Dialogs.showing(R.id.txtText, R.id.btnActive) != null);
        Dialog upToDate = Dialogs.showing(R.id.txtText, R.id.btnActive);
        assertEquals("نسخه نصب شده آخرین نسخه است.", ((TextView) upToDate.findViewById(R.id.txtText)).getText().toString());
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws Exception {
        MainFromActivity home = launch();
        // Waits 1.1 s so the first press falls more than a second after launch; the two presses
        // then come back to back.
        Thread.sleep(1100);

        home.onBackPressed();
        // The first press only shows the toast and keeps the screen open.
        assertFalse(home.isFinishing());
        assertEquals("جهت خروج دو بار کلیک کنید.", ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutInTheDrawerAsksFirstThenForgetsTheAccount() throws Exception {
        Accounts.loggedIn(Accounts.make(server, "09126660000", "علی"), "09126660000", "علی");
        // An avatar file is created under the databases folder so the test can check that logout
        // deletes it.
        java.io.File avatar = new java.io.File(G.appContext.getApplicationInfo().dataDir + "/databases/profileavatar.jpg");
        avatar.getParentFile().mkdirs();
        avatar.createNewFile();
        MainFromActivity home = launch();

        home.findViewById(R.id.nav_logout_btn).performClick();
        Dialog confirm = Dialogs.showing(R.id.ok_btn, R.id.cancel_btn);
        // Cancelling the confirmation must leave the login pref set.
        confirm.findViewById(R.id.cancel_btn).performClick();
        assertTrue(G.preferences.getBoolean("login", false));

        home.findViewById(R.id.nav_logout_btn).performClick();
        Dialogs.showing(R.id.ok_btn, R.id.cancel_btn).findViewById(R.id.ok_btn).performClick();
        // Confirming clears the login, resets the name to G.defaultName, deletes the avatar and
        // restarts the launcher screen.
        assertFalse(G.preferences.getBoolean("login", true));
        assertEquals(G.defaultName, G.preferences.getString("namefamily", ""));
        assertFalse(avatar.exists());
        assertEquals(MainFromActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
