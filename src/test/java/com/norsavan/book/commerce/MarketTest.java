/*
 * Drives the market screen under Robolectric with user 1234 logged in. Each test builds the
 * activity from the same link extra the home tile sends, then checks what the screen loads, shows
 * or starts. The JavaScript bridge registered on the WebView under the name "android" is fetched
 * through the shadow, and its methods are called by reflection, as page script would call them.
 * setUp writes the login preferences before every open, so the screen always starts logged in; the
 * fingerprint test adds finger_market on top of that.
 */
package com.norsavan.book.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.market.MainActivity;
import com.norsavan.book.settings.Finger_sequrity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

/** market.MainActivity: the market web app with its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Shared prefix of the market link; open appends the user id and the login flag, and the first
     * test expects the WebView to load exactly that string.
     */
    private static final String LINK = "market?isapp=1&action=goprofile&user=";

    @Before
    public void setUp() {
        // The static user id and the stored userid are both 1234, so they agree with the user
        // number in the link that open builds.
        G.userId = 1234;
        G.preferences.edit().putBoolean("login", true).putInt("userid", 1234).putInt("isVIP", 5).commit();
    }

    /** The intent of the home screen's market tile. */
    private static MainActivity open() {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", G.siteUrl + LINK + "1234&login=true");
        // setup() takes the activity through create, start and resume, so by the time it returns
        // the link is loaded and any startup dialog or started activity can be asserted on.
        return Robolectric.buildActivity(MainActivity.class, tile).setup().get();
    }

    private static Object bridge(MainActivity market) {
        // Returns the object the activity registered with addJavascriptInterface under "android";
        // its type is not visible here, so the tests find its methods by reflection.
        return shadowOf((WebView) market.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    @Test
    public void marketOpensTheUsersPageAndShowsItsDialogOnce() {
        MainActivity market = open();
        assertEquals(G.siteUrl + LINK + "1234&login=true",
                shadowOf((WebView) market.findViewById(R.id.webView)).getLastLoadedUrl());
        Dialog once = ShadowDialog.getLatestDialog();
        assertTrue(once.isShowing());
        once.findViewById(R.id.btnActive).performClick();
        // Idling the main looper runs the work the click posted, so the market_show write has
        // happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(G.preferences.getBoolean("market_show", true));

        // A second open must show no new dialog: the latest dialog is still the one from the first
        // open, because market_show is now false.
        open();
        assertEquals(once, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bridgeLogOutClearsTheLoginAndReturnsHome() throws Exception {
        MainActivity market = open();
        // The avatar file is created first so the test can prove onLogOut deletes it; asserting
        // createNewFile also shows the file did not exist already.
        File avatar = new File(market.getApplicationInfo().dataDir + "/databases/market_avatar.jpg");
        avatar.getParentFile().mkdirs();
        assertTrue(avatar.createNewFile());

        Object bridge = bridge(market);
        Method logOut = bridge.getClass().getMethod("onLogOut", String.class);
        // setAccessible lets invoke succeed even when the bridge's class is not public, which
        // getMethod alone does not allow.
        logOut.setAccessible(true);
        // The script argument is an empty string; the asserts below check only the stored state,
        // the file and the started activity.
        logOut.invoke(bridge, "");

        assertFalse(G.preferences.getBoolean("login", true));
        assertEquals(0, G.preferences.getInt("isVIP", -1));
        assertFalse(avatar.exists());
        Intent home = shadowOf(market).getNextStartedActivity();
        assertEquals(MainFromActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void bridgeLoginOpensTheLoginScreen() throws Exception {
        MainActivity market = open();
        Object bridge = bridge(market);
        Method login = bridge.getClass().getMethod("onLogin", String.class);
        login.setAccessible(true);
        login.invoke(bridge, "");
        assertEquals("com.norsavan.book.EditProfile", shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileChooserOpensThePickerForThePage() {
        MainActivity market = open();
        WebView web = market.findViewById(R.id.webView);
        // A one-element array, so the lambda can record what the chooser's callback receives.
        Uri[][] handed = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The client must return true, which tells WebView the app will answer the callback
        // itself.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> handed[0] = uris, params));

        ShadowActivity.IntentForResult pick = shadowOf(market).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A second chooser cancels the first one's callback with null.
        handed[0] = new Uri[0];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, params);
        assertNull(handed[0]);
    }

    @Test
    public void fingerLockAsksForTheFingerprintFirst() {
        G.preferences.edit().putBoolean("finger_market", true).commit();
        MainActivity market = open();
        // The lock screen is started for a result before anything else, so it is the next
        // started-for-result intent.
        ShadowActivity.IntentForResult lock = shadowOf(market).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertEquals(Finger_sequrity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals(777, lock.requestCode);
    }
}
