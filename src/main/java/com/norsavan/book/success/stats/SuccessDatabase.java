/*
 * Stores success entries in one SQLite table, SUCCESS, keyed by SQLite's implicit rowid because
 * the table declares no primary key. Writes go through addRecord, updateRecord and deleteById,
 * reads through getById and getItems, and each method opens the database through the helper
 * itself. Column names do not match SuccessItem fields one to one: subtitle is saved in the
 * description column and description in the datecreate column, and getById applies the same swap
 * when reading back.
 */
package com.norsavan.book.success.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.success.cards.SuccessItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SuccessDatabase extends SQLiteOpenHelper {
    /**
     * Opens success.db at schema version 1; raising the version runs onUpgrade, which discards
     * every stored row.
     */
    public SuccessDatabase(Context context) {super(context, "success.db", null, 1);}

    /**
     * Returns true when at least one row had this rowid; an unknown id deletes nothing and returns
     * false.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SUCCESS", "rowid=?", new String[]{String.valueOf(id)}) > 0;

    }

    /**
     * Returns a new empty SuccessItem, not null, when no row matches, so callers cannot test for
     * null to detect a missing record. Since rowid is unique the loop body runs at most once.
     */
    public SuccessItem getById(String id) {
        SuccessItem s = new SuccessItem();

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String a[] = {"rowid", "title", "type", "image", "description","datecreate"};
        Cursor cursor = sqLiteDatabase.query("SUCCESS", a, "rowid=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                s.id = cursor.getInt(cursor.getColumnIndex(a[0]));
                s.title = cursor.getString(cursor.getColumnIndex(a[1]));
                s.type = cursor.getString(cursor.getColumnIndex(a[2]));
                s.imagePath = cursor.getString(cursor.getColumnIndex(a[3]));
                s.subtitle = cursor.getString(cursor.getColumnIndex(a[4]));
                s.description = cursor.getString(cursor.getColumnIndex(a[5]));
                cursor.moveToNext();

            }

        }
        cursor.close();

        return s;
    }

    /**
     * Passing "-1" lists every row and any other value filters on the type column; rows come
     * newest first through the rowid DESC order.
     */
    public List<SuccessItem> getItems(String type) {

        List<SuccessItem> successItemList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String a[] = {"rowid", "title", "type", "image", "description"};
        // An empty selection with null arguments makes query build no WHERE clause.
        String selection = type.equals("-1") ? "" : "type=?";
        String[] selectionArgs = type.equals("-1") ? null : new String[]{type};


        // Index 0 is always a blank placeholder with id 0 and empty strings, so three matching
        // rows yield a list of four; code that counts or indexes the result must allow for it.
        SuccessItem s = new SuccessItem();
        s.id = 0;
        s.title = "";
        s.type = "";
        s.imagePath = "";
        s.subtitle = "";
        successItemList.add(s);

        Cursor cursor = sqLiteDatabase.query(
                "SUCCESS",
                a,
                selection,
                selectionArgs,
                null,
                null,
                "rowid DESC",
                null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                SuccessItem ss = new SuccessItem();

                ss.id = cursor.getInt(cursor.getColumnIndex(a[0]));
                ss.title = cursor.getString(cursor.getColumnIndex(a[1]));
                ss.type = cursor.getString(cursor.getColumnIndex(a[2]));
                ss.imagePath = cursor.getString(cursor.getColumnIndex(a[3]));
                ss.subtitle = cursor.getString(cursor.getColumnIndex(a[4]));

                successItemList.add(ss);

                cursor.moveToNext();

            }

        }
        cursor.close();

        return successItemList;
    }

    /**
     * Counts rows by loading the whole table and reading the cursor size.
     */
    public long countAll()
    {
        long id=0;
        String selectQuery = "SELECT  * FROM SUCCESS";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


         id = cursor.getCount();

        cursor.close();

        return id;
    }

    /**
     * Returns the rowid assigned by insert, or -1 if the insert fails; loginItem.id is not
     * written.
     */
    public Long addRecord(SuccessItem loginItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int someNum = generateId();
        values.put("title", loginItem.title);
        values.put("type", loginItem.type);
        values.put("image", loginItem.imagePath);
        values.put("description", loginItem.subtitle);
        values.put("datecreate", loginItem.description);


        return database.insert("SUCCESS", null, values);
    }

    /**
     * Returns the number of rows changed: 1 when the rowid exists, 0 when it does not.
     */
    public Long updateRecord(String id, SuccessItem loginItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", loginItem.title);
        values.put("type", loginItem.type);
        values.put("image", loginItem.imagePath);
        values.put("description", loginItem.subtitle);
        values.put("datecreate", loginItem.description);

        return ((long) database.update("SUCCESS", values, "rowid=?", new String[]{String.valueOf(id)}));
    }

    /**
     * Joins day of month, hour, minute and second, then adds a random 0 to 298. For example the
     * 5th at 14:30:12 gives "05143012", parsed as 5143012, plus the offset; two calls in the same
     * second can return the same value.
     */
    public int generateId() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
        String dayDec = sdf.format(date);
        Random random = new Random();
        return Integer.parseInt(dayDec) + random.nextInt(299);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table SUCCESS" +
                        "(title TEXT,type TEXT,image TEXT,description TEXT,datecreate TEXT)"
        );
    }

    /**
     * Drops the table and recreates it empty, so a version bump loses all stored entries.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SUCCESS");
        onCreate(db);
    }
}
