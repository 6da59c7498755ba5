package com.norsavan.book.dolist.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.dolist.model.TodoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dated to-do list in dolist.db: table dolist(title, type "A".."D", date "yyyy-MM-dd", done
 * 0/1); rows are addressed by their rowid, which becomes TodoItem.id.
 */
public class DoListStore extends SQLiteOpenHelper {

    /**
     * The order matters: read() takes these columns by index 0..4 in exactly this order.
     */
    private static final String[] COLUMNS = {"rowid", "title", "type", "date", "done"};

    public DoListStore(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and with it every stored
        // task.
        super(context, "dolist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table dolist(title TEXT,type TEXT,date TEXT,done INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS dolist");
        onCreate(db);
    }

    /** The tasks of one day, open ones first, each group in A..D order (as the adapter sorts). */
    public List<TodoItem> getTasksByDate(String date) {
        List<TodoItem> list = new ArrayList<>();
        // Sorting on "done, type, rowid" puts done=0 rows before done=1, then sorts types A..D as
        // strings, then keeps insertion order.
        Cursor c = getReadableDatabase().query("dolist", COLUMNS, "date=?", new String[]{date},
                null, null, "done, type, rowid");
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    /** The task with this rowid, or an empty item when there is none. */
    public TodoItem getItem(String id) {
        TodoItem item = new TodoItem();
        Cursor c = getReadableDatabase().query("dolist", COLUMNS, "rowid=?", new String[]{id},
                null, null, null);
        if (c.moveToFirst()) {
            item = read(c);
        }
        c.close();
        return item;
    }

    /** Returns the new rowid, or -1 when the insert fails. */
    public long insertItem(TodoItem item) {
        // Fields left null are not put by values(), so those columns stay NULL in the new row.
        return getWritableDatabase().insert("dolist", null, values(item));
    }

    /** Writes the item's non-null fields; returns the rows changed, or -1 when none was. */
    public long updateItem(String id, TodoItem item) {
        int rows = getWritableDatabase().update("dolist", values(item), "rowid=?", new String[]{id});
        // Zero matched rows is folded into -1, so callers test the same failure value as for
        // insertItem.
        return rows > 0 ? rows : -1;
    }

    public boolean delete(String id) {
        // True only when a row with that rowid existed and was removed.
        return getWritableDatabase().delete("dolist", "rowid=?", new String[]{id}) > 0;
    }

    public void setDone(boolean done, String id) {
        ContentValues values = new ContentValues();
        values.put("done", done ? 1 : 0);
        // The number of changed rows is discarded; an unknown id changes nothing and reports
        // nothing.
        getWritableDatabase().update("dolist", values, "rowid=?", new String[]{id});
    }

    public void setDate(String date, String id) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        getWritableDatabase().update("dolist", values, "rowid=?", new String[]{id});
    }

    private static TodoItem read(Cursor c) {
        TodoItem item = new TodoItem();
        item.id = c.getInt(0);
        item.title = c.getString(1);
        item.type = c.getString(2);
        item.date = c.getString(3);
        // Any stored value other than 1 reads as false.
        item.done = c.getInt(4) == 1;
        return item;
    }

    // The edit page sets only title and type, so fields left null keep their stored value.
    private static ContentValues values(TodoItem item) {
        ContentValues values = new ContentValues();
        if (item.title != null) values.put("title", item.title);
        if (item.type != null) values.put("type", item.type);
        if (item.date != null) values.put("date", item.date);
        // done is a Boolean object here: null leaves the column unchanged, and true or false map
        // to 1 or 0.
        if (item.done != null) values.put("done", item.done ? 1 : 0);
        return values;
    }
}
