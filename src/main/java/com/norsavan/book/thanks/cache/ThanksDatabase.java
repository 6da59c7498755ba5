/*
 * Stores thank-you entries in one SQLite table, THANKS, inside thanks.db, and reads them back
 * through SQLite's implicit rowid, which serves as each entry's key. The table has five TEXT
 * columns. ThanksItem fields map to columns crosswise: title to title, description to type,
 * imagePaths to image, category to description, and notes to datecreate. insertThank, updateThank
 * and getThank all share this mapping, so a change to it has to be made in each of them.
 * getThanksByType filters on the type column, so callers match against the value that came from
 * description.
 */
package com.norsavan.book.thanks.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.thanks.adapter.ThanksItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ThanksDatabase extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "THANKS";
    private static final String COLUMN_NAME_TITLE = "title";
    private static final String COLUMN_NAME_TYPE = "type";
    private static final String COLUMN_NAME_IMAGE = "image";
    private static final String COLUMN_NAME_DESCRIPTION = "description";
    private static final String COLUMN_NAME_DATECREATE = "datecreate";

    public ThanksDatabase(Context con){
        // Schema version 1; raising it runs onUpgrade, which discards every stored entry.
        super(con, "thanks.db", null, 1);
    }

    public boolean deleteThank(String rowid) {
        // Returns true when at least one row with the given rowid was removed, and false when none
        // matched.
        return getWritableDatabase().delete(TABLE_NAME, "rowid=?", new String[]{String.valueOf(rowid)}) > 0;
    }

    public ThanksItem getThank(String rowid){
        ThanksItem task = new ThanksItem();

        SQLiteDatabase DB = getReadableDatabase();

        String[] e ={"rowid","title","type","image","description","datecreate"};

        // rowid is a unique key, so the cursor holds at most one row and the loop body runs zero
        // or one time.
        Cursor a = DB.query(TABLE_NAME,e,"rowid=?", new String[]{String.valueOf(rowid)}, null, null, null, null);
        if (a.moveToFirst()){
            while (!a.isAfterLast()){
                task.id= a.getInt(a.getColumnIndex(e[0]));
                task.title = a.getString(a.getColumnIndex(e[1]));
                task.description = a.getString(a.getColumnIndex(e[2]));
                task.imagePaths = a.getString(a.getColumnIndex(e[3]));
                task.category = a.getString(a.getColumnIndex(e[4]));
                task.notes = a.getString(a.getColumnIndex(e[5]));

                a.moveToNext();
            }

        }
        a.close();
         // When no row matches, the freshly constructed ThanksItem comes back unfilled rather than
         // null, so a null check cannot detect absence.
         return task;

    }

    public List<ThanksItem> getThanksByType(String rowid){
        List<ThanksItem> taskList = new ArrayList<>();

        SQLiteDatabase DB = getReadableDatabase();

        String[] e ={"rowid","title","type","image","description"};
        String where;
        String[] whereArgs;
        // "-1" selects every row; any other value is matched against the type column.
        if(rowid.equals("-1")){
            where = "";
            whereArgs = null;
        }
        else {
            where = "type=?";
            whereArgs = new String[]{rowid};
        }
        // The result always starts with this placeholder (id 0, empty strings), so real rows begin
        // at index 1 and an empty table yields a list of size 1.
        ThanksItem lastBlank = new ThanksItem();
        lastBlank.id = 0;
        lastBlank.title = "";
        lastBlank.description = "";
        lastBlank.imagePaths = "";
        lastBlank.category = "";
        taskList.add(lastBlank);




        // Highest rowid first.
        Cursor a = DB.query(TABLE_NAME, e, where, whereArgs, null, null,"rowid DESC", null);
        if(a.moveToFirst()){
            while (!a.isAfterLast()){
                ThanksItem task = new ThanksItem();
                task.id = a.getInt(a.getColumnIndex(e[0]));
                task.title = a.getString(a.getColumnIndex(e[1]));
                task.description = a.getString(a.getColumnIndex(e[2]));
                task.imagePaths = a.getString(a.getColumnIndex(e[3]));
                // datecreate is not selected, so notes is left unfilled in these items.
                task.category = a.getString(a.getColumnIndex(e[4]));

                taskList.add(task);
                a.moveToNext();
            }
        }
        a.close();

        return taskList;
    }

    public long countThanks() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts by loading every row into a cursor and taking its size.
        Cursor cursor = db.rawQuery("SELECT  * FROM THANKS", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Long insertThank(ThanksItem task){

        SQLiteDatabase DB = getWritableDatabase();
        ContentValues values = new ContentValues();
        generateId();
        values.put(COLUMN_NAME_TITLE,task.title);
        values.put(COLUMN_NAME_TYPE,task.description);
        values.put(COLUMN_NAME_IMAGE,task.imagePaths);
        values.put(COLUMN_NAME_DESCRIPTION,task.category);
        values.put(COLUMN_NAME_DATECREATE,task.notes);



        // Returns the new rowid, or -1 when SQLite rejects the insert.
        return  DB.insert(TABLE_NAME, null, values);
    }
    public Long updateThank(String rowid, ThanksItem task) {
        SQLiteDatabase DB = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TITLE,task.title);
        values.put(COLUMN_NAME_TYPE,task.description);
        values.put(COLUMN_NAME_IMAGE,task.imagePaths);
        values.put(COLUMN_NAME_DESCRIPTION,task.category);
        values.put(COLUMN_NAME_DATECREATE,task.notes);
        // Returns the number of rows changed: 0 when no row has that rowid, otherwise at most 1.
        return (long) DB.update(TABLE_NAME, values, "rowid=?", new String[]{String.valueOf(rowid)});
    }
    public int generateId(){
        Date o = new Date();

        // Formats the current day of month and time as an eight-digit number and adds a random 0
        // to 298. For the 5th at 14:30:22 that is 5143022 plus up to 298; the largest base,
        // 31235959, still fits in an int.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss",
                Locale.US).format(o)) + (new Random().nextInt(299));
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "create table "+TABLE_NAME+"("
                +COLUMN_NAME_TITLE+" TEXT,"
                +COLUMN_NAME_TYPE+" TEXT,"
                +COLUMN_NAME_IMAGE+" TEXT,"
                +COLUMN_NAME_DESCRIPTION+" TEXT,"
                +COLUMN_NAME_DATECREATE+" TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }




}
