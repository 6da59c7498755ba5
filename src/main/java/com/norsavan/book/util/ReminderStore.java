/*
 * Keeps reminders in one SQLite table, mapping each Reminder to a row through values and back
 * through read. Reads go through getReminders and getReminderById; writes go through
 * insertReminder, updateReminder and deleteReminder, each reaching the database through the
 * helper's getters. Insert makes a fresh alarm_id while update writes the one passed in, and
 * delete needs both the id and that alarm_id to match.
 */
package com.norsavan.book.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.reminder.model.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The reminders (reminders.db, table reminder). Rows are rung by the minute tick
 * (reminder.activity.alarm_reciver), so nothing is scheduled with AlarmManager here; alarm_id is
 * a time-based id like the other stores make, carried by the list's delete event.
 */
public class ReminderStore extends SQLiteOpenHelper {
    private static final String TABLE = "reminder";
    /**
     * This order fixes the indices read uses; repeat_interval is written by values but left out
     * here, so it is never read back.
     */
    private static final String[] COLUMNS = {"id", "title", "date", "time", "kind", "repeat_type",
            "repeat_value", "day_offset", "vibrate", "sound", "alarm_time", "alarm_id"};

    public ReminderStore(Context context) {
        super(context, "reminders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " date TEXT, time TEXT, kind TEXT, repeat_type TEXT, repeat_value TEXT,"
                + " day_offset TEXT, vibrate INTEGER, sound INTEGER, alarm_time TEXT,"
                + " repeat_interval TEXT, alarm_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every saved reminder before recreating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** "all" gives every reminder, "0".."3" those of that kind; oldest first, no header row. */
    public List<Reminder> getReminders(String kind) {
        List<Reminder> list = new ArrayList<>();
        // kind must not be null; "all" leaves both selection and arguments null so every row
        // matches.
        String where = kind.equals("all") ? null : "kind=?";
        String[] args = kind.equals("all") ? null : new String[]{kind};
        // try-with-resources closes the cursor even if read throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "id")) {
            while (cursor.moveToNext()) list.add(read(cursor));
        }
        return list;
    }

    /** The reminder with this id, or null. */
    public Reminder getReminderById(String id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "id=?", new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    public boolean insertReminder(Reminder reminder, String alarmMs, String intervalMs) {
        ContentValues values = values(reminder, alarmMs, intervalMs);
        // ddHHmmss parsed as an int loses its leading zero, e.g. the 5th at 14:30:07 gives
        // 5143007, and then 0..298 is added; the largest, 31235959 + 298, still fits an int.
        values.put("alarm_id", String.valueOf(Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date())) + new Random().nextInt(299)));
        // insert returns the new row id, or -1 when it fails.
        return getWritableDatabase().insert(TABLE, null, values) > -1;
    }

    public boolean updateReminder(String id, Reminder reminder, String alarmMs, String alarmId, String intervalMs) {
        ContentValues values = values(reminder, alarmMs, intervalMs);
        values.put("alarm_id", alarmId);
        // The alarm id is written as given, so callers pass the row's current one to keep it.
        return getWritableDatabase().update(TABLE, values, "id=?", new String[]{id}) > 0;
    }

    /** Deletes the reminder with this id and alarm id; true when a row went. */
    public boolean deleteReminder(String id, String alarmId) {
        // A mismatched alarm id leaves the row in place and returns false.
        return getWritableDatabase().delete(TABLE, "id=? and alarm_id=?", new String[]{id, alarmId}) > 0;
    }

    private static ContentValues values(Reminder reminder, String alarmMs, String intervalMs) {
        ContentValues values = new ContentValues();
        values.put("title", reminder.getTitle());
        values.put("date", reminder.getDate());
        values.put("time", reminder.getTime());
        values.put("kind", reminder.getKind());
        values.put("repeat_type", reminder.getRepeatType());
        values.put("repeat_value", reminder.getRepeatValue());
        values.put("day_offset", reminder.getDayOffset());
        values.put("vibrate", reminder.getVibrate());
        values.put("sound", reminder.getSound());
        values.put("alarm_time", alarmMs);
        values.put("repeat_interval", intervalMs);
        return values;
    }

    private static Reminder read(Cursor cursor) {
        Reminder reminder = new Reminder();
        reminder.setId(cursor.getInt(0));
        reminder.setTitle(cursor.getString(1));
        reminder.setDate(cursor.getString(2));
        reminder.setTime(cursor.getString(3));
        reminder.setKind(cursor.getString(4));
        reminder.setRepeatType(cursor.getString(5));
        reminder.setRepeatValue(cursor.getString(6));
        reminder.setDayOffset(cursor.getString(7));
        // vibrate and sound are stored as INTEGER, and any positive value reads as true.
        reminder.setVibrate(cursor.getInt(8) > 0);
        reminder.setSound(cursor.getInt(9) > 0);
        reminder.setAlarmTime(cursor.getString(10));
        reminder.setAlarmId(cursor.getString(11));
        return reminder;
    }
}
