/*
 * Turns a count of minutes into text made of days, hours and minutes, taking singular or plural
 * words from string resources and joining the parts with the word_join resource.
 */
package com.norsavan.book.duration;

import android.content.Context;

import com.norsavan.book.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationFormatter {

    /**
     * duration is in minutes. For example, with 1500: days is 1, hours is 25 % 24 = 1, and minutes
     * is 1500 % 60 = 0. The days branch then prints the day and hour parts and leaves out the
     * minute part.
     */
    public static String formatDuration(Context context, int duration) {
        long days = TimeUnit.MINUTES.toDays(duration);
        long hours = TimeUnit.MINUTES.toHours(duration) % TimeUnit.DAYS.toHours(1);
        int minutes = (int) (duration % TimeUnit.HOURS.toMinutes(1));

        String result;
        if (days > 0) {
            // When minutes is 0, the format string has no third %d. String.format ignores surplus
            // arguments, so the same argument list works for both shapes. Digits follow the
            // default locale.
            result = String.format(
                    Locale.getDefault(),
                    "%d " + context.getString(days > 1 ? R.string.word_days : R.string.word_day) + ", %d " +
                            context.getString(hours > 1 ? R.string.word_hours : R.string.word_hour) +
                            ((minutes > 0) ? ", " + context.getString(R.string.word_join) + " %d " + context.getString(minutes > 1 ? R.string.word_minutes : R.string.word_minute) : ""),
                    days, hours, minutes
            );
        } else if (hours > 0) {
            result = String.format(
                    Locale.getDefault(),
                    "%d " + context.getString(hours > 1 ? R.string.word_hours : R.string.word_hour) +
                            ((minutes > 0) ? " " + context.getString(R.string.word_join) + " %d " + context.getString(minutes > 1 ? R.string.word_minutes : R.string.word_minute) : ""),
                    hours, minutes
            );
        } else {
            result = String.format(
                    Locale.getDefault(),
                    "%d " + context.getString(minutes > 1 ? R.string.word_minutes : R.string.word_minute),
                    minutes
            );
        }

        return result;
    }
}
