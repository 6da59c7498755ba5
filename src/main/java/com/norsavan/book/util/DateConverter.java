/*
 * Converts dates between the Gregorian and Jalali calendars by integer day counting, and uses that
 * to bound a Jalali day picker. toJalaliString and jalaliToGregorian each reduce a date to a day
 * number, remove whole multi-year cycles, then split what is left into year, month and day joined
 * by sa. limitDayPicker and toGregorianPaddedString parse those strings back, so they depend on
 * the separator they pass.
 */
package com.norsavan.book.util;

import android.widget.NumberPicker;

import java.util.Locale;

public class DateConverter {

    /**
     * Months and days come out unpadded; e.g. (2023, 3, 21, "/") gives gy 423, gy2 424 and
     * g_day_no 154498; twelve 12053-day blocks add 396 to 979 giving 1375, six 1461-day blocks add
     * 24 giving 1399, and the remaining 1096 drops to 1095, adding 3 years with 0 left over, so
     * "1402/1/1".
     */
    public static String toJalaliString(int year, int month, int day,String sa) {
        int[] g_d_m = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int jy;
        int gy;
        if (year > 1600) {
            jy = 979;
            gy = year - 1600;
        } else {
            jy = 0;
            gy = year - 621;
        }

        int gy2 = (month > 2) ? gy + 1 : gy;

        int g_day_no = 365 * gy + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                - 80 + day + g_d_m[month - 1];

        jy += 33 * (g_day_no / 12053);
        g_day_no = g_day_no % 12053;

        jy += 4 * (g_day_no / 1461);

        g_day_no %= 1461;

        if (g_day_no > 365) {
            g_day_no--;
            jy += g_day_no / 365;
            g_day_no %= 365;
        }

        int jm = 0;
        int jd = 0;
        // The first six Jalali months here have 31 days (6 * 31 = 186) and the rest 30, so day
        // numbers below 186 split by 31.
        if (g_day_no < 186) {
            jm = 1 + (g_day_no / 31);
            jd = 1 + (g_day_no % 31);
        } else {
            jm = 7 + ((g_day_no - 186) / 30);
            jd = 1 + ((g_day_no - 186) % 30);
        }

        return jy+sa+jm+sa+jd;
    }

    public static String jalaliToGregorian(int year, int month, int day,String sa) {
        int gy;
        int jy = year;
        if (jy > 979) {
            gy = 1600;
            jy -= 979;
        } else {
            gy = 621;
        }

        // Day count of the Jalali date: eight leap days per whole 33-year block, plus those in the
        // partial block, then 31-day months for 1..6 and 30-day months after day 186.
        int j_day_no = 365 * jy + (jy / 33) * 8 + ((jy % 33 + 3) / 4) + 78 + day
                + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);

        gy += 400 * (j_day_no / 146097); // 146097 = 400 * 365 + 400/4 - 400/100 + 400/400
        j_day_no %= 146097;

        if (j_day_no > 36524)
        {
            j_day_no--;
            gy += 100 * (j_day_no / 36524);
            j_day_no %= 36524;

            if (j_day_no >= 365)
                j_day_no++;
        }

        gy += 4 * (j_day_no / 1461); // 1461 = 365 * 4 + 4/4
        j_day_no %= 1461;

        if (j_day_no > 365) {
            j_day_no--;
            gy += j_day_no / 365;
            j_day_no %= 365;
        }

        int gd = j_day_no + 1;
        // Index 0 holds 0, so the loop below never stops there and gm ends 1-based; February
        // follows the Gregorian leap rule for gy.
        int sal_a[] = new int[13];
        sal_a[0]=0;
        sal_a[1]=31;
         sal_a[2] = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0 ? 29 : 28;
         sal_a[3]=31;
         sal_a[4]=30;
        sal_a[5]=31;
        sal_a[6]=30;
        sal_a[7]=31;
        sal_a[8]=31;
        sal_a[9]=30;
        sal_a[10]=31;
        sal_a[11]=30;
        sal_a[12]=31;
        int gm = 0;
        // Subtracts month lengths until gd fits; e.g. 1402/1/1 reaches gy 2023 with gd 80, minus
        // 31 and 28 leaves 21 in month 3, giving 2023/3/21.
        for (; gm < 13; gm++) {
            int days = sal_a[gm];
            if (gd <= days) {
                break;
            }
            gd -= days;
        }

        return gy+sa+gm+sa+gd;
    }

    /**
     * Keeps dayPicker within the Jalali month set in yearPicker and monthPicker, now and whenever
     * either changes. For month 12, day 30 is kept only if it survives a round trip.
     */
    public static void limitDayPicker(final NumberPicker yearPicker, final NumberPicker monthPicker, final NumberPicker dayPicker) {
        NumberPicker.OnValueChangeListener dayRangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearPicker.getValue();
                int month = monthPicker.getValue();
                String[] g = jalaliToGregorian(year, 12, 30, "/").split("/");
                boolean esfand30 = toJalaliString(Integer.parseInt(g[0]), Integer.parseInt(g[1]), Integer.parseInt(g[2]), "/").split("/")[1].equals("12");
                dayPicker.setMaxValue(month <= 6 ? 31 : month <= 11 || esfand30 ? 30 : 29);
            }
        };
        yearPicker.setOnValueChangedListener(dayRangeListener);
        monthPicker.setOnValueChangedListener(dayRangeListener);
        // Runs the listener once so the range is right before any value changes.
        dayRangeListener.onValueChange(monthPicker, monthPicker.getValue(), monthPicker.getValue());
    }

    /**
     * jalaliToGregorian with a four-digit year and two-digit month and day, e.g. 1402/1/5 gives
     * "2023-03-25" with sa "-". Stored dates in this form compare correctly as text.
     */
    public static String toGregorianPaddedString(int year, int month, int day, String sa) {
        String[] g = jalaliToGregorian(year, month, day, "-").split("-");
        return String.format(Locale.US, "%04d%s%02d%s%02d",
                Integer.parseInt(g[0]), sa, Integer.parseInt(g[1]), sa, Integer.parseInt(g[2]));
    }
}
