/*
 * Robolectric tests for the settings screens, each run against a fresh local server with a
 * logged-in account and fingerprint hardware reported as present. The tests drive the settings
 * hub, the notification and lock switches, the update download and the store service binding. They
 * check started intents, stored preferences, toasts and dialogs. Tests that assign static fields
 * on G put the old values back in finally blocks, because those values would otherwise carry into
 * later tests.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norsavan.book.ActivityAparat;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.MediaTesting;
import com.norsavan.book.settings.AlarmSetting;
import com.norsavan.book.settings.Finger_setting;
import com.norsavan.book.settings.MainActivity;
import com.norsavan.book.settings.User_info;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.webShow;
import com.suke.widget.SwitchButton;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Creates the account on this server and logs it in with the same phone number and name;
        // the next line makes the fingerprint shadow report hardware as detected.
        Accounts.loggedIn(Accounts.make(server, "09123334444", "علی"), "09123334444", "علی");
        ((ShadowFingerprintManager) Shadow.extract(G.appContext.getSystemService(Context.FINGERPRINT_SERVICE))).setIsHardwareDetected(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the view and takes the next started activity, then asserts its class.
     * getNextStartedActivity consumes the intent, so repeated calls on one activity each see only
     * their own click's intent. The intent is returned so callers can check its extras.
     */
    private static Intent opened(android.app.Activity from, int viewId, Class<?> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theSettingsHubFromHomeOpensEachSettingsScreen() {
        MainFromActivity home = HomeTest.launch();
        // The hub is built from the intent that home actually started, so it runs with whatever
        // extras home supplied.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, opened(home, R.id.nav_setting_btn, MainActivity.class)).setup().get();

        opened(hub, R.id.user_info_btn, User_info.class);
        opened(hub, R.id.alarm_setting_btn, AlarmSetting.class);
        opened(hub, R.id.finger_setting_btn, Finger_setting.class);
        opened(hub, R.id.user_gift_btn, com.norsavan.book.gift.MainActivity.class);
        opened(hub, R.id.user_wallet_btn, com.norsavan.book.wallet.MainActivity.class);
        opened(hub, R.id.user_backup_btn, ActivityAparat.class);
        // The FAQ screen receives the page address through the "link" extra.
        assertEquals("https://app-site.example/help/public/faq", opened(hub, R.id.user_faq_btn, webShow.class).getStringExtra("link"));
    }

    @Test
    public void notificationSwitchesAreStoredAndTheMainOneDisablesTheOthers() {
        AlarmSetting screen = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        SwitchButton radio = screen.findViewById(R.id.radio_switch);
        assertTrue(radio.isChecked());

        // toggle flips the switch instead of setting it to its argument: here a checked switch
        // stores false, and in the lock test toggle(false) stores true.
        radio.toggle(false);
        assertFalse(G.preferences.getBoolean("alarm_radio", true));
        ((SwitchButton) screen.findViewById(R.id.app_switch)).toggle(false);
        assertFalse(G.preferences.getBoolean("alarm_app", true));
        // Turning the main app switch off disables the radio switch.
        assertFalse(radio.isEnabled());

        // A fresh activity reads only the stored preferences, so this proves the values survived
        // beyond the first screen.
        AlarmSetting again = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.radio_switch)).isChecked());
        // the "all" switch shows its stored state although the main switch disables it
        assertTrue(((SwitchButton) again.findViewById(R.id.all_switch)).isChecked());
    }

    @Test
    public void lockSwitchesAreStoredAndThenTheLockGuardsTheirScreen() {
        Finger_setting screen = Robolectric.buildActivity(Finger_setting.class).setup().get();
        // With the lock off, opening the screen starts nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        ((SwitchButton) screen.findViewById(R.id.app_switch)).toggle(false);
        ((SwitchButton) screen.findViewById(R.id.rem_switch)).toggle(false);
        // Both preferences start off and the flip turns them on.
        assertTrue(G.preferences.getBoolean("finger_app", false));
        assertTrue(G.preferences.getBoolean("finger_rem", false));

        Finger_setting again = Robolectric.buildActivity(Finger_setting.class).setup().get();
        assertTrue(((SwitchButton) again.findViewById(R.id.rem_switch)).isChecked());
        // Once "finger_rem" is stored, reopening the screen starts Finger_sequrity for a result
        // before anything else.
        assertEquals(com.norsavan.book.settings.Finger_sequrity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheSiteIsDownloadedAndHandedToTheInstaller() {
        String installed = G.versionName;
        // Pretends that an older version is installed, so the server's version counts as newer.
        // storeType 0 selects the direct download path.
        G.versionName = "6.4.0";
        G.storeType = 0;
        G.isUpToDate = true;
        MediaTesting.allowStorage();
        try {
            MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
            hub.findViewById(R.id.user_update_btn).performClick();
            // The download runs in the background, so the test polls. peek leaves the intent
            // queued for the get below.
            TestSupport.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);

            Intent install = shadowOf(hub).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The package is saved as ghab/app.apk under the public Downloads folder.
            assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ghab/app.apk").exists());
        } finally {
            G.versionName = installed;
            G.isUpToDate = true;
        }
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
        // A file where the download folder should be makes the download fail.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs is called first so that createNewFile has a parent to create the blocking file
        // in.
        downloads.mkdirs();
        new File(downloads, "ghab").createNewFile();
        String installed = G.versionName;
        G.versionName = "6.4.0";
        G.storeType = 0;
        try {
            MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
            hub.findViewById(R.id.user_update_btn).performClick();
            // Waits for the download error toast, which is shown asynchronously.
            TestSupport.waitFor(() -> "خطا در دریافت فایل".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog must be dismissed after the failure and must not be left
            // showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // No installer intent is started when the download fails.
            assertNull(shadowOf(hub).getNextStartedActivity());
        } finally {
            G.versionName = installed;
            // isUpToDate is reset to true, the same value the other update test restores.
            G.isUpToDate = true;
        }
    }

    @Test
    public void theStoresUpdateServiceIsLetGoWhenTheHubCloses() {
        int storeType = G.storeType;
        // storeType 1 makes the hub bind an update service. Destroying the hub must release every
        // binding, so the list of bound connections ends up empty.
        G.storeType = 1;
        try {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        } finally {
            G.storeType = storeType;
        }
    }
}
