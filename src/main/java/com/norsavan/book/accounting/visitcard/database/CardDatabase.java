/*
 * Stores cards in one SQLite table "card" inside visitcard.db and maps each row to a VisitCard. No
 * key column is declared, so every lookup, update and delete goes through SQLite's implicit rowid,
 * which the read queries also select into cardId. Reads and writes share one column-to-field
 * mapping that does not follow the names: category is VisitCard.order, bookmark is active,
 * dateentry is note, img1 is databaseFileName and img2 is backupFileName. The bookmark column is
 * written by insertCard and updateBookmark but not by updateCard. Any schema version change drops
 * the table and its rows.
 */
package com.norsavan.book.accounting.visitcard.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.accounting.visitcard.adapter.VisitCard;

import java.util.ArrayList;
import java.util.List;

public class CardDatabase extends SQLiteOpenHelper {

    public CardDatabase(Context context) {
        // Version 1 of visitcard.db; raising this number makes SQLiteOpenHelper call onUpgrade on
        // existing installs, which deletes every stored card.
        super(context, "visitcard.db", null, 1);
    }

    /**
     * Counts by fetching every row and reading the cursor's row count, so an empty table gives 0;
     * the int count is widened to long on return.
     */
    public long countCards() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM " + "card", null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    @SuppressLint("Range")
    public VisitCard getCardById(String id) {
        // When no row has the given rowid, this freshly constructed VisitCard is returned with its
        // default field values.
        VisitCard visitCard = new VisitCard();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String[] columns = {"rowid",
                "title", "category",
                "bookmark", "dateentry",
                "img1", "img2"};
        String where = "rowid" + "=?";
        Cursor cursor = sqLiteDatabase
                .query(
                        "card",
                        columns,
                        where,
                        new String[]{id}, null, null, null, null);
        // rowid is unique, so the loop runs at most once here and copies the single match into
        // visitCard.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Same column-to-field mapping as every other read: category into order, bookmark
                // into active, dateentry into note, img1 and img2 into databaseFileName and
                // backupFileName.
                visitCard.cardId = cursor.getInt(cursor.getColumnIndex(columns[0]));
                visitCard.title = cursor.getString(cursor.getColumnIndex(columns[1]));
                visitCard.order = cursor.getInt(cursor.getColumnIndex(columns[2]));
                visitCard.active = cursor.getString(cursor.getColumnIndex(columns[3]));
                visitCard.note = cursor.getString(cursor.getColumnIndex(columns[4]));
                visitCard.databaseFileName = cursor.getString(cursor.getColumnIndex(columns[5]));
                visitCard.backupFileName = cursor.getString(cursor.getColumnIndex(columns[6]));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return visitCard;
    }

    /**
     * column2 is used as the literal WHERE text with no bound arguments and column3 as the ORDER
     * BY text, with a limit of 1, so the result is the first matching row in that order. For
     * example column2 "rowid>5" with column3 "rowid ASC" yields the card with the smallest rowid
     * above 5. With no match the default VisitCard is returned.
     */
    @SuppressLint("Range")
    public VisitCard getAdjacentCard(String column1, String column2, String column3) {
        VisitCard visitCard = new VisitCard();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String[] columns = {"rowid",
                "title", "category",
                "bookmark", "dateentry",
                "img1", "img2"};
        String output = "";
        Cursor cursor = sqLiteDatabase
                .query(
                        "card",
                        columns,
                        output + column2, null,
                        null, null, column3, "1");

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                visitCard.cardId = cursor.getInt(cursor.getColumnIndex(columns[0]));
                visitCard.title = cursor.getString(cursor.getColumnIndex(columns[1]));
                visitCard.order = cursor.getInt(cursor.getColumnIndex(columns[2]));
                visitCard.active = cursor.getString(cursor.getColumnIndex(columns[3]));
                visitCard.note = cursor.getString(cursor.getColumnIndex(columns[4]));
                visitCard.databaseFileName = cursor.getString(cursor.getColumnIndex(columns[5]));
                visitCard.backupFileName = cursor.getString(cursor.getColumnIndex(columns[6]));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return visitCard;
    }

    /**
     * Builds the WHERE clause from up to three optional filters joined with "and". It binds
     * category and title as arguments and writes the bookmark test inline. cat "0" means every
     * category, an empty searchTitle skips the title filter, and only selectedBookmark 1 adds the
     * bookmark filter. For cat "3", searchTitle "ab" and bookmark 1 the clause is "category=? and
     * title like ? and bookmark='1'" with arguments "3" and "%ab%". All three parameters must be
     * non-null, since each is dereferenced or unboxed. With no filter the empty clause selects all
     * rows.
     */
    @SuppressLint("Range")
    public List<VisitCard> listCards(String searchTitle,
                                     String cat, Integer selectedBookmark) {
        List<VisitCard> items = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String[] columns = {"rowid",
                "title", "category",
                "bookmark", "dateentry",
                "img1", "img2"};
        // Without AUTOINCREMENT, SQLite gives a new row one more than the current largest rowid,
        // so ordering by rowid descending puts recent inserts first.
        String orderby = "rowid DESC";
        String output = "";
        List<String> args = new ArrayList<>();
        if (!cat.equals("0")) {
            output += "category=?";
            args.add(cat);
        }
        if (searchTitle.length() > 0) {
            if (output.length() > 0) {
                output += " and title like ? ";
            } else {
                output += " title like ? ";
            }
            // The % wildcards on both sides make this a substring match, and SQLite's LIKE ignores
            // case for ASCII letters.
            args.add("%" + searchTitle + "%");
        }
        if (selectedBookmark == 1) {
            if (output.length() > 0)
                output += " and bookmark='" + "1" + "' ";
            else
                output += " bookmark='" + "1" + "' ";
        }
        Cursor cursor = sqLiteDatabase
                .query(
                        "card",
                        columns,
                        output, args.toArray(new String[0]),
                        null, null, orderby, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                VisitCard item = new VisitCard();
                item.cardId = cursor.getInt(cursor.getColumnIndex(columns[0]));
                item.title = cursor.getString(cursor.getColumnIndex(columns[1]));
                item.order = cursor.getInt(cursor.getColumnIndex(columns[2]));
                item.active = cursor.getString(cursor.getColumnIndex(columns[3]));
                item.note = cursor.getString(cursor.getColumnIndex(columns[4]));
                item.databaseFileName = cursor.getString(cursor.getColumnIndex(columns[5]));
                item.backupFileName = cursor.getString(cursor.getColumnIndex(columns[6]));
                items.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the new rowid, or -1 when SQLiteDatabase.insert fails; item.cardId is not written,
     * since SQLite assigns the rowid.
     */
    public Long insertCard(VisitCard item) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("category", item.order);
        values.put("bookmark", item.active);
        values.put("dateentry", item.note);
        values.put("img1", item.databaseFileName);
        values.put("img2", item.backupFileName);
        return database.insert("card", null, values);
    }

    /**
     * Changes only the bookmark column of the row with that rowid and returns true whether or not
     * a row matched.
     */
    public boolean updateBookmark(String cardId, String bookmark) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmark);
        database.update("card", values, "rowid" + "=?", new String[]{cardId});
        return true;
    }

    /**
     * Rewrites every column except bookmark, so bookmark changes must go through updateBookmark.
     * The result is the number of rows changed: 0 when cardId matches no row and at most 1
     * otherwise.
     */
    public Long updateCard(String cardId, VisitCard item) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", item.title);
        contentValues.put("category", item.order);
        contentValues.put("dateentry", item.note);
        contentValues.put("img1", item.databaseFileName);
        contentValues.put("img2", item.backupFileName);
        return (long) database.update("card", contentValues, "rowid" + "=?", new String[]{cardId});
    }

    /**
     * true only when at least one row was removed; an unknown rowid gives false.
     */
    public boolean deleteCard(String CardId) {
        return this.getWritableDatabase().delete("card", "rowid" + "=?", new String[]{CardId}) > 0;
    }

    /**
     * SQLiteOpenHelper calls this only when visitcard.db does not exist yet; with no key column
     * declared, rows are addressed by the implicit rowid.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "card" + "(" + "title TEXT" + ","
                + "category" + " INTEGER" + "," + "bookmark TEXT" + ","
                + "dateentry" + " TEXT" + "," + "img1 TEXT" + ","
                + "img2 TEXT)");
    }

    /**
     * Dropping first is required because "create table" without IF NOT EXISTS fails on an existing
     * table; as a result every card is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "card");
        onCreate(db);
    }
}
