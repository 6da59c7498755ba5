package com.norsavan.book.emphasis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.G;
import com.norsavan.book.emphasis.adapter.EmphasisSettings;
import com.norsavan.book.emphasis.adapter.Phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens emphasis.db with two tables: empasis holds phrases and setting holds notification options.
 * Every column is TEXT, so numbers are stored as strings. Rows are addressed by SQLite's implicit
 * rowid.
 */
public class EmphasisDbHelper extends SQLiteOpenHelper {

    public EmphasisDbHelper(Context context) {
        // Raising this version runs onUpgrade, which drops both tables along with every stored
        // row.
        super(context, "emphasis.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is named "empasis" and every query here uses that spelling, so a rename must
        // touch all of them.
        String sql = "create table empasis(title TEXT" + "," +
                "type" + " TEXT" + "," +
                "datevisit" + " TEXT" + "," +
                "num" + " TEXT" +
                ")";
        db.execSQL(sql);

        String sql2 = "create table setting(datenotif TEXT" + "," +
                "num" + " TEXT" + "," +
                "is_notif" + " TEXT" +
                ")";
        db.execSQL(sql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade migrates no data: both tables come back empty, and setting stays empty until
        // insertDefaultSetting runs again.
        db.execSQL("DROP TABLE IF EXISTS " + "empasis");
        db.execSQL("DROP TABLE IF EXISTS " + "setting");
        onCreate(db);
    }

    public Long insertEmphasis(Phrase s) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        // Fields map to columns as phrase to title, rowId to type, translation to datevisit and
        // status to num. The readers below reverse this mapping, so keep both sides in step.
        insertValues.put("title", s.phrase);
        insertValues.put("type", s.rowId);
        insertValues.put("datevisit", s.translation);
        insertValues.put("num", s.status);
        // Holds the new rowid, or -1 when the insert fails.
        Long id = db.insert("empasis", null, insertValues);
        return id;
    }

    /**
     * Adds a setting row with an empty date, a count of "10" and notifications off ("0"). Each
     * call adds another row, while getSetting reads only the first.
     */
    public Long insertDefaultSetting() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("datenotif", "");
        insertValues.put("num", "10");
        insertValues.put("is_notif", "0");
        Long id = db.insert("setting", null, insertValues);
        return id;
    }

    public boolean updateSetting(String date,String num,String is_notif) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("datenotif", date);
        insertValues.put("num", num);
        insertValues.put("is_notif", is_notif);

        String where = null;
        // A null where clause updates every setting row, so the table behaves as one record. If no
        // row exists nothing is stored, but the preference is still written and true is returned.
        db.update("setting", insertValues, where, null);

        // is_notif must not be null. "1" turns the alarm_emphasis preference on and any other
        // value turns it off, keeping that flag in step with the table.
        if (is_notif.equals("1")){
            G.preferences.edit().putBoolean("alarm_emphasis", true).apply();
        }else {
            G.preferences.edit().putBoolean("alarm_emphasis", false).apply();
        }
        return true;
    }

    public boolean updateEmphasis(String num, String id, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("num", num);
        insertValues.put("datevisit", date);


        // The quoted id is compared with the integer rowid after SQLite's numeric conversion. The
        // method returns true whether or not a row matched.
        String where = "rowid='" + id + "'";

        db.update("empasis", insertValues, where, null);
        return true;
    }

    public boolean deleteByType(String type) {

        // Keeps only rows of the given type and deletes all others. Returns true only if at least
        // one row was removed.
        return this.getWritableDatabase().delete("empasis", "type<>" + type, null) > 0;
    }

    public boolean deleteById(String id) {

        // Returns true only when a row with that rowid existed.
        return this.getWritableDatabase().delete("empasis", "rowid=" + id, null) > 0;
    }


    /**
     * Returns the matching rows, or an empty list when none match.
     */
    public List<Phrase> getByType(String type) {
        List<Phrase> list = new ArrayList<>();

        Phrase emotion;

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "rowid",
                "title",
                "type",
                "datevisit",
                "num"
        };

        // "-1" selects every type
        String selection;
        if (type.equals("-1")) {
            // An empty selection acts as no WHERE clause, so every row is returned.
            selection = "";
        } else {
            selection = "type" + "='" + type + "'";
        }

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                "type" + " ASC";
        Cursor cursor = db.query(
                "empasis",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,               // The sort order
                null
        );

        if (cursor.moveToFirst()) {

            // Begin looping through the Cursor
            while (!cursor.isAfterLast()) {

                // Each row needs its own object; reusing one would leave every list entry pointing
                // at the last row read.
                emotion = new Phrase(); //Need to recreate

                // Extract variables from the Cursor
                emotion.id = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));

                emotion.phrase = cursor.getString(cursor
                        .getColumnIndex(projection[1]));

                // The type column goes into the rowId field; the SQLite rowid itself goes into id.
                emotion.rowId = cursor.getString(cursor
                        .getColumnIndex(projection[2]));

                emotion.translation = cursor.getString(cursor
                        .getColumnIndex(projection[3]));

                emotion.status = cursor.getString(cursor
                        .getColumnIndex(projection[4]));


                // Add this row to the ArrayList
                list.add(emotion);

                // Move the Cursor to the next row
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Returns the row next to id in rowid order. When there is no neighbour (id is at an end or
     * the table is empty), a new Phrase comes back with nothing loaded from the table.
     */
    public Phrase getAdjacent(Integer id, int go) {
        Phrase emotion = new Phrase();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "rowid",
                "title",
                "type",
                "datevisit",
                "num"
        };

        // -1 takes the next row, anything else the previous one
        String selection;
        String sortOrder;
        if (go == -1) {
            // Rowids can have gaps after deletes, so the neighbour is found with a range and limit
            // 1 rather than id±1. For example, after row 5 is deleted, the next row after 4 is 6.
            selection = "rowid>'" + id + "'";
            sortOrder = "rowid ASC";
        } else {
            selection = "rowid<'" + id + "'";
            sortOrder = "rowid DESC";
        }
        String limit = "1";

        Cursor cursor = db.query(
                "empasis",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,               // The sort order
                limit
        );

        if (cursor.moveToFirst()) {

            // Begin looping through the Cursor
            while (!cursor.isAfterLast()) {

                // Extract variables from the Cursor
                emotion.id = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));

                emotion.phrase = cursor.getString(cursor
                        .getColumnIndex(projection[1]));

                emotion.rowId = cursor.getString(cursor
                        .getColumnIndex(projection[2]));

                emotion.translation = cursor.getString(cursor
                        .getColumnIndex(projection[3]));

                emotion.status = cursor.getString(cursor
                        .getColumnIndex(projection[4]));
                // Only the first row is read; limit 1 already allows no more.
                break;

            }
        }

        cursor.close();
        return emotion;
    }

    /**
     * Returns one row chosen at random; an empty table yields a Phrase with nothing loaded.
     */
    public Phrase getRandom() {
        Phrase emotion = new Phrase();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "rowid",
                "title",
                "type",
                "datevisit",
                "num"
        };

        // RANDOM() orders the whole table on each call before limit 1 takes the first row.
        String sortOrder = "RANDOM()";

        String limit = "1";

        Cursor cursor = db.query(
                "empasis",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,               // The sort order
                limit
        );

        if (cursor.moveToFirst()) {

            // Begin looping through the Cursor
            while (!cursor.isAfterLast()) {

                // Extract variables from the Cursor
                emotion.id = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));

                emotion.phrase = cursor.getString(cursor
                        .getColumnIndex(projection[1]));

                emotion.rowId = cursor.getString(cursor
                        .getColumnIndex(projection[2]));

                emotion.translation = cursor.getString(cursor
                        .getColumnIndex(projection[3]));

                emotion.status = cursor.getString(cursor
                        .getColumnIndex(projection[4]));
                break;

            }
        }

        cursor.close();
        return emotion;
    }

    /**
     * id is not used in the query. go == -1 gives the lowest rowid and any other value the
     * highest.
     */
    public Phrase getFirstOrLast(Integer id, int go) {
        Phrase emotion = new Phrase();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "rowid",
                "title",
                "type",
                "datevisit",
                "num"
        };

        String selection = "";

        // How you want the results sorted in the resulting Cursor
        String sortOrder;
        if (go == -1) {
            sortOrder = "rowid ASC";
        } else {
            sortOrder = "rowid DESC";
        }
        String limit = "1";

        Cursor cursor = db.query(
                "empasis",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder,               // The sort order
                limit
        );

        if (cursor.moveToFirst()) {

            // Begin looping through the Cursor
            while (!cursor.isAfterLast()) {

                // Extract variables from the Cursor
                emotion.id = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));

                emotion.phrase = cursor.getString(cursor
                        .getColumnIndex(projection[1]));

                emotion.rowId = cursor.getString(cursor
                        .getColumnIndex(projection[2]));

                emotion.translation = cursor.getString(cursor
                        .getColumnIndex(projection[3]));

                emotion.status = cursor.getString(cursor
                        .getColumnIndex(projection[4]));
                break;

            }
        }

        cursor.close();
        return emotion;
    }


    /**
     * Reads only the first setting row; an empty table yields an EmphasisSettings with nothing
     * loaded.
     */
    public EmphasisSettings getSetting() {
        EmphasisSettings emotion = new EmphasisSettings();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "rowid",
                "datenotif",
                "num",
                "is_notif"
        };

        String selection = null;
        String sortOrder = null;

        Cursor cursor = db.query(
                "setting",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        if (cursor.moveToFirst()) {

            // Begin looping through the Cursor
            while (!cursor.isAfterLast()) {

                // Extract variables from the Cursor
                emotion.id = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));

                // datenotif goes into time and num into repeatCount.
                emotion.time = cursor.getString(cursor
                        .getColumnIndex(projection[1]));

                emotion.repeatCount = cursor.getString(cursor
                        .getColumnIndex(projection[2]));

                cursor.getString(cursor
                        .getColumnIndex(projection[3]));
                break;

            }
        }

        cursor.close();
        return emotion;
    }
}
