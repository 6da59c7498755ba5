/*
 * Schedules and cancels broadcast alarms keyed by an int request code, and keeps a JSON array of
 * alarm ids in the default SharedPreferences under "<package name>:alarms". cancel rebuilds the
 * PendingIntent for an intent and id, withdraws it from AlarmManager, cancels it, and then drops
 * the id from the stored list, with loadAlarmIds and saveAlarmIds reading and rewriting the whole
 * list each time.
 */
package com.norsavan.book.data2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AlarmScheduler {
    public static void schedule(Context context, Intent intent, int id, String time) {

        // builds the pending intent and parses the trigger time; no alarm is registered here
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent matches an earlier one by request code and Intent.filterEquals, which
        // ignores extras, so callers must pass the same intent target and id they used before.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Throws NumberFormatException when time is not a decimal long, for example an empty
        // string.
        long futureInMillis = Long.parseLong(time);

    }



    public static void cancel(Context context, Intent intent, int id) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and returns a fresh one,
        // which is then passed to AlarmManager.cancel and cancelled itself.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        removeAlarmId(context, id);

    }


    private static List<Integer> loadAlarmIds(Context context) {
        List<Integer> alarms = new ArrayList<>();
        try {
            SharedPreferences shared =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields "[]", so the first read returns an empty list; on a parse error
            // the ids read so far are returned.
            String data = shared.getString(context.getPackageName() + ":" + "alarms", "[]");
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                alarms.add(array.getInt(i));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alarms;
    }

    private static void removeAlarmId(Context context, int id) {
        List<Integer> alarmIds = loadAlarmIds(context);
        for (int i = 0; i < alarmIds.size(); i++)
        {
            // An Integer compared with an int is unboxed, so this compares values, not references.
            if (alarmIds.get(i) == id) {
                alarmIds.remove(i);
            }
        }
        saveAlarmIds(context, alarmIds);
    }

    private static void saveAlarmIds(Context context, List<Integer> alarms) {
        JSONArray array = new JSONArray();
        for (Integer alarm : alarms) {
            array.put(alarm);
        }
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(context.getPackageName() + ":" + "alarms", array.toString());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
