/*
 * Stores ideas in a single SQLite table in ideas.db. The table declares no key, so each lookup,
 * update and delete goes by SQLite's implicit rowid, which reads copy into the item's rank.
 * ContentItem fields are kept under different column names: sortOrder in type, link in image,
 * subtitle in description, description in datecreate and pageNumber in percentideas. The insert,
 * update and read methods must keep this mapping in step. Any version change drops the table and
 * its rows before recreating it.
 */
package com.norsavan.book.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.model.ContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IdeaDatabase extends SQLiteOpenHelper {

    public IdeaDatabase (Context context) {
        super(context,"ideas.db",null,1);
    }
	@Override
	public void onCreate (SQLiteDatabase db) {
		db.execSQL("create table ideas(title TEXT,type TEXT,image TEXT,description TEXT,datecreate TEXT,percentideas INTEGER)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ideas");
        onCreate(db);
	}

	public boolean insertIdea(ContentItem ideaItem, String optional) {
		SQLiteDatabase db = this.getWritableDatabase();
        createTimestamp();
        ContentValues contentValues = new ContentValues();

        contentValues.put("title", ideaItem.getTitle());
        contentValues.put("type", ideaItem.getSortOrder());
        contentValues.put("image", ideaItem.getLink());
        contentValues.put("description", ideaItem.getSubtitle());
        contentValues.put("datecreate", ideaItem.getDescription());
        contentValues.put("percentideas", ideaItem.getPageNumber());


		// insert returns the new rowid, or -1 on failure, so the result is true only when a row
		// was written.
		return db.insert("ideas", null, contentValues) > 0;
	}

	/**
	 * type must not be null. The value "all" skips the filter, and any other value must equal the
	 * type column. The list always starts with an empty placeholder whose rank is 0, followed by
	 * the rows, so two stored rows give a list of three.
	 */
	public List<ContentItem> getIdeasByTab (String type) {
		List<ContentItem> list = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = {"rowid", "title","type","image","description","datecreate","percentideas"};
		String selection = null;
		String[] selectionArgs = null;
		if (!type.equals("all")) {
			selection = "type=?";
			selectionArgs = new String[]{type};
		}

        // placeholder entry shown first in the list
        ContentItem unselItem = new ContentItem();
        unselItem.setRank(0);
        unselItem.setSortOrder(0);
        unselItem.setTitle("");
        unselItem.setTag("");
        unselItem.setHint("");
        unselItem.setLabel("");
        unselItem.setSubtitle("");
        unselItem.setImageUrl("");
        unselItem.setLink("");
        unselItem.setEnabled(false);
        unselItem.setSelected(false);
        unselItem.setVisible(false);
        unselItem.setNote("");
        unselItem.setPageNumber(0);
		list.add(unselItem);

		// Rows come back ordered by rowid, highest first.
		Cursor c = db.query("ideas", columns, selection, selectionArgs, null, null, "rowid DESC",null);
		if(c.moveToFirst()){
			while(!c.isAfterLast()){
				ContentItem rowItem = new ContentItem();
                rowItem.setRank(c.getInt(c.getColumnIndex(columns[0])));
                rowItem.setTitle(c.getString(c.getColumnIndex(columns[1])));
                rowItem.setSortOrder(c.getInt(c.getColumnIndex(columns[2])));
                rowItem.setLink(c.getString(c.getColumnIndex(columns[3])));
                rowItem.setSubtitle(c.getString(c.getColumnIndex(columns[4])));
                rowItem.setDescription(c.getString(c.getColumnIndex(columns[5])));
                rowItem.setPageNumber(c.getInt(c.getColumnIndex(columns[6])));
				list.add(rowItem);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	/**
	 * rowid is unique, so the loop fills the item from at most one row. When nothing matches, the
	 * caller gets a new ContentItem with no fields set.
	 */
	public ContentItem getIdea (String id) {
		ContentItem rowItem = new ContentItem();
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = {"rowid", "title","type","image","description","datecreate","percentideas"};
		String selection = "rowid=?";

		Cursor c = db.query("ideas", columns, selection, new String[]{String.valueOf(id)}, null, null, null, null);
		if(c.moveToFirst()){
			while(!c.isAfterLast()){
				rowItem.setRank(c.getInt(c.getColumnIndex(columns[0])));
				rowItem.setTitle(c.getString(c.getColumnIndex(columns[1])));
				rowItem.setSortOrder(c.getInt(c.getColumnIndex(columns[2])));
				rowItem.setLink(c.getString(c.getColumnIndex(columns[3])));
				rowItem.setSubtitle(c.getString(c.getColumnIndex(columns[4])));
				rowItem.setDescription(c.getString(c.getColumnIndex(columns[5])));
				rowItem.setPageNumber(c.getInt(c.getColumnIndex(columns[6])));
				c.moveToNext();
			}
		}
		c.close();
		return rowItem;
	}

    public boolean deleteIdea (String id,String optionals) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// delete returns the number of rows removed, so the result is true only when the id
    	// existed.
    	int rc = db.delete("ideas", "rowid=?", new String[]{String.valueOf(id)});
    	return rc > 0;
    }

    /**
     * Writes the same columns as insertIdea except datecreate, which keeps its stored value.
     * Returns true when a row matched the id.
     */
    public boolean updateIdea (String id, ContentItem rowItem, String rangFrom, String rangTo) {
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        createTimestamp();
        contentValues.put("title", rowItem.getTitle());
        contentValues.put("type", rowItem.getSortOrder());
        contentValues.put("image", rowItem.getLink());
        contentValues.put("description", rowItem.getSubtitle());
        contentValues.put("percentideas", rowItem.getPageNumber());
        return (long) db.update("ideas", contentValues,"rowid=?",new String[]{String.valueOf(id)})>0;
    }

    public boolean updatePercent (String id,int percent) {
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        createTimestamp();

        contentValues.put("percentideas", percent);

        // The update count is ignored, so this returns true even when no row has the given id.
        db.update("ideas", contentValues,"rowid=?",new String[]{String.valueOf(id)});

        return true;
    }


    /**
     * Packs day, hour, minute and second into one number. For example, the 7th at 13:05:09 gives
     * the text 07130509 and the int 7130509. The largest possible value, 31235959, fits in an int.
     */
    public int createTimestamp () {
    	Date now = new Date();
    	SimpleDateFormat sdfDate = new SimpleDateFormat("ddHHmmss", Locale.US);
    	return Integer.parseInt(sdfDate.format(now));
    }

    public long getIdeaCount () {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT  * FROM ideas";
		// Counts rows by fetching the whole table and reading the cursor size. An empty table
		// gives 0.
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
    }
}
