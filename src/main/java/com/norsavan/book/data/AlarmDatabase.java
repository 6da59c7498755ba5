/*
 * Stores alarm settings in one SQLite table, "Wake", where each row is addressed by SQLite's
 * implicit rowid and also carries a separate numeric alarm_id. Inserts generate the alarm_id from
 * the clock and, when snooze is on, seed a SharedPreferences file named after the new rowid.
 * Deletes first cancel the broadcast PendingIntent keyed by alarm_id through AlarmIdStore, then
 * remove the row; replaceAlarm chains a delete and an insert. Reads map columns into AlarmRecord
 * objects, turning stored 1/0 values back into booleans. One Intent built in the constructor is
 * shared by cancellation and by insertAlarm, which adds an id_db extra to it.
 */
package com.norsavan.book.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norsavan.book.alarmclock.Activity.alarm_reciver;
import com.norsavan.book.model2.AlarmRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AlarmDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alarmDB.db";
    private static final String CONTACTS_TABLE_NAME = "Wake";
    /**
     * Targets alarm_reciver with a fixed action. Cancellation can only match a PendingIntent built
     * from an Intent with the same action and component and the same request code.
     */
    Intent alarmIntent;
    Context context;

    public AlarmDatabase(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops the table.
        super(context, DATABASE_NAME, null, 1);
        alarmIntent = new Intent(context, alarm_reciver.class);
        alarmIntent.setAction("com.ghab.intent.action.ALARM");
        this.context=context;

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key is declared, so rows are addressed by SQLite's implicit rowid. Boolean
        // columns hold the 1/0 that ContentValues writes, and the readers turn them back into
        // booleans with > 0.
        db.execSQL( "create table "+CONTACTS_TABLE_NAME+"(" +
                "TITLE TEXT," +
                "TIME TEXT," +
                "DAYS TEXT," +
                "MUSICTYPE TEXT," +
                "MUSICMEMMORY TEXT," +
                "MUSICSTORAGE TEXT," +
                "VOLUME TEXT," +
                "INCREASEVOLUME BOOLEAN," +
                "SNOOZE BOOLEAN," +
                "SNOOZENUM TEXT," +
                "COUNTNUM TEXT," +
                "SONGNAME TEXT," +
                "alarm_id TEXT," +
                "state BOOLEAN)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored alarm instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS "+CONTACTS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true only if a row with this rowid was removed. alarm_id is the PendingIntent
     * request code; if it does not parse as an int, the exception is swallowed and nothing is
     * cancelled, but the row is still deleted.
     */
    public boolean deleteAlarm(String rowId, String alarm_id) {
       try {int id=Integer.parseInt(alarm_id);
           AlarmIdStore.cancelAlarm(context,alarmIntent,id);
       } catch (Exception e) {}
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(CONTACTS_TABLE_NAME,"rowid=?",new String[]{String.valueOf(rowId)}) > 0;
    }
    public AlarmRecord getAlarm(String rID){
        AlarmRecord a=new AlarmRecord();
        SQLiteDatabase db = this.getReadableDatabase();
        // The state column is not requested here, so the returned record's state is always false.
        String[] columns = new String[] { "rowid","TITLE",  "TIME",  "DAYS",  "MUSICTYPE", "MUSICMEMMORY", "MUSICSTORAGE", "VOLUME",  "INCREASEVOLUME",  "SNOOZE", "SNOOZENUM", "COUNTNUM",  "SONGNAME", "alarm_id"};

        // rowid is unique, so at most one row matches. If none does, the record keeps its
        // defaults: rowId 0, null strings and false flags.
        Cursor cursor =db.query(CONTACTS_TABLE_NAME,                   columns,                  "rowid"+"=?",                  new String[]{String.valueOf(rID)},                     null,                     null,                     null,                     null                    );
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                a.setRowId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                a.setTitle(cursor.getString(cursor.getColumnIndex(columns[1])));
                a.setTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                a.setDays(cursor.getString(cursor.getColumnIndex(columns[3])));
                a.setMusicType(cursor.getString(cursor.getColumnIndex(columns[4])));
                a.setMusicMemory(cursor.getString(cursor.getColumnIndex(columns[5])));
                a.setMusicStorage(cursor.getString(cursor.getColumnIndex(columns[6])));
                a.setVolume(cursor.getString(cursor.getColumnIndex(columns[7])));
                a.setIncreaseVolume(cursor.getInt(cursor.getColumnIndex(columns[8]))>0);
                a.setSnooze(cursor.getInt(cursor.getColumnIndex(columns[9]))>0);
                a.setSnoozeNum(cursor.getString(cursor.getColumnIndex(columns[10])));
                a.setCountNum(cursor.getString(cursor.getColumnIndex(columns[11])));
                a.setSongName(cursor.getString(cursor.getColumnIndex(columns[12])));
                a.setAlarmId(cursor.getString(cursor.getColumnIndex(columns[13])));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return a;
    }
    public List<AlarmRecord> getAllAlarms() {
        List<AlarmRecord> list=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] { "rowid","TITLE",  "TIME",  "DAYS",  "MUSICTYPE", "MUSICMEMMORY", "MUSICSTORAGE", "VOLUME",  "INCREASEVOLUME",  "SNOOZE", "SNOOZENUM", "COUNTNUM",  "SONGNAME", "alarm_id","state"};

        // There is no selection or ordering, so every row comes back in whatever order SQLite
        // yields. An empty table gives an empty list.
        Cursor cursor =db.query(CONTACTS_TABLE_NAME,                   columns,                  null,                  null,                     null,                     null,                     null,                   null                    );
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                AlarmRecord a=new AlarmRecord();
                a.setRowId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                a.setTitle(cursor.getString(cursor.getColumnIndex(columns[1])));
                a.setTime(cursor.getString(cursor.getColumnIndex(columns[2])));
                a.setDays(cursor.getString(cursor.getColumnIndex(columns[3])));
                a.setMusicType(cursor.getString(cursor.getColumnIndex(columns[4])));
                a.setMusicMemory(cursor.getString(cursor.getColumnIndex(columns[5])));
                a.setMusicStorage(cursor.getString(cursor.getColumnIndex(columns[6])));
                a.setVolume(cursor.getString(cursor.getColumnIndex(columns[7])));
                a.setIncreaseVolume(cursor.getInt(cursor.getColumnIndex(columns[8]))>0);
                a.setSnooze(cursor.getInt(cursor.getColumnIndex(columns[9]))>0);
                a.setState(cursor.getInt(cursor.getColumnIndex(columns[14]))>0);
                a.setSnoozeNum(cursor.getString(cursor.getColumnIndex(columns[10])));
                a.setCountNum(cursor.getString(cursor.getColumnIndex(columns[11])));
                a.setSongName(cursor.getString(cursor.getColumnIndex(columns[12])));
                a.setAlarmId(cursor.getString(cursor.getColumnIndex(columns[13])));
                list.add(a);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    public Long insertAlarm (String title, String time, String days,String musicType, String musicMemory, String musicStorage, Float volume, Boolean increaseVolume, Boolean snooze, String snoozeNum, String countNum, String songName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The alarm id comes from the clock, not from the rowid; see generateAlarmId.
        int alarm_id = generateAlarmId();
        contentValues.put("TITLE", title);
        contentValues.put("TIME", time);
        contentValues.put("DAYS", days);
        contentValues.put("MUSICTYPE", musicType);
        contentValues.put("MUSICMEMMORY", musicMemory);
        contentValues.put("MUSICSTORAGE", musicStorage);
        // The Float lands in a TEXT-affinity column, so it is stored, and later read back, as a
        // string such as "0.5".
        contentValues.put("VOLUME", volume);
        contentValues.put("INCREASEVOLUME", increaseVolume);
        contentValues.put("SNOOZE", snooze);
        contentValues.put("SNOOZENUM", snoozeNum);
        contentValues.put("COUNTNUM", countNum);
        contentValues.put("SONGNAME", songName);
        contentValues.put("alarm_id", alarm_id);
        // New alarms always start enabled.
        contentValues.put("state",true);

         Long id = db.insert(CONTACTS_TABLE_NAME, null, contentValues);

        // snooze is unboxed here, so null throws. The preferences file is named after the new
        // rowid, e.g. "12". It starts alarmCount at 0 and alarmCountSelect at countNum, which must
        // parse as an int.
        if (snooze){
            SharedPreferences preferences = context.getSharedPreferences(id+"", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int cc=0;
            editor.putInt("alarmCount", cc);
            editor.putInt("alarmCountSelect", Integer.parseInt(countNum));
            editor.putBoolean("week", false);
            editor.commit();
        }
        
        if (id > 0) {
            // The extra is set on the shared alarmIntent, so it stays on that Intent for later
            // uses such as cancellation in deleteAlarm. Extras do not affect PendingIntent
            // matching.
            alarmIntent.putExtra("id_db", id+"");
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());

            // set time to calander object
            instance.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
            // time must be in "H:M" form. For example, "07:30" splits to ["07","30"], giving hour
            // 7 and minute 30. A value without a colon throws ArrayIndexOutOfBoundsException, and
            // non-digits throw NumberFormatException.
            instance.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));

            Log.i("alarm",time.split(":")[0]);
            Log.i("alarm",time.split(":")[1]);


        }

        // Returns the new rowid, or -1 when db.insert failed.
        return id;
    }
    public Long replaceAlarm (String  rowID,String title, String time, String days,String musicType, String musicMemory, String musicStorage, float volume, Boolean increaseVolume, Boolean snooze, String snoozeNum, String countNum, String songName,String alarm_id)
    {
        // Deleting and re-inserting gives the alarm a new rowid and a new alarm_id and resets
        // state to true. Callers must use the returned id, not rowID.
        deleteAlarm(rowID,alarm_id);
        return insertAlarm( title,  time,  days,  musicType,  musicMemory,  musicStorage,  volume,  increaseVolume, snooze,  snoozeNum,  countNum,  songName);
    }

    /**
     * Returns true even when no row matched rowID.
     */
    public boolean updateState(boolean st,String rowID){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues data=new ContentValues();
        data.put("state",st);
        db.update(CONTACTS_TABLE_NAME,data,"rowid=?",new String[]{String.valueOf(rowID)});
        return true;
    }

    /**
     * Formats the current time as ddHHmmss and adds 0..298. For example, day 25 at 14:03:07 gives
     * 25140307 plus the offset. The largest possible value, 31235959 + 298, fits in an int.
     */
    public int generateAlarmId() {
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
        return Integer.parseInt(sdf.format(curDate)) + new Random().nextInt(299);
    }

}
