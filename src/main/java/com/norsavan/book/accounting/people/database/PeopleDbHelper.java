/*
 * Stores people and their bank accounts in a two-table SQLite database and maps rows to PersonItem
 * and AccountCard objects. Both tables rely on SQLite's implicit rowid as their id, and each hesab
 * row points at its owner through peopleid, with 0 meaning no owner yet. Accounts can be saved
 * first with peopleid 0; the next insertPerson or updatePerson moves every such row to that
 * person, so account entry has to come before saving the person. Single-row reads return an object
 * that keeps its default values when no row matches, and list reads return an empty list.
 */
package com.norsavan.book.accounting.people.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.accounting.people.adapter.AccountCard;
import com.norsavan.book.accounting.people.adapter.PersonItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/// a controller class for loading and saving database info

public class PeopleDbHelper extends SQLiteOpenHelper {

    /**
     * Deletes every account whose peopleid is 0, that is, accounts no person has claimed yet, and
     * returns true when at least one row went.
     */
    public boolean deleteOrphanAccounts(String account_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        int affected = database.delete("hesab", "peopleid=0", null);
        return affected > 0;
    }


    public boolean deleteAccount(String account_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // rowid is SQLite's implicit key, so at most one row matches, and the result is true only
        // when that account existed.
        int affected = database.delete("hesab", "rowid=" + account_id, null);
        return affected > 0;
    }

    public boolean deletePerson(String person_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The person row is removed first, then every account whose peopleid points at it; true is
        // returned whatever the two deletes affected.
        database.delete("people", "rowid=" + person_id, null);
        database.delete("hesab", "peopleid=" + person_id, null);

        return true;
    }

    public long countPeople() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Every person row is loaded into a cursor just so getCount can report how many there are;
        // an empty table gives 0.
        String countQuery = "SELECT  * FROM people";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public AccountCard getAccount(String accountId) {
        AccountCard item = new AccountCard();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"rowid", "bankid", "numhesab", "numcard", "numsheba", "peopleid"};
        String where = "rowid='" + accountId + "'";

        Cursor cursor = db.query("hesab", columns, where, null, null, null, null, null);

        // A rowid matches at most one row, so the loop fills item once; with no match, item comes
        // back with its default field values rather than null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // id receives the account's own rowid and personId its owner's peopleid.
                // insertAccount writes personId back as peopleid, so these mappings
                // must change together.
                item.id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                item.bankIndex = cursor.getInt(cursor.getColumnIndex(columns[1]));
                item.accountNumber = cursor.getString(cursor.getColumnIndex(columns[2]));
                item.cardNumber = cursor.getString(cursor.getColumnIndex(columns[3]));
                item.shebaNumber = cursor.getString(cursor.getColumnIndex(columns[4]));
                item.personId = cursor.getInt(cursor.getColumnIndex(columns[5]));

                cursor.moveToNext();
            }
        }
        cursor.close();

        return item;
    }


    public List<AccountCard> getAccounts(String filter) {
        List<AccountCard> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"rowid", "bankid", "numhesab", "numcard", "numsheba", "peopleid"};
        // The value -1 selects all accounts because an empty selection leaves the WHERE clause
        // out; any other value keeps only accounts whose peopleid equals it, e.g. "3" gives the
        // accounts of person 3.
        String where = (filter.equals("-1")) ? "" : "peopleid='" + filter + "'";

        // rowid DESC puts the most recently inserted accounts first.
        Cursor cursor = db.query("hesab", columns, where, null, null, null, "rowid DESC", null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                AccountCard item = new AccountCard();

                item.id = cursor.getInt(cursor.getColumnIndex(columns[0]));
                item.bankIndex = cursor.getInt(cursor.getColumnIndex(columns[1]));
                item.accountNumber = cursor.getString(cursor.getColumnIndex(columns[2]));
                item.cardNumber = cursor.getString(cursor.getColumnIndex(columns[3]));
                item.shebaNumber = cursor.getString(cursor.getColumnIndex(columns[4]));
                item.personId = cursor.getInt(cursor.getColumnIndex(columns[5]));

                list.add(item);

                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }

    public PersonItem getPerson(String filter) {

        PersonItem item = new PersonItem();

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"rowid", "namefamily", "mobile", "image", "bookmark"};
        String where = "rowid='" + filter + "'";

        Cursor cursor = db.query("people", columns, where, null, null, null, null, null);

        // As in getAccount, an unknown id leaves item with default values instead of returning
        // null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                item.personId = cursor.getInt(cursor.getColumnIndex(columns[0]));
                item.fullName = cursor.getString(cursor.getColumnIndex(columns[1]));
                item.mobile = cursor.getString(cursor.getColumnIndex(columns[2]));
                item.photoPath = cursor.getString(cursor.getColumnIndex(columns[3]));
                item.bookmarked = cursor.getInt(cursor.getColumnIndex(columns[4]));

                cursor.moveToNext();
            }
        }
        cursor.close();

        return item;
    }


    public List<PersonItem> searchPeople(String filter, String just_bookmarked) {

        List<PersonItem> records = new ArrayList<PersonItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        // The correlated subquery joins each person's bankid values with commas, e.g. banks "2,5"
        // for two accounts; a person with no accounts gets NULL there, so bankIds can be null.
        // Only just_bookmarked equal to "1" adds the bookmark=1 condition; any other value lists
        // bookmarked and other people alike.
        String query_select = " SELECT people.rowid,people.namefamily,people.mobile,people.image,people.bookmark," +
                "(select group_concat(hesab.bankid) " +
                "FROM  hesab " +
                "where hesab.peopleid=people.rowid) as banks " +
                "FROM  people " +
                " WHERE  (people.namefamily  like ? or people.mobile like ?) "
                +
                (just_bookmarked.equals("1") ? " and (people.bookmark=1 and 1=" + just_bookmarked + ")" : "");

        // the search text is bound as an argument instead of being pasted into the SQL
        String pattern = "%" + filter + "%";
        // A filter of "ali" becomes "%ali%" and matches names or mobiles containing it; an empty
        // filter matches every row whose name or mobile is not NULL.
        Cursor point = db.rawQuery(query_select, new String[]{pattern, pattern}, null);
        if (point.moveToFirst()) {
            while (!point.isAfterLast()) {
                PersonItem temp = new PersonItem();
                temp.personId = point.getInt(point.getColumnIndex("rowid"));
                temp.fullName = point.getString(point.getColumnIndex("namefamily"));
                temp.mobile = point.getString(point.getColumnIndex("mobile"));
                temp.photoPath = point.getString(point.getColumnIndex("image"));
                temp.bookmarked = point.getInt(point.getColumnIndex("bookmark"));
                temp.bankIds = point.getString(point.getColumnIndex("banks"));

                records.add(temp);

                point.moveToNext();
            }
        }

        point.close();
        return records;
    }

    public Long insertPerson(PersonItem person) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        generateId();
        // bookmark is not set, so a new person starts with NULL there and is left out of the
        // bookmarked-only search until setBookmark stores 1.
        values.put("namefamily", person.fullName);
        values.put("mobile", person.mobile);
        values.put("image", person.photoPath);

        // db.insert returns the new rowid, which becomes the person's id and is the value the
        // waiting accounts are pointed at below.
        Long rowid = db.insert("people", null, values);

        // attach accounts saved before the person existed
        ContentValues item = new ContentValues();
        item.put("peopleid", rowid);

        // Every account still at peopleid 0 moves to this person, whichever screen saved it.
        db.update("hesab", item, "peopleid='0'", null);

        return rowid;
    }

    /**
     * peopleid comes from personId. A value of 0 leaves the account unattached until the next
     * insertPerson or updatePerson claims it, or deleteOrphanAccounts removes it.
     */
    public Long insertAccount(AccountCard account) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        generateId();
        values.put("bankid", account.bankIndex);
        values.put("numhesab", account.accountNumber);
        values.put("numcard", account.cardNumber);
        values.put("numsheba", account.shebaNumber);
        values.put("peopleid", account.personId);

        // Returns the new account's rowid, or -1 when SQLite rejects the insert.
        Long rowid = db.insert("hesab", null, values);

        return rowid;
    }


    public boolean setBookmark(String person_id, String bookmarked) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The string lands in the INTEGER bookmark column, where SQLite's type affinity stores "1"
        // as the number 1 that the bookmark=1 test in searchPeople matches; true is returned
        // without looking at the update's row count.
        values.put("bookmark", bookmarked);

        db.update("people", values, "rowid='" + person_id + "'", null);

        return true;
    }

    public Long updatePerson(String person_id, PersonItem person) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("namefamily", person.fullName);
        values.put("mobile", person.mobile);
        values.put("image", person.photoPath);

        // db.update reports how many rows changed, so the value returned is a count of people
        // rows, not a rowid.
        long rowid = db.update("people", values, "rowid='" + person_id + "'", null);

        ContentValues item = new ContentValues();
        item.put("peopleid", person_id);

        // As in insertPerson, accounts saved with peopleid 0 while the person was being edited are
        // handed to this person.
        db.update("hesab", item, "peopleid='0'", null);

        return rowid;
    }

    public int generateId() {
        Date date = new Date();
        // Day, hour, minute and second form an eight-digit number, and a random 0 to 298 is added:
        // on day 07 at 13:45:09 the base is 7134509, giving 7134509 to 7134807. The largest base,
        // 31235959, plus 298 stays well inside int range.
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(date)) + new Random().nextInt(299);
        return id;
    }

    public Long updateAccount(String account_id, AccountCard account) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // peopleid is left out of the update, so an account keeps its owner; the value returned is
        // the number of rows changed.
        values.put("bankid", account.bankIndex);
        values.put("numhesab", account.accountNumber);
        values.put("numcard", account.cardNumber);
        values.put("numsheba", account.shebaNumber);

        return (long) db.update("hesab", values, "rowid='" + account_id + "'", null);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares a key column; the rowid SQLite adds to every table is what all
        // the lookups above use.
        String CREATE_PEOPLE_TABLE = "create table people(" +
                "namefamily TEXT," +
                "mobile TEXT," +
                "image TEXT," +
                "bookmark INTEGER" +
                ")";

        db.execSQL(CREATE_PEOPLE_TABLE);

        // peopleid holds a people rowid, or 0 for an account that has no owner yet.
        String CREATE_HESAB_TABLE = "create table hesab(" +
                "bankid INTEGER," +
                "numhesab TEXT," +
                "numcard TEXT,numsheba TEXT," +
                "peopleid INTEGER" +
                ")";

        db.execSQL(CREATE_HESAB_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS people");
        db.execSQL("DROP TABLE IF EXISTS hesab");

        // Create tables again
        onCreate(db);
    }


    public PeopleDbHelper(Context context) {
        // This is version 1 of people.db; raising the number runs onUpgrade, which drops both
        // tables and so erases every stored person and account.
        super(context, "people.db", null, 1);
    }
}
