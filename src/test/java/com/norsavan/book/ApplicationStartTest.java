/*
 * Checks that the application named in the manifest fills G's static fields when created, and that
 * its device id, a 36-character string of lowercase hex and dashes, comes back unchanged when
 * onCreate runs again.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationFromManifestSetsUpGlobalsAndKeepsItsDeviceId() {
        G app = (G) RuntimeEnvironment.getApplication();
        assertSame(app, G.appContext);
        assertNotNull(G.preferences);
        String first = G.uuid;
        assertTrue(first.matches("[0-9a-f-]{36}"));

        G.uuid = null;
        app.onCreate();
        assertEquals(first, G.uuid);
    }
}
