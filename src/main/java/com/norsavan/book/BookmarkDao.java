/*
 * Stores, deletes and lists text bookmarks in the MyBookmarks table of the database opened through
 * BookDbHelper. Each bookmark records the marked text, the raw resource id of the chapter file it
 * came from, a start and end point, and a display title. The title is resolved from that resource
 * id at insert time. The writable database is opened once in the constructor and reused by every
 * later call on the same instance.
 */
package com.norsavan.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookmarkDao {

    private SQLiteDatabase database;
    private BookDbHelper dbHelper;

    /**
     * Opening the writable database here means construction does the disk work, and each new
     * instance creates its own helper and database handle.
     */
    public BookmarkDao(Context c) {
        dbHelper = new BookDbHelper(c);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; the id
     * parameter is a raw resource id and is stored in the fileName column.
     */
    public long insertBookmark(String text, int id, int start, int end) {
        ContentValues newValues = new ContentValues();

        newValues.put("text", text);
        newValues.put("fileName", id);
        newValues.put("startPoint", start);
        newValues.put("endPoint", end);

        // fileArray and fileTitles are parallel arrays of 25 entries each: the title at index i
        // belongs to the resource at index i, so both must keep the same length and order.
        Integer[] fileArray = {R.raw.moghadame, R.raw.pishgoftar, R.raw.season_one, R.raw.season_two, R.raw.season_three, R.raw.season_four, R.raw.season_five, R.raw.season_six, R.raw.season_seven, R.raw.season_eight, R.raw.season_nine, R.raw.season_ten, R.raw.season_eleven, R.raw.season_twelve, R.raw.season_thirteen, R.raw.season_fourteen, R.raw.season_fifteen, R.raw.season_sixteen, R.raw.season_seventeen, R.raw.season_eighteen, R.raw.season_nineteen, R.raw.season_twenty, R.raw.season_twentyone, R.raw.season_twentytwo, R.raw.sokhane_payani};
        String[] fileTitles = {"مقدمه", "پیشگفتار", "فصل اول", "فصل دوم", "فصل سوم","فصل چهارم", "فصل پنجم", "فصل ششم","فصل هفتم", "فصل هشتم", "فصل نهم","فصل دهم", "فصل یازدهم", "فصل دوازدهم","فصل سیزدهم", "فصل چهاردهم", "فصل پانزدهم","فصل شانزدهم", "فصل هفدهم", "فصل هجدهم", "فصل نوزدهم", "فصل بیستم", "فصل بیست و یکم", "فصل بیست و دوم", "سخن پایانی"};

        // Demo files share the titles of the full chapters at the same index.
        Integer[] demoFiles = {R.raw.demo_moghadame, R.raw.demo_pishgoftar, R.raw.demo_season_one, R.raw.demo_season_two, R.raw.demo_season_three, R.raw.demo_season_four, R.raw.demo_season_five, 0, 0, 0, 0, 0};

        String title = null;
        // Full chapter resources are searched first, and the break makes the first matching index
        // win.
        for (int i = 0; i < fileArray.length; i++) {
            if (fileArray[i] == id) {
                title = fileTitles[i];
                break;
            }
        }

        // Demo resources are tried only when no full chapter matched; their index also picks from
        // fileTitles, so the demo_season_two id gets the title at index 3, the same as season_two.
        if (title == null) {
            for (int i = 0; i < demoFiles.length; i++) {
                if (demoFiles[i] == id) {
                    title = fileTitles[i];
                    break;
                }
            }
        }
        // If neither array holds the id, title stays null and the column is stored as NULL.
        newValues.put("title", title);

        return database.insert("MyBookmarks", null, newValues);
    }


    /**
     * True when at least one row with that _id was removed, false when none matched.
     */
    public boolean deleteBookmark(int bookmarkId) {
        return database.delete("MyBookmarks", "_id" + "=" + bookmarkId, null) > 0;
    }

    public Cursor queryBookmarks() {
        String[] projection = new String[]{"_id",
                "text", "fileName", "startPoint", "endPoint", "title"};
        // The leading true makes the query DISTINCT, and with no selection or ordering every
        // bookmark row is returned in SQLite's own order.
        final Cursor cursor = database.query(true, "MyBookmarks", projection, null, null, null, null, null, null);
        // The cursor is positioned on its first row before returning, so callers can read
        // immediately; on an empty table moveToFirst returns false and the cursor stays before the
        // first row.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

}
