/*
 * Prints what a user would first see, as a diagnostic run with no assertions. start finds the
 * launcher through the package manager, points the app's global URLs at a fresh local server, runs
 * the activity for a fixed three seconds, then dumps the visible texts and restores the URLs.
 * print walks the view tree depth first.
 */
package com.norsavan.book;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import server.LocalServer;

/**
 * The app's start under Robolectric, its host here: creates the application from the manifest,
 * starts the activity that the manifest names as launcher and prints its class and the texts its
 * screen shows. The app's requests, and its images, videos and web pages (G.siteUrl, G.baseUrl),
 * go to the local server stand-in (stubs/server), started here on a free port. Run it with:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setPackage limits the query to this app's activities; if several declare the launcher
        // category, the first match is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            System.out.println("The launcher activity is not in the build yet.");
            return;
        }
        String name = launchers.get(0).activityInfo.name;
        // Port 0 lets the server pick a free port, and its url() then feeds both the property and
        // the globals.
        LocalServer server = LocalServer.start(0);
        System.setProperty("api.local", server.url());
        // The old URLs are saved because G's fields are static and outlive this test.
        String site = G.siteUrl, base = G.baseUrl;
        G.siteUrl = server.url();
        G.baseUrl = server.url() + "application/";
        System.out.println("Local server: " + server.url());
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(app, name)).setup().get();
        // Runs the main looper repeatedly for three seconds so callbacks posted by background
        // requests are delivered before printing.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("Launcher: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        server.stop();
        G.siteUrl = site;
        G.baseUrl = base;
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, since its children are visited only below this
        // check.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
