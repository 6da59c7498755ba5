/*
 * Stores targets in the table hadaf of hadaf.db through SQLiteOpenHelper at version 2, seeding the
 * file by copying a bundled asset when it does not exist yet. Readers turn rows into fresh Target
 * objects, and getItems puts a blank Target before the rows. insertItem and updateItem take a new
 * alarm request code from currentTimeId, store it in alarm_id and schedule through AlarmScheduler
 * with the shared alarmIntent; updateItem and deleteById cancel the old code first. Columns map to
 * Target setters by position, not by matching names.
 */
package com.norsavan.book.data2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.hadaf.activity.alarm_reciver;
import com.norsavan.book.model3.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HadafDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every insert, update and delete; extras written on it do not change PendingIntent
     * matching, so alarms differ only by request code.
     */
    Intent alarmIntent;
    Context context;
    /**
     * Directory of the app's databases, ending in a slash; the asset copy writes hadaf.db here.
     */
    private String databasePath;
    private AssetManager assets;

    public HadafDatabase(Context context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade when an existing file reports version 1.
        super(context, "hadaf.db", null, 2);
        this.context = context;
        assets = context.getAssets();
        databasePath = context.getApplicationInfo().dataDir + "/databases/";
        File dbDir = new File(databasePath);
        // mkdir creates only the last directory, relying on dataDir already existing.
        if (!dbDir.exists()) {
            dbDir.mkdir();
        }
        // The asset is copied before the helper first opens the file: copied under an open
        // connection, it would be overwritten by the empty database SQLite is creating.
        if (!new File(databasePath + "hadaf.db").exists()) {
            copyDatabaseFromAssets();
        }
        // The receiver class and action fix the intent identity that AlarmScheduler.cancel must
        // match later.
        alarmIntent = new Intent(context, alarm_reciver.class);
        alarmIntent.setAction("com.hadaf.intent.action.ALARM");
    }

    /**
     * Streams the asset databases/hadaf.db into databasePath in 8 KB chunks, replacing any file
     * there; IOExceptions are printed, not rethrown.
     */
    private void copyDatabaseFromAssets() {

        InputStream inputStream = null;

        try {

            inputStream = assets.open("databases/hadaf.db");

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(databasePath + "hadaf.db");

            byte[] buffer = new byte[8192];

            int size;

            // read returns -1 at end of stream, and each write copies only the size bytes just
            // read.
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs day of month, hour, minute and second into one int: the 25th at 14:03:07 gives
     * "25140307" = 25140307, and the 5th loses its leading zero, giving 5140307. The largest
     * value, 31235959, fits an int. Two calls within the same second, or the same day and time in
     * another month, give the same id.
     */
    public int currentTimeId() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("ddHHmmss", Locale.US);
        return Integer.parseInt(format.format(date));
    }

    /**
     * string is the row id to delete and id is the alarm request code to cancel; a non-numeric id
     * or any error from the scheduler is swallowed, so the row is still deleted. Returns true when
     * at least one row was removed.
     */
    public boolean deleteById(String string, String id) {
        try {
            AlarmScheduler.cancel(context, alarmIntent, Integer.parseInt(id));
        } catch (Exception ignored) {
        }

        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete("hadaf", "id=?", new String[]{String.valueOf(string)});
        return rows > 0;
    }

    public Target getTargetById(String id) {
        Target target = new Target();

        SQLiteDatabase db = this.getReadableDatabase();
        // The setters below follow this order: target_type goes to count, target_alarm to note,
        // alarm_id to key, archive to finished, vibrator to reminder, ring to archived, all_days
        // to amount and datecreate to category.
        String[] columns = {"id", "target_type", "title", "target_date", "target_alarm", "target_time", "description", "alarm_id", "image", "archive", "vibrator", "ring", "all_days", "datecreate", "percenthadaf"};
        String where = "id=?";
        Cursor cursor = db.query("hadaf", columns, where, new String[]{String.valueOf(id)}, null, null, null, null);
        // With no matching row the new Target comes back with no setter applied; if several rows
        // matched, the last one's values would win.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                int id_ = cursor.getInt(cursor.getColumnIndex(columns[0]));
                int type = cursor.getInt(cursor.getColumnIndex(columns[1]));
                String title = cursor.getString(cursor.getColumnIndex(columns[2]));
                String date = cursor.getString(cursor.getColumnIndex(columns[3]));
                String time = cursor.getString(cursor.getColumnIndex(columns[4]));
                String target_time = cursor.getString(cursor.getColumnIndex(columns[5]));
                String description = cursor.getString(cursor.getColumnIndex(columns[6]));
                String alarm_id = cursor.getString(cursor.getColumnIndex(columns[7]));
                String image = cursor.getString(cursor.getColumnIndex(columns[8]));
                // Boolean columns hold 1 or 0, as ContentValues stores Java booleans, so any
                // positive value reads as true.
                boolean archive = cursor.getInt(cursor.getColumnIndex(columns[9])) > 0;
                boolean vibrator = cursor.getInt(cursor.getColumnIndex(columns[10])) > 0;
                boolean ring = cursor.getInt(cursor.getColumnIndex(columns[11])) > 0;
                String all_days = cursor.getString(cursor.getColumnIndex(columns[12]));
                String datecreate = cursor.getString(cursor.getColumnIndex(columns[13]));
                int percenthadaf = cursor.getInt(cursor.getColumnIndex(columns[14]));


                target.setId(id_);
                target.setCount(type);
                target.setTitle(title);
                target.setStartDate(date);
                target.setNote(time);
                target.setTime(target_time);
                target.setDescription(description);
                target.setKey(alarm_id);
                target.setImages(image);
                target.setFinished(archive);
                target.setReminder(vibrator);
                target.setArchived(ring);
                target.setAmount(all_days);
                target.setCategory(datecreate);
                target.setPercent(percenthadaf);


                cursor.moveToNext();
            }
        }
        cursor.close();
        return target;
    }

    /**
     * "all" selects non-archived rows, "archive" selects archived ones, and any other string is
     * matched against target_type among non-archived rows, e.g. "1"; type must not be null. Unlike
     * getTargetById, datecreate is not read, so category stays unset.
     */
    public List<Target> getItems(String type) {
        List<Target> ruleList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"id", "target_type", "title", "target_date", "target_alarm", "target_time", "description", "alarm_id", "image", "archive", "vibrator", "ring", "all_days", "percenthadaf"};
        String where = "";
        String[] whereArgs = null;
        if (type.equals("all")) {
            where = "archive='0'";
        } else if (type.equals("archive")) {
            where = "archive='1'";
        } else {
            where = "target_type=? and archive='0'";
            // Only this branch binds an argument; the other two leave whereArgs null.
            whereArgs = new String[]{type};
        }

        // empty first entry used as the list header
        Target defaultTarget = new Target();
        defaultTarget.setId(0);
        defaultTarget.setCount(0);
        defaultTarget.setTitle("");
        defaultTarget.setStartDate("");
        defaultTarget.setNote("");
        defaultTarget.setTime("");
        defaultTarget.setDescription("");
        defaultTarget.setKey("");
        defaultTarget.setImages("");
        defaultTarget.setFinished(false);
        defaultTarget.setReminder(false);
        defaultTarget.setArchived(false);
        defaultTarget.setAmount("");
        defaultTarget.setPercent(0);
        ruleList.add(defaultTarget);
        Cursor cursor;
        // Rows sort ascending by milisecound, the value passed as soundId on insert and update;
        // the placeholder stays first whatever the order.
        String orderBy = "milisecound ASC";
        cursor = db.query("hadaf", columns, where, whereArgs, null, null, orderBy, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                int id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                int typ = cursor.getInt(cursor.getColumnIndex(columns[1]));
                String title = cursor.getString(cursor.getColumnIndex(columns[2]));
                String date = cursor.getString(cursor.getColumnIndex(columns[3]));
                String time = cursor.getString(cursor.getColumnIndex(columns[4]));
                String target_time = cursor.getString(cursor.getColumnIndex(columns[5]));
                String description = cursor.getString(cursor.getColumnIndex(columns[6]));
                String alarm_id = cursor.getString(cursor.getColumnIndex(columns[7]));
                String image = cursor.getString(cursor.getColumnIndex(columns[8]));
                boolean archive = cursor.getInt(cursor.getColumnIndex(columns[9])) > 0;
                boolean vibrator = cursor.getInt(cursor.getColumnIndex(columns[10])) > 0;
                boolean ring = cursor.getInt(cursor.getColumnIndex(columns[11])) > 0;
                String all_days = cursor.getString(cursor.getColumnIndex(columns[12]));

                int percenthadaf = cursor.getInt(cursor.getColumnIndex(columns[13]));


                Target target = new Target();
                target.setId(id);
                target.setCount(typ);
                target.setTitle(title);
                target.setStartDate(date);
                target.setNote(time);
                target.setTime(target_time);
                target.setDescription(description);
                target.setKey(alarm_id);
                target.setImages(image);
                target.setFinished(archive);
                target.setReminder(vibrator);
                target.setArchived(ring);
                target.setAmount(all_days);
                target.setPercent(percenthadaf);
                ruleList.add(target);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ruleList;
    }

    /**
     * Counts by fetching every row and reading the cursor size; the int result widens to long.
     */
    public long count() {
        String countQuery = "SELECT  * FROM hadaf";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The request code from currentTimeId is stored in alarm_id so the alarm can be cancelled
     * later, and soundId is stored in milisecound and also parsed as the trigger time. insert
     * returns -1 on failure, giving false with no alarm. A non-numeric soundId makes schedule
     * throw after the row is already written.
     */
    public boolean insertItem(Target target, String soundId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int alarm_id = currentTimeId();
        ContentValues values = new ContentValues();
        values.put("title", target.getTitle());
        values.put("target_date", target.getStartDate());
        values.put("target_alarm", target.getNote());
        values.put("target_time", target.getTime());
        values.put("description", target.getDescription());
        values.put("alarm_id", alarm_id);
        values.put("image", target.getImages());
        values.put("archive", target.getFinished());
        values.put("target_type", target.getCount());
        values.put("vibrator", target.getReminder());
        values.put("ring", target.getArchived());
        values.put("milisecound", soundId);
        values.put("all_days", target.getAmount());
        values.put("datecreate", target.getCategory());
        values.put("percenthadaf", target.getPercent());

        long id = db.insert("hadaf", null, values);

        //alarm
        if (id > 0) {
            // These extras sit on the shared intent and are overwritten by the next insert or
            // update; "id_db" carries the new row id.
            alarmIntent.putExtra("action", "open_question");
            alarmIntent.putExtra("id_db", id + "");
            AlarmScheduler.schedule(context, alarmIntent, alarm_id, soundId);

            return true;
        } else {
            return false;
        }
    }

    public boolean updateItem(String id, Target target, String soundId, String alarmId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Each update issues a new request code; alarmId names the previous one, which is
        // cancelled below.
        int alarm_id = currentTimeId();

        values.put("title", target.getTitle());
        values.put("target_date", target.getStartDate());
        values.put("target_alarm", target.getNote());
        values.put("target_time", target.getTime());
        values.put("description", target.getDescription());
        values.put("image", target.getImages());
        values.put("alarm_id", alarm_id);
        values.put("archive", target.getFinished());
        values.put("target_type", target.getCount());
        values.put("vibrator", target.getReminder());
        values.put("ring", target.getArchived());
        values.put("milisecound", soundId);
        values.put("all_days", target.getAmount());
        values.put("percenthadaf", target.getPercent());


        // datecreate is not among the values, so an update keeps the stored creation value.
        long chahnge = db.update("hadaf", values, "id=?", new String[]{String.valueOf(id)});
        // Alarm work only follows a changed row. Both steps swallow their exceptions, so true
        // comes back even if rescheduling failed, while alarm_id already holds the new code.
        if (chahnge > 0L) {

            //cancel alarm
            try {
                AlarmScheduler.cancel(context, alarmIntent, Integer.parseInt(alarmId));
            } catch (Exception ignored) {
            }
            //alarm edit
            try {
                alarmIntent.putExtra("action", "open_question");
                alarmIntent.putExtra("id_db", id + "");
                AlarmScheduler.schedule(context, alarmIntent, alarm_id, soundId);
            } catch (Exception ignored) {
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes only percenthadaf and returns true whether or not a row matched the id.
     */
    public boolean updatePercent(String id, int percent) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        int alarm_id = currentTimeId();


        values.put("percenthadaf", percent);


        long chahnge = db.update("hadaf", values, "id=?", new String[]{String.valueOf(id)});

        return true;

    }

    /**
     * Sets the archive flag and forces percenthadaf to 100 for either value of archiv; returns
     * whether a row changed.
     */
    public boolean setArchived(String id, boolean archiv, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("archive", archiv);
        values.put("percenthadaf", 100);


        return db.update("hadaf", values, "id=?", new String[]{String.valueOf(id)}) > 0;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls onCreate when the opened file reports version 0; here the asset
        // is copied again to the same path.
        copyDatabaseFromAssets();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the step from version 1 is handled; any other oldVersion leaves the schema as it
        // is.
        if (oldVersion == 1) {
            // The table is rebuilt in order: rename the old one, create the version 2 layout, copy
            // the rows across, then drop the old one.
            String sql = "alter table hadaf rename to hadaf_1;\n";
            db.execSQL(sql);
            String sql1 = " CREATE TABLE [hadaf](\n" +
                    "    [id] INTEGER PRIMARY KEY NOT NULL, \n" +
                    "    [title] TEXT, \n" +
                    "    [target_date] TEXT, \n" +
                    "    [target_alarm] INTEGER, \n" +
                    "    [target_time] TEXT, \n" +
                    "    [description] NUMERIC, \n" +
                    "    [alarm_id] TEXT, \n" +
                    "    [image] TEXT, \n" +
                    "    [archive] BOOLEAN, \n" +
                    "    [target_type] INT, \n" +
                    "    [vibrator] BOOLEAN, \n" +
                    "    [ring] BOOLEAN, \n" +
                    "    [milisecound] TEXT, \n" +
                    "    [all_days] TEXT, \n " +
                    "   [datecreate] TEXT, \n" +
                    "    [percenthadaf] NUMERIC DEFAULT 0, \n" +
                    "    [datearchive] TEXT);\n";

            db.execSQL(sql1);
            // Old [percent] values move to percenthadaf; milisecound, datecreate and datearchive
            // are not copied and stay NULL, so migrated rows come first in getItems, as SQLite
            // orders NULL before other values in ASC.
            String sq = " insert into hadaf(id, target_type, title, target_date, target_alarm, target_time, description, alarm_id, image, archive, vibrator, ring, all_days,percenthadaf)\n" +
                    " SELECT id, target_type, title, target_date, target_alarm, target_time, description, alarm_id, image, archive, vibrator, ring, all_days,[percent] FROM hadaf_1;\n";

            db.execSQL(sq);
            String s = " drop table hadaf_1;";
            // Dropped only after the copy, since dropping earlier would lose the version 1 rows.
            db.execSQL(s);
        }
    }

}
