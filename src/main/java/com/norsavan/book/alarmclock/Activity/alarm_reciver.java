/*
 * Handles an alarm broadcast. It loads the AlarmRecord named by the "id_db" extra from
 * AlarmDatabase, works out today's day of week, and opens viewalarm for that id only if the
 * record's days string contains that day number. The weekday comes from Calendar.DAY_OF_WEEK, 1
 * for Sunday through 7 for Saturday.
 */
package com.norsavan.book.alarmclock.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class alarm_reciver extends BroadcastReceiver {
    AlarmDatabase database;
    AlarmRecord alarm;

    @Override
    public void onReceive(Context context, Intent intent) {
        database = new AlarmDatabase(context);
        // The intent must carry extras with an "id_db" string.
        alarm = database.getAlarm(intent.getExtras().getString("id_db"));
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int mo = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        DateConverter.toJalaliString(year, mo, day, "/");
        SimpleDateFormat outFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        try {
            // Formatting the date as a weekday name and parsing it back leaves a date near the
            // start of 1970 on the same weekday, so DAY_OF_WEEK below still gives today's weekday.
            now.setTime(outFormat.parse(outFormat.format(now.getTime())));
            int dayInWeek = now.get(Calendar.DAY_OF_WEEK);
            dayInWeek = dayInWeek != 0 ? dayInWeek : 7;
            // Day numbers are matched as substrings of the stored days string: on a Tuesday
            // dayInWeek is 3, so days "357" fires the alarm and "1246" does not.
            if (alarm.getDays().contains("" + dayInWeek)) {
                // open the alarm screen for this alarm id
                Intent a = new Intent(context, viewalarm.class);
                a.putExtra("id_db", intent.getExtras().getString("id_db"));
                // NEW_TASK is needed because a receiver's context is not an Activity.
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(a);
                Log.i("alarm", "resiver");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
