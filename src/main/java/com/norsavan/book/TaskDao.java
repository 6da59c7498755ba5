/*
 * Reads and writes to-do tasks in the MyTasks table of the database from BookDbHelper, with
 * columns for the task text, a type letter and an isActive flag. Each instance opens its own
 * writable database in the constructor and uses it for every call.
 */
package com.norsavan.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TaskDao {

    private SQLiteDatabase database;
    private BookDbHelper dbHelper;

    public TaskDao(Context c) {
        dbHelper = new BookDbHelper(c);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * New tasks always start active; returns the new row id, or -1 when the insert fails.
     */
    public long insertTask(String task, String type) {
        ContentValues values = new ContentValues();
        values.put("task", task);
        values.put("type", type);
        values.put("isActive", true);

        return database.insert("MyTasks", null, values);
    }

    /**
     * True only when a row with the given _id was removed.
     */
    public boolean deleteTask(int taskId) {
        return database.delete("MyTasks", "_id" + "=" + taskId, null) > 0;
    }

    /**
     * Changes the text and type but leaves isActive untouched; true only when a row with that _id
     * was updated.
     */
    public boolean updateTask(int id, String task, String type) {
        ContentValues args = new ContentValues();
        args.put("task", task);
        args.put("type", type);
        return database.update("MyTasks", args, "_id" + "=" + id, null) > 0;
    }

    public Cursor queryTasks() {
        String[] projection = new String[]{"_id",
                "task", "type", "isActive"};
        // A distinct query over all rows with no ordering; the cursor comes back on its first row
        // when there is one.
        Cursor cursor = database.query(true, "MyTasks", projection, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;

    }

    /**
     * Stores the flag through ContentValues as a boolean; true only when a matching row was
     * updated.
     */
    public boolean setTaskActive(int taskId, boolean isActive) {
        ContentValues args = new ContentValues();
        args.put("isActive", isActive);
        return database.update("MyTasks", args, "_id" + "=" + taskId, null) > 0;
    }
}
