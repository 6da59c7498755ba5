/*
 * Opens or creates the local book.db at schema version 1 and creates both of its tables in one
 * step the first time the file is missing.
 */
package com.norsavan.book;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The book's own database: the reader's highlights (MyBookmarks, used by BookmarkDao) and the
 * priority to-do list (MyTasks, used by TaskDao).
 */
public class BookDbHelper extends SQLiteOpenHelper {

    public BookDbHelper(Context context) {
        super(context, "book.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when book.db does not exist yet, so these
        // statements never run against a database that already has its tables.
        db.execSQL("CREATE TABLE MyBookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, fileName INTEGER, startPoint INTEGER, endPoint INTEGER, title TEXT)");
        db.execSQL("CREATE TABLE MyTasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT, type TEXT, isActive INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
