/*
 * Stores bulletins in a single SQLite table named bulletin inside bulletin.db and turns its rows
 * into BulletinItem objects. The list reads return every column, including id and the is_show
 * flag, where 0 marks unread and 1 read; countUnread counts the rows with 0. Loading one bulletin
 * through getBulletin also writes is_show as 1, so reading and marking read happen in one call.
 * getOtherBulletins filters by a comma-separated id string, while getAllBulletins returns every
 * row. insert, exists, getBulletin and deleteBulletin match rows by the text id column rather than
 * the SQLite rowid.
 */
package com.norsavan.book.bulletin.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.bulletin.adapter.BulletinItem;

import java.util.ArrayList;
import java.util.List;

public class BulletinDatabaseHelper extends SQLiteOpenHelper {






    public BulletinDatabaseHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade, which
        // throws away all stored rows.
        super(context, "bulletin.db", null, 1);
    }




    public long countUnread()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Whole rows are selected only to be counted through the cursor, so the cost grows with
        // the number of unread bulletins.
        String countQuery = "SELECT  * FROM bulletin where is_show=0" ;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @SuppressLint("Range")
    public BulletinItem getBulletin(String id)
    {
        BulletinItem bulletinItem = new BulletinItem();
        SQLiteDatabase db = this.getReadableDatabase();
        // The assignments below walk this array with a running index, so the array order must
        // match the order in which fields are read; a name absent from the result would make
        // getColumnIndex return -1, which the Range suppression keeps lint from flagging.
        String[] columns = {
                "rowid",    // 0
                "title",    // 1
                "subtitle", // 2
                "description",   // 3
                "img",   // 4
                "action_btn",   // 5
                "dateentry",
                "link",
                "button"
        };
        // The id is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = db.query("bulletin", columns,"id=?",new String[]{id}, null, null, null, null);
        // move to the first row
        if(cursor.moveToFirst()){
            // If several rows share the id, each one overwrites the same item, so the last row
            // read wins; with no match the item keeps whatever values its constructor gave it.
            while(!cursor.isAfterLast()){
                int index = 0;
                // Index 0 is consumed here so the fields that follow line up with columns 1
                // onward.
                cursor.getInt(cursor.getColumnIndex(columns[index++]));
                bulletinItem.title = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.subtitle = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.description = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.img = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.actionBtn = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.dateEntry = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.link = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.button = cursor.getString(cursor.getColumnIndex(columns[index++]));

                cursor.moveToNext();
            }
        }
        cursor.close();
        // The read flag is written after the cursor is closed and runs even when no row matched,
        // in which case update changes nothing.
        db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();


        contentValues.put("is_show", 1);


        db.update("bulletin", contentValues, "id=?", new String[]{id});
        // The returned item has no id or isShow set, because neither column is in this query.
        return bulletinItem;

    }

    @SuppressLint("Range")
    public List<BulletinItem> getOtherBulletins(String excluded)
    {
        List<BulletinItem> bulletinList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {
                "rowid",    // 0
                "title",    // 1
                "subtitle", // 2
                "description",   // 3
                "img",   // 4
                "action_btn",   // 5
                "dateentry",
                "link",
                "button",
                "id",
                "is_show"
        };
        List<String> excludedIds = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        if (excluded != null) {
            // Example: the string 'a', "b", ,c splits into 'a', "b", an empty piece and c; quotes
            // are stripped from the first two, the blank piece is skipped, leaving ids a, b and c
            // with placeholders ?,?,?.
            for (String part : excluded.split(",")) {
                String value = part.trim();
                // Quotes are removed only when the same kind sits at both ends and the value has
                // at least two characters, so a lone quote character is kept as it is.
                if (value.length() >= 2
                        && ((value.startsWith("'") && value.endsWith("'"))
                        || (value.startsWith("\"") && value.endsWith("\"")))) {
                    value = value.substring(1, value.length() - 1);
                }
                if (value.isEmpty()) {
                    continue;
                }
                // Commas go only between placeholders, keeping the number of ? marks equal to the
                // size of excludedIds, which the query needs to bind each argument.
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                excludedIds.add(value);
            }
        }
        // With a null or blank input the clause becomes id not in (), which SQLite accepts and
        // which matches every row.
        Cursor cursor = db.query("bulletin", columns,"id not in ("+placeholders+")",excludedIds.toArray(new String[0]), null, null, null, null);
        // move to the first row
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                BulletinItem bulletinItem = new BulletinItem();
                int index = 0;
                cursor.getInt(cursor.getColumnIndex(columns[index++]));
                bulletinItem.title = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.subtitle = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.description = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.img = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.actionBtn = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.dateEntry = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.link = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.button = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.id = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.isShow = cursor.getInt((cursor.getColumnIndex(columns[index++])));
                bulletinList.add(bulletinItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return bulletinList;
    }

    @SuppressLint("Range")
    public List<BulletinItem> getAllBulletins(String limit,String offset)
    {
        List<BulletinItem> bulletinList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {
                "rowid",    // 0
                "title",    // 1
                "subtitle", // 2
                "description",   // 3
                "img",   // 4
                "action_btn",   // 5
                "dateentry",
                "link",
                "button",
                "id",
                "is_show"
        };
        // The query has no filter and no ORDER BY, so every row comes back in whatever order
        // SQLite returns them.
        Cursor cursor = db.query("bulletin", columns,null,null, null, null, null, null);
        // move to the first row
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                BulletinItem bulletinItem = new BulletinItem();
                int index = 0;
                cursor.getInt(cursor.getColumnIndex(columns[index++]));
                bulletinItem.title = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.subtitle = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.description = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.img = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.actionBtn = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.dateEntry = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.link = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.button = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.id = cursor.getString(cursor.getColumnIndex(columns[index++]));
                bulletinItem.isShow = cursor.getInt((cursor.getColumnIndex(columns[index++])));
                bulletinList.add(bulletinItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return bulletinList;
    }

    /**
     * Returns true as soon as one row has the given id; the cursor is closed on both return paths.
     */
    public Boolean exists(String id)
    {
        new BulletinItem();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {
                "rowid",    // 0
                "title",    // 1
                "subtitle", // 2
                "description",   // 3
                "img",   // 4
                "action_btn",   // 5
                "dateentry",
                "link",
                "button"
        };
        Cursor cursor = db.query("bulletin", columns,"id=?",new String[]{id}, null, null, null, null);
        // move to the first row
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Writes every field of the item, including its own id and isShow, and returns the new rowid,
     * or -1 if the insert fails. The table has no unique constraint on id, so inserting an id that
     * is already stored adds a second row; exists can be checked first.
     */
    public Long insert(BulletinItem bulletinItem)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("title", bulletinItem.title);
        contentValues.put("id", bulletinItem.id);
        contentValues.put("subtitle", bulletinItem.subtitle);
        contentValues.put("description", bulletinItem.description);
        contentValues.put("img", bulletinItem.img);
        contentValues.put("action_btn", bulletinItem.actionBtn);
        contentValues.put("dateentry", bulletinItem.dateEntry);
        contentValues.put("is_show", bulletinItem.isShow);
        contentValues.put("link", bulletinItem.link);
        contentValues.put("button", bulletinItem.button);
        return db.insert("bulletin", null, contentValues);
    }

    /**
     * Returns true when at least one row with that id was removed; every row sharing the id is
     * deleted together.
     */
    public boolean deleteBulletin(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("bulletin", 	"id" + "=?", new String[]{id}) > 0;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key is declared, so SQLite's implicit rowid identifies rows, while the app's
        // own identifier lives in the text id column.
        db.execSQL(
                "create table bulletin(title TEXT," +
                        "subtitle TEXT," +
                        "description TEXT," +
                        "img TEXT," +
                        "action_btn INTEGER," +
                        "dateentry TEXT," +
                        "is_show INTEGER," +
                        "id TEXT," +
                        "link TEXT," +
                        "button TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: it drops the table and rebuilds it empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS bulletin") ;
        onCreate(db);
    }
}
