/*
 * Converts a Jalali year, month and day to the Gregorian date, returned as year, month and day
 * joined by SplitChar with no zero padding.
 */
package com.norsavan.book.data2;

public class PersianDateFormatter {
    public static String formatDate(int Year, int Month, int Day, String SplitChar) {
        int gy, gm, gd, days, gdm[];
        if (Year > 979) {
            gy = 1600;
            Year -= 979;
        } else {
            gy = 621;
        }

        // Months 1-6 have 31 days and 7-12 have 30. For 1400/1/1 days is 153847, gy becomes 2000
        // after the 400-year step, 2020 after the 4-year step and 2021 with day 80, and the month
        // loop, whose gdm[0] of 0 makes gm 1-based, gives 2021/3/21.
        days = (365 * Year) + (((int) (Year / 33)) * 8) + ((int) (((Year % 33) + 3) / 4)) + 78 + Day + ((Month < 7) ? (Month - 1) * 31 : ((Month - 7) * 30) + 186);
        gy += 400 * ((int) (days / 146097));
        days %= 146097;

        if (days > 36524) {
            gy += 100 * ((int) (--days / 36524));
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * ((int) (days / 1461));
        days %= 1461;

        if (days > 365) {
            gy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        gd = days + 1;
        gdm = new int[]{0, 31, ((gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0)) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        for (gm = 0; gm < 13; gm++) {
            int v = gdm[gm];
            if (gd <= v) break;
            gd = gd - v;
        }

        return String.valueOf(gy) + SplitChar + gm + SplitChar + gd;
    }

}
