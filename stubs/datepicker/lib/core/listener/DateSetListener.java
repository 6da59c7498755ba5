// Stand-in for the date picker's listener (datepicker.lib.core): told the chosen Jalali day, month and year.
package datepicker.lib.core.listener;

import java.util.Calendar;

public interface DateSetListener {
    /** calendar holds the chosen day in the Gregorian calendar; day, month (1-12) and year are Jalali. */
    void onDateSet(int id, Calendar calendar, int day, int month, int year);
}
