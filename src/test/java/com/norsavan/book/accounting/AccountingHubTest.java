/*
 * Checks that each tile of the accounting hub starts its own section and that the back image
 * finishes the hub. It also checks that the two calculator screens finish on back. Tiles and their
 * expected classes sit in two arrays matched by index.
 */
package com.norsavan.book.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norsavan.book.R;
import com.norsavan.book.accounting.calculation.activity.MainCalcVam;
import com.norsavan.book.accounting.calculation.activity.Sepordeh;
import com.norsavan.book.accounting.calculation.activity.glod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountingHubTest {

    @Test
    public void everyTileOpensItsSection() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays must keep the same length and order. The loop reads sections at each
        // tile's index, so a missing class throws ArrayIndexOutOfBoundsException and a swapped one
        // fails the assertion.
        int[] tiles = {R.id.l_l_check, R.id.l_l_debt, R.id.l_l_installment, R.id.l_l_visit, R.id.l_l_user,
                R.id.l_l_bank, R.id.l_l_loan, R.id.l_l_calc_vam, R.id.l_l_sepordeh, R.id.l_l_gold};
        // Several sections are classes named MainActivity in different packages, so they are fully
        // qualified. The hub itself is this package's MainActivity.
        Class<?>[] sections = {com.norsavan.book.accounting.cheque.MainActivity.class,
                com.norsavan.book.accounting.debtor.MainActivity.class,
                com.norsavan.book.accounting.installments.MainActivity.class,
                com.norsavan.book.accounting.visitcard.MainActivity.class,
                com.norsavan.book.accounting.people.MainActivity.class,
                com.norsavan.book.accounting.bank.MainActivity.class,
                com.norsavan.book.accounting.loan.MainActivity.class,
                MainCalcVam.class, Sepordeh.class, glod.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            // Each click pops one started intent, so a tile that starts nothing fails here with a
            // NullPointerException.
            assertEquals(sections[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        hub.findViewById(R.id.img_back).performClick();
        // isFinishing is true only once the click has called finish on the hub.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void theTwoCalculatorScreensOpenAndGoBack() {
        MainCalcVam loanCalculator = Robolectric.buildActivity(MainCalcVam.class).setup().get();
        loanCalculator.findViewById(R.id.img_back).performClick();
        assertTrue(loanCalculator.isFinishing());
        Sepordeh depositCalculator = Robolectric.buildActivity(Sepordeh.class).setup().get();
        depositCalculator.findViewById(R.id.img_back).performClick();
        assertTrue(depositCalculator.isFinishing());
    }
}
