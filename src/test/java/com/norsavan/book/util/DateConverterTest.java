/*
 * Unit tests of DateConverter. They check conversions in both directions on fixed days, the
 * zero-padded Gregorian form, and a day-by-day sweep from 1990 through 2039 that checks both
 * directions and that the padded strings sort in date order.
 */
package com.norsavan.book.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

/**
 * Dates are stored in Gregorian form and shown in the Jalali calendar; reports compare the padded
 * Gregorian form as text. Known pairs: 1 Farvardin is Nowruz (21 March 2023, 20 March 2024).
 */
public class DateConverterTest {

    @Test
    public void gregorianToJalaliOnKnownDays() {
        // toJalaliString does not pad its fields, so month 1 comes out as "1", not "01".
        assertEquals("1402/1/1", DateConverter.toJalaliString(2023, 3, 21, "/"));
        assertEquals("1403/1/1", DateConverter.toJalaliString(2024, 3, 20, "/"));
        // These cover a Gregorian leap day, 29 February 2024, and 1403/12/30, a 30th day of the
        // last Jalali month.
        assertEquals("1402/12/10", DateConverter.toJalaliString(2024, 2, 29, "/"));
        assertEquals("1378-10-11", DateConverter.toJalaliString(2000, 1, 1, "-"));
        assertEquals("1403/12/30", DateConverter.toJalaliString(2025, 3, 20, "/"));
    }

    @Test
    public void jalaliToGregorianOnKnownDays() {
        assertEquals("2023-3-21", DateConverter.jalaliToGregorian(1402, 1, 1, "-"));
        assertEquals("2024/3/20", DateConverter.jalaliToGregorian(1403, 1, 1, "/"));
        assertEquals("2024-2-29", DateConverter.jalaliToGregorian(1402, 12, 10, "-"));
        assertEquals("2025-3-20", DateConverter.jalaliToGregorian(1403, 12, 30, "-"));
        assertEquals("2000-1-1", DateConverter.jalaliToGregorian(1378, 10, 11, "-"));
    }

    @Test
    public void paddedFormIsYearMonthDayWithTwoDigitFields() {
        assertEquals("2023-03-25", DateConverter.toGregorianPaddedString(1402, 1, 5, "-"));
        assertEquals("2000-01-01", DateConverter.toGregorianPaddedString(1378, 10, 11, "-"));
        assertEquals("2024/12/31", DateConverter.toGregorianPaddedString(1403, 10, 11, "/"));
    }

    @Test
    public void everyDayConvertsBothWaysAndPaddedFormSortsLikeTheDates() {
        String previous = "";
        for (LocalDate d = LocalDate.of(1990, 1, 1); d.isBefore(LocalDate.of(2040, 1, 1)); d = d.plusDays(1)) {
            String[] j = DateConverter.toJalaliString(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), "/").split("/");
            int jy = Integer.parseInt(j[0]), jm = Integer.parseInt(j[1]), jd = Integer.parseInt(j[2]);
            // Round trip: the Jalali parts parsed back from the string must convert to the same
            // day in unpadded form.
            assertEquals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(),
                    DateConverter.jalaliToGregorian(jy, jm, jd, "-"));
            String padded = DateConverter.toGregorianPaddedString(jy, jm, jd, "-");
            // LocalDate.toString gives yyyy-MM-dd for these years, so the padded form must equal
            // it exactly.
            assertEquals(d.toString(), padded);
            // Text order matches date order only because every field has a fixed width. Unpadded,
            // "2023-3-9" would sort after "2023-10-1".
            assertTrue(padded.compareTo(previous) > 0);
            previous = padded;
        }
    }
}
