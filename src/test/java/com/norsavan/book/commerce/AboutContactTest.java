/*
 * Tests that each tile in the about-us and contact-us grids hands an address to webShow, and that
 * webShow loads exactly that address into its WebView. A last test checks that the shop screen's
 * back button finishes it.
 */
package com.norsavan.book.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityShop;
import com.norsavan.book.R;
import com.norsavan.book.webShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article and video grids (about us, contact us) and the static shop screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {

    /** Taps the tile and opens the page it sends to webShow; returns the address webShow loads. */
    private static String page(Activity grid, int tile) {
        // The click only records an intent, so the helper checks that the target is webShow, then
        // builds webShow from that same intent. It then requires the WebView's last loaded URL to
        // equal the "link" extra, which shows the address passed through unchanged. The returned
        // URL lets each test check the per-tile address.
        grid.findViewById(tile).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(webShow.class.getName(), next.getComponent().getClassName());
        webShow browser = Robolectric.buildActivity(webShow.class, next).setup().get();
        String loaded = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(next.getStringExtra("link"), loaded);
        return loaded;
    }

    @Test
    public void aboutUsTilesOpenTheirArticles() {
        ActivityAboutUs grid = Robolectric.buildActivity(ActivityAboutUs.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityAboutUs.class)).setup().get();
        // Each tile in a grid has its own address, so both tiles are checked.
        assertEquals("https://publisher.example/blog/hesabdari/article-402", page(grid, R.id.l_l_check));
        assertEquals("https://publisher.example/blog/hesabdari/article-401", page(grid, R.id.l_l_debt));
    }

    @Test
    public void contactUsTilesOpenTheirVideos() {
        ActivityContactUs grid = Robolectric.buildActivity(ActivityContactUs.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityContactUs.class)).setup().get();
        // The contact grid reuses the l_l_check id, but it leads to a different address than the
        // same id does in the about grid.
        assertEquals("https://media-site.example/aparat/hesabdari/article-216", page(grid, R.id.l_l_check));
    }

    @Test
    public void shopScreenShowsAndClosesWithBack() {
        ActivityShop shop = Robolectric.buildActivity(ActivityShop.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityShop.class)).setup().get();
        shop.findViewById(R.id.btnBack).performClick();
        // isFinishing becomes true once finish() has been called, which is all the back button is
        // expected to do.
        assertTrue(shop.isFinishing());
    }
}
