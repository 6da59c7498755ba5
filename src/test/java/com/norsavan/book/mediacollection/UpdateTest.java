/*
 * Checks the drawer's update button in two outcomes. When G.versionName is older than the
 * server's, the app downloads an APK into the shared Downloads folder and starts an install intent
 * through its FileProvider. When the versions match, a dialog appears and nothing starts. With
 * G.storeType set, the button instead opens the store page directly. The tests write global state
 * in G, so tearDown restores the saved version name, isUpToDate and storeType after each run.
 */
package com.norsavan.book.mediacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.LocalServer;

/** The drawer's update row: check_user_new.php, then the APK download and its install, or the stores. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private LocalServer server;
    /**
     * Captured at construction so tearDown can put back the version name a test overwrites.
     */
    private final String version = G.versionName;

    @Before
    public void setUp() throws Exception {
        server = MediaTesting.startServer();
        // Today's bulletins are already in: the hub opens without a bulletin popup.
        G.preferences.edit().putLong("Bulletin_check", Long.MAX_VALUE).commit();
    }

    @After
    public void tearDown() {
        MediaTesting.stopServer(server);
        G.versionName = version;
        G.isUpToDate = true;
        G.storeType = 0;
    }

    private MainActivity hub() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void aNewerServerVersionDownloadsTheApkAndOffersItsInstall() {
        // A version the server's reply is expected to exceed, which sends the button down the
        // download path.
        G.versionName = "6.4.0";
        // Storage access is granted first because the APK is written to shared Downloads.
        MediaTesting.allowStorage();
        MainActivity hub = hub();
        hub.findViewById(R.id.nav_update_btn).performClick();

        TestSupport.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent install = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI's authority is the package name plus .provider, so the APK is handed to the
        // installer through the app's FileProvider.
        assertEquals(hub.getPackageName() + ".provider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ghab/app.apk");
        assertTrue(apk.isFile() && apk.length() > 0);
    }

    @Test
    public void theSameVersionSaysSoAndTheStoresOpenTheirPages() {
        MainActivity hub = hub();
        hub.findViewById(R.id.nav_update_btn).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnActive) != null);
        // With the same version, only the dialog with its btnActive button shows and no activity
        // starts.
        assertNull(shadowOf(hub).getNextStartedActivity());

        // With store type 2 the same button starts the store page synchronously, which is why no
        // wait precedes the assertion.
        G.storeType = 2;
        hub.findViewById(R.id.nav_update_btn).performClick();
        assertEquals("market://details?id=" + hub.getPackageName(), shadowOf(hub).getNextStartedActivity().getDataString());
    }
}
