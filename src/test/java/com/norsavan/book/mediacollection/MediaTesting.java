/*
 * Static helpers for the media and bulletin tests. startServer and stopServer bracket each test.
 * The first points G.siteUrl and G.baseUrl at a fresh local server, sets a fixed length for every
 * media source and empties FileProvider's cached roots. The second restores the saved URLs and
 * clears the shared player fields. tapRow, swipe and layout feed hand-made touch events and layout
 * passes to views, while page and list find a hub's fragment or a RecyclerView.
 */
package com.norsavan.book.mediacollection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.testing.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.LocalServer;

/** Steps the media and bulletin tests share: the server for every URL, sounds, taps, storage. */
public final class MediaTesting {
    private MediaTesting() {}

    /**
     * Read once when the class loads, before any test changes G, so stopServer can put the
     * originals back.
     */
    private static final String SITE = G.siteUrl, BASE = G.baseUrl;

    /** The local server; the app's own file URLs (Glide, players) point at it too. */
    public static LocalServer startServer() throws Exception {
        LocalServer server = TestSupport.startServer();
        G.siteUrl = server.url();
        // baseUrl is the server root plus application/.
        G.baseUrl = server.url() + "application/";
        // Robolectric's player knows no stream: every source plays for 90 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        // FileProvider keeps the folders of its first use; each test has new ones.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is made accessible and then read with a
        // null receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    public static void stopServer(LocalServer server) {
        server.stop();
        G.siteUrl = SITE;
        G.baseUrl = BASE;
        // Resets the static player fields the screens share, so playback state does not carry into
        // the next test.
        G.mediaPlayer = null;
        G.playingMediaId = "0";
    }

    /** What a user allows: all-files access and the storage permissions the screens ask for. */
    public static void allowStorage() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // As on a device, the public Download folder lies inside the external storage (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // All-files access is an app op rather than a permission, so it is set for this app's uid
        // and package; the two storage permissions are granted separately below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A finger tap on the row at this adapter position. */
    public static void tapRow(RecyclerView list, int position) {
        // Scrolling first gives the row a view; findViewByPosition returns null for a row with no
        // view, and getLeft would then throw.
        list.scrollToPosition(position);
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Taps the row's centre in the list's coordinates: a row at left 0 and top 100, sized 320
        // by 80, gets x 160 and y 140.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, so the pair reads as a tap rather than a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the click posted, so the started activity is recorded before the caller
        // checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A quick finger stroke across the view, right to left (to the next item) or left to right. */
    public static void swipe(View view, boolean toTheLeft) {
        // Right to left runs from x 300 to x 20 at height 200, with a move at 160 halfway.
        float from = toTheLeft ? 300 : 20, to = toTheLeft ? 20 : 300;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
    }

    /** Lays the list out again at its size, as the next frame would. */
    public static void layout(RecyclerView list) {
        // A list with no size yet is measured as at least 320 by 400, so rows can still be laid
        // out; a 0-width list gets 320.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 400), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
    }

    /** The hub's page of this class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity hub, Class<T> type) {
        // Returns the first fragment of the type that the hub's fragment manager holds; if none is
        // there, the test fails with the class name.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The RecyclerView with this id inside a view. */
    public static RecyclerView list(View root, int id) {
        // Returns null if root holds no view with this id.
        return root.findViewById(id);
    }
}
