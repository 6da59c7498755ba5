/*
 * Cancels a scheduled broadcast alarm and drops its request code from a JSON array of ids kept in
 * the default SharedPreferences under "<package>:alarms". cancelAlarm is the only public entry. It
 * rebuilds the PendingIntent from the caller's Intent and request code, cancels it, then rewrites
 * the stored id list by loading, filtering and saving it.
 */
package com.norsavan.book.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AlarmIdStore {

    public static void cancelAlarm(Context context, Intent intent, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_CANCEL_CURRENT yields a PendingIntent for this Intent and requestCode. It is then
        // removed from AlarmManager and invalidated itself.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        removeAlarmId(context, requestCode);
    }
    private static List<Integer> loadAlarmIds(Context context) {
        List<Integer> alarmIds = new ArrayList<>();

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as "[]". Parse errors are printed, and whatever ids were read
            // before the error are returned.
            String json = prefs.getString(context.getPackageName() + ":alarms", "[]");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                alarmIds.add(jsonArray.getInt(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmIds;
    }

    private static void removeAlarmId(Context context, int id) {
        List<Integer> alarmIds;

        {
            alarmIds = loadAlarmIds(context);
            for (int i = 0; i < alarmIds.size(); i++) {
                // Integer is unboxed, so this compares values, not references; remove(i) removes
                // by index.
                if (alarmIds.get(i) == id)
                    alarmIds.remove(i);
            }
        }

        saveAlarmIds(context, alarmIds);
    }

    private static void saveAlarmIds(Context context, List<Integer> alarmIds) {
        JSONArray jsonArray = new JSONArray();

        for (Integer id : alarmIds) {
            jsonArray.put(id);
        }

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(context.getPackageName() + ":alarms", jsonArray.toString());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.apply();
    }
}
