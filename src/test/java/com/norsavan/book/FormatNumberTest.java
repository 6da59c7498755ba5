/*
 * Checks G.formatNumber on digit strings: null becomes "0", empty stays empty, and a comma goes
 * before every third digit counted from the right. A leading minus is not counted as a digit, so
 * "-123" gets no comma.
 */
package com.norsavan.book;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prices and balances are shown with G.formatNumber: thousands grouped with commas. */
@RunWith(RobolectricTestRunner.class)
public class FormatNumberTest {

    @Test
    public void groupsDigitsInThrees() {
        assertEquals("0", G.formatNumber(null));
        assertEquals("", G.formatNumber(""));
        assertEquals("123", G.formatNumber("123"));
        assertEquals("1,234", G.formatNumber("1234"));
        assertEquals("88,000", G.formatNumber("88000"));
        assertEquals("1,234,567", G.formatNumber("1234567"));
    }

    @Test
    public void keepsTheMinusSignOutOfTheGroups() {
        assertEquals("-1", G.formatNumber("-1"));
        assertEquals("-123", G.formatNumber("-123"));
        assertEquals("-1,234", G.formatNumber("-1234"));
        // Six digits after the sign form two full groups, so no comma is placed after the minus.
        assertEquals("-123,456", G.formatNumber("-123456"));
        assertEquals("-1,234,567", G.formatNumber("-1234567"));
    }
}
