/*
 * Checks DialogHelper's two shop dialogs over MainActivity. In the first, the active button starts
 * ActiveBook with type "pay". In the second, the more button starts a screen carrying the given
 * link, and the active button starts ActiveAccounting. Both dismiss listeners bump one counter,
 * which must read 2 once the main looper has run.
 */
package com.norsavan.book.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norsavan.book.ActiveBook;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.MainActivity;
import com.norsavan.book.R;
import com.norsavan.book.accounting.ActiveAccounting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void shopDialogsLeadToTheirPurchaseScreenAndTellWhenTheyClose() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogHelper helper = new DialogHelper(screen);
        // An AtomicInteger lets both lambdas count into one effectively final variable.
        AtomicInteger closed = new AtomicInteger();

        helper.showShopTwoDialog("https://studio.example/guide", d -> closed.incrementAndGet());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActive).performClick();
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActiveBook.class.getName(), book.getComponent().getClassName());
        assertEquals("pay", book.getStringExtra("type"));

        helper.showShopTreeDialog("https://studio.example/guide", d -> closed.incrementAndGet());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMore).performClick();
        assertEquals("https://studio.example/guide", shadowOf(screen).getNextStartedActivity().getStringExtra("link"));
        // The more click left the dialog open, so the latest dialog is still the second one and
        // its active button can be clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActive).performClick();
        assertEquals(ActiveAccounting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Dismiss callbacks are posted to the main looper, so it is idled before counting.
        shadowOf(screen.getMainLooper()).idle();
        // Two means each dialog closed once, and the more click closed nothing.
        assertEquals(2, closed.get());
    }
}
