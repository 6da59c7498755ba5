/*
 * Robolectric tests drive the book app's home screen, a shortcut screen and the backup screen by
 * clicking views and reading what the shadows record. `opened` clicks one tile and returns the
 * class of the activity it started, so each tile check is one assertion. The backup test first
 * points shadow external storage at a temp directory and grants a storage permission. It then
 * writes a highlight row through BookmarkDao, backs up, and deletes the row. Finally it answers
 * the restore picker with a document URI for the file it just wrote.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.provider.DocumentsContract;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookToolsTest {

    /**
     * The click only queues the start intent in the shadow, and getNextStartedActivity takes it
     * off the queue. Each call therefore consumes one started activity, and a tile that starts
     * nothing gives null and fails on getComponent.
     */
    private static String opened(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bookHomeTilesOpenTheirScreens() {
        BookHomeActivity home = Robolectric.buildActivity(BookHomeActivity.class).setup().get();
        assertEquals(ActivityBookList.class.getName(), opened(home, R.id.btnBook));
        assertEquals(AudioActivity.class.getName(), opened(home, R.id.btnAudio));
        assertEquals(gifCode.class.getName(), opened(home, R.id.imgBackContact));
        // The buy tile also has its "type" extra checked, so it is read by hand rather than
        // through opened.
        home.findViewById(R.id.btnInvite).performClick();
        Intent buy = shadowOf(home).getNextStartedActivity();
        assertEquals(ActiveBook.class.getName(), buy.getComponent().getClassName());
        assertEquals("pay", buy.getStringExtra("type"));
    }

    @Test
    public void aShortcutTilePinsItsSection() {
        ActivityGhab ghab = Robolectric.buildActivity(ActivityGhab.class).setup().get();
        ghab.findViewById(R.id.l_l_book).performClick();
        // The ShortcutManager shadow keeps pin requests, so this list holds what the click asked
        // to pin: exactly one shortcut, with id "9", whose intent opens BookHomeActivity.
        List<ShortcutInfo> pinned = ghab.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("9", pinned.get(0).getId());
        assertEquals(BookHomeActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void aBackupRestoresARowDeletedAfterIt() {
        // External storage and its public directory both point at one fresh temp directory, so the
        // backup written under Downloads lands where the listing below looks.
        java.nio.file.Path storage = org.robolectric.RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.addExternalDir("storage");
        // The permission is granted before the screen is built, so the backup click finds it
        // already held.
        shadowOf((android.app.Application) G.appContext)
                .grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        BookmarkDao highlights = new BookmarkDao(G.appContext);
        // insertBookmark returns the row id as a long; it is narrowed to int for deleteBookmark.
        int id = (int) highlights.insertBookmark("kept", R.raw.season_one, 5, 9);

        ActivityAparat aparat = Robolectric.buildActivity(ActivityAparat.class).setup().get();
        aparat.findViewById(R.id.btn_backup).performClick();
        File[] backups = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ghab").listFiles();
        assertEquals(1, backups.length);
        // The test fixes only the prefix and suffix of the backup name; the middle is not checked.
        assertTrue(backups[0].getName().startsWith("backup-") && backups[0].getName().endsWith(".DB"));

        // The row is deleted after the backup, so the backup file holds its only copy and the
        // restore must bring it back from there.
        highlights.deleteBookmark(id);
        assertEquals(0, highlights.queryBookmarks().getCount());

        aparat.findViewById(R.id.btn_restor).performClick();
        // Restore starts a picker for a result; its intent is kept so the result can be delivered
        // against it.
        Intent pick = shadowOf(aparat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Registering the external storage documents provider for the provider interface lets
        // lookups on the chosen document URI find that authority in the shadow package manager.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.externalstorage.documents";
        documents.providerInfo.packageName = "com.android.externalstorage";
        shadowOf(aparat.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        // The document id is "primary:" plus the path under the storage root, URI-encoded, and
        // names the file the backup click wrote.
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/"
                + Uri.encode("primary:Download/ghab/" + backups[0].getName()));
        shadowOf(aparat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));

        // A new BookmarkDao reads the database as it stands after the restore.
        Cursor restored = new BookmarkDao(G.appContext).queryBookmarks();
        assertEquals(1, restored.getCount());
        assertEquals("kept", restored.getString(restored.getColumnIndex("text")));
    }
}
