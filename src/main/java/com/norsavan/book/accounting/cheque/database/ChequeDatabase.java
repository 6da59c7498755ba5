/*
 * Keeps cheques in a single SQLite table named cheque, converting between rows and Cheque objects
 * in both directions. SQLiteOpenHelper creates the table through onCreate the first time the file
 * is opened, and rebuilds it through onUpgrade when VERSION rises. Each method that reads or
 * writes opens the database itself through getReadableDatabase or getWritableDatabase, so callers
 * need only the constructor. Rows are keyed by SQLite's implicit rowid: insertCheque returns it,
 * and the update, delete and single-row readers take it back as a string. The list readers copy
 * columns into Cheque fields, while the summary methods run one SELECT of scalar subqueries and
 * pack counts and sums as strings into reused Cheque fields.
 */
package com.norsavan.book.accounting.cheque.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norsavan.book.accounting.cheque.model.Cheque;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * One helper per Context. The file name and VERSION passed to the superclass decide which database
 * file is opened and whether onCreate or onUpgrade runs on first access.
 */
public class ChequeDatabase extends SQLiteOpenHelper {
    /**
     * Every statement in this class is built from this name. onCreate runs only for a new file, so
     * renaming it leaves an existing database without a matching table until VERSION is raised.
     */
    public static final String TABLE_NAME = "cheque";
    public static final String DATABASE_NAME = "cheque.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops every stored cheque.
     */
    public static final int VERSION = 1;

    public ChequeDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist. No primary key is declared, so rows
     * are addressed by SQLite's implicit rowid, and the column named id holds the cheque's
     * personId rather than a row key. LONG, DATE and BOOLEAN are not SQLite storage types, so by
     * SQLite's affinity rules they get NUMERIC affinity. A well-formed numeric string, such as an
     * amount held as text, is therefore stored as a number, and the sum() calls in the summary
     * methods add it as one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table "
                + TABLE_NAME
                + "("
                + "type_check INTEGER,"
                + "id INTEGER,"
                + "namefamily TEXT,"
                + "price_check LONG,"
                + "num_check TEXT,"
                + "state_check INTEGER,"
                + "date_reg DATE,"
                + "date_check DATE,"
                + "bankid INTEGER,"
                + "shobe TEXT,"
                + "p_alarm BOOLEAN,"
                + "p_date TEXT,"
                + "p_time TEXT,"
                + "o_alarm BOOLEAN,"
                + "o_date TEXT,"
                + "o_time TEXT,"
                + "img TEXT,"
                + "back_img TEXT,"
                + "description TEXT"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Ignores both version numbers. Any upgrade drops the whole table with its rows and recreates
     * it empty through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Formats the current day of month, hour, minute and second as eight digits and adds a random
     * offset. For example, day 5 at 14:30:07 gives "05143007", which parses to 5143007, and an
     * offset of 120 gives 5143127. The largest possible result is 31235959 + 298 = 31236257, which
     * fits in an int. Locale.US keeps the formatted digits ASCII so that parseInt accepts them.
     * Two calls within the same second can return the same value.
     */
    public int generateRowId() {
        Date d = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        // nextInt(299) yields 0 to 298 inclusive, so the offset never reaches the next second's
        // base value on its own.
        int rowid = Integer.parseInt(simpleDateFormat.format(d)) + new Random().nextInt(299);
        return rowid;
    }

    /**
     * Writes every column of one new row and returns the rowid SQLite assigned, or -1 when
     * SQLiteDatabase.insert fails. chequeId is not written: the key comes from SQLite, and callers
     * pass it back as a string to updateCheque, getCheque and deleteCheque.
     */
    public Long insertCheque(Cheque cheque) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        generateRowId();
        // Column names do not describe what they hold here: num_check receives bankIds, p_date
        // receives bankName, img receives serial, and so on. updateCheque and getCheque use the
        // same pairing, so a change to one mapping must be made in all three.
        values.put("type_check", cheque.kind);
        values.put("id", cheque.personId);
        values.put("namefamily", cheque.holderName);
        values.put("price_check", cheque.amount);
        values.put("num_check", cheque.bankIds);
        values.put("state_check", cheque.status);
        values.put("date_reg", cheque.reference);
        values.put("date_check", cheque.dueDate);
        values.put("bankid", cheque.bankIndex);
        values.put("shobe", cheque.description);
        // ContentValues stores a Boolean as 1 or 0. getAlarmCheques relies on this through its
        // p_alarm=1 or o_alarm=1 filter.
        values.put("p_alarm", cheque.notifyEnabled);
        values.put("p_date", cheque.bankName);
        values.put("p_time", cheque.accountNumber);
        values.put("o_alarm", cheque.alarmEnabled);
        values.put("o_date", cheque.phone);
        values.put("o_time", cheque.branch);
        values.put("img", cheque.serial);
        values.put("back_img", cheque.owner);
        values.put("description", cheque.note);
        // A null nullColumnHack is fine here because values always holds all nineteen columns and
        // is never empty.
        long newRowId = db.insert(TABLE_NAME, null, values);
        return newRowId;
    }

    /**
     * Overwrites all nineteen columns of the row whose rowid equals the given text. SQLite
     * converts the bound text to a number when comparing it with the integer rowid. The result is
     * the number of rows changed, widened to Long: 1 when the rowid exists and 0 when it does not.
     */
    public Long updateCheque(String rowid, Cheque cheque) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type_check", cheque.kind);
        values.put("id", cheque.personId);
        values.put("namefamily", cheque.holderName);
        values.put("price_check", cheque.amount);
        values.put("num_check", cheque.bankIds);
        values.put("state_check", cheque.status);
        values.put("date_reg", cheque.reference);
        values.put("date_check", cheque.dueDate);
        values.put("bankid", cheque.bankIndex);
        values.put("shobe", cheque.description);
        values.put("p_alarm", cheque.notifyEnabled);
        values.put("p_date", cheque.bankName);
        values.put("p_time", cheque.accountNumber);
        values.put("o_alarm", cheque.alarmEnabled);
        values.put("o_date", cheque.phone);
        values.put("o_time", cheque.branch);
        values.put("img", cheque.serial);
        values.put("back_img", cheque.owner);
        values.put("description", cheque.note);
        return (long) db.update(TABLE_NAME, values, "rowid=?", new String[]{rowid});
    }

    /**
     * Changes only state_check. The text state is converted to an integer by the column's affinity
     * when it is numeric, so "2" matches the state_check=2 filters in the summaries. The method
     * returns true even when no row has that rowid, so the result does not show whether anything
     * changed.
     */
    public boolean updateState(String rowid, String state) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state_check", state);
        db.update(TABLE_NAME, values, "rowid=?", new String[]{rowid});
        return true;
    }

    /**
     * Counts by running a query over every row and taking the cursor's row count. The int count is
     * widened to the declared long.
     */
    public long countCheques() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    /**
     * SuppressLint("Range") silences the lint warning that getColumnIndex may return -1. Every
     * column read below is listed in the projection, so each lookup finds its index. Returns the
     * rows with either alarm flag set, as an empty list when none match. num_check, date_reg,
     * shobe, img, back_img and description are not selected, so the matching fields keep whatever
     * a new Cheque holds.
     */
    @SuppressLint("Range")
    public List<Cheque> getAlarmCheques() {
        List<Cheque> arr = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"rowid",
                "type_check",
                "namefamily",
                "price_check",
                "state_check",
                "date_check",
                "bankid",
                "p_alarm",
                "o_alarm",
                "p_date",
                "p_time",
                "o_date",
                "o_time",
                "id",};
        // Both flags were stored as 1 or 0 by the Boolean puts, so comparing with 1 selects
        // exactly the rows whose flag was true.
        String where = "p_alarm=1 or o_alarm=1";
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null, null);

        // moveToFirst returns false on an empty result and leaves the list empty. Otherwise the
        // loop builds one Cheque per row until the cursor passes the last one.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Cheque cheque = new Cheque();
                cheque.chequeId = cursor.getInt(cursor.getColumnIndex("rowid"));
                cheque.kind = cursor.getInt(cursor.getColumnIndex("type_check"));
                cheque.holderName = cursor.getString(cursor.getColumnIndex("namefamily"));
                cheque.amount = cursor.getString(cursor.getColumnIndex("price_check"));
                cheque.status = cursor.getInt(cursor.getColumnIndex("state_check"));
                cheque.dueDate = cursor.getString(cursor.getColumnIndex("date_check"));
                cheque.bankIndex = cursor.getInt(cursor.getColumnIndex("bankid"));
                // The stored 1 or 0 is turned back into a boolean by testing for a value above
                // zero.
                cheque.notifyEnabled = (cursor.getInt(cursor.getColumnIndex("p_alarm")) > 0);
                cheque.alarmEnabled = (cursor.getInt(cursor.getColumnIndex("o_alarm")) > 0);
                cheque.bankName = cursor.getString(cursor.getColumnIndex("p_date"));
                cheque.accountNumber = cursor.getString(cursor.getColumnIndex("p_time"));
                cheque.phone = cursor.getString(cursor.getColumnIndex("o_date"));
                cheque.branch = cursor.getString(cursor.getColumnIndex("o_time"));
                cheque.personId = cursor.getInt(cursor.getColumnIndex("id"));
                arr.add(cheque);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arr;
    }

    // BackyId: "state0" for pending cheques, "all" for settled ones, otherwise a raw condition
    @SuppressLint("Range")
    public List<Cheque> queryCheques(String Condition, String BackyId, String Select, String prikeyid) {
        // The WHERE clause is assembled from three raw SQL fragments, and Select is passed as the
        // ORDER BY clause. Each fragment is inserted as SQL text rather than bound, so it must be
        // a valid expression over cheque columns. Only nine columns are read, so fields such as
        // bankIds, reference and note keep their new-Cheque values.
        List<Cheque> arr = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"rowid",
                "type_check",
                "namefamily",
                "price_check",
                "state_check",
                "date_check",
                "bankid",
                "p_alarm",
                "o_alarm"};
        String where = "";
        // Every branch leaves where non-empty, since even an empty BackyId yields "()". As a
        // result, the Condition check below appends whenever Condition is non-empty, and prikeyid
        // is joined with " and ". For example, BackyId "state0", Condition "type_check=1" and an
        // empty prikeyid give state_check='0' and type_check=1.
        if (BackyId.equals("state0")) {
            where = "state_check='0'";
        } else if (BackyId.equals("all")) {
            where = "state_check>0";
        } else {
            where = "(" + BackyId + ")";
        }

        // Condition is appended without parentheses. A Condition containing "or" therefore binds
        // by SQL precedence: state_check>0 and a or b is read as (state_check>0 and a) or b.
        if (Condition.length() > 0) {
            if (where.length() > 0) {
                where += " and " + Condition;
            }
        }

        // prikeyid is appended the same way, also without parentheses, after Condition.
        if (prikeyid.length() > 0) {
            if (where.length() > 0) {
                where += " and " + prikeyid;
            } else {
                where += prikeyid;
            }
        }
        // Select becomes the ORDER BY clause, for example "date_check" to list by due date. No
        // limit is applied.
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, Select, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Cheque cheque = new Cheque();
                cheque.chequeId = cursor.getInt(cursor.getColumnIndex("rowid"));
                cheque.kind = cursor.getInt(cursor.getColumnIndex("type_check"));
                cheque.holderName = cursor.getString(cursor.getColumnIndex("namefamily"));
                cheque.amount = cursor.getString(cursor.getColumnIndex("price_check"));
                cheque.status = cursor.getInt(cursor.getColumnIndex("state_check"));
                cheque.dueDate = cursor.getString(cursor.getColumnIndex("date_check"));
                cheque.bankIndex = cursor.getInt(cursor.getColumnIndex("bankid"));
                cheque.notifyEnabled = (cursor.getInt(cursor.getColumnIndex("p_alarm")) > 0);
                cheque.alarmEnabled = (cursor.getInt(cursor.getColumnIndex("o_alarm")) > 0);
                arr.add(cheque);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arr;
    }

    /**
     * Reads every column of the row with the given rowid into a new Cheque. Because rowid is
     * unique, the loop body runs at most once. When no row matches, the returned object is still a
     * new Cheque with its default fields rather than null, so callers must check its contents to
     * tell a missing row from a found one.
     */
    @SuppressLint("Range")
    public Cheque getCheque(String backyid) {
        Cheque cheque = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {"rowid",
                "type_check",
                "id",
                "namefamily",
                "price_check",
                "num_check",
                "state_check",
                "date_reg",
                "date_check",
                "bankid",
                "shobe",
                "p_alarm",
                "p_date",
                "p_time",
                "o_alarm",
                "o_date",
                "o_time",
                "img",
                "back_img",
                "description",};
        // The rowid is bound as an argument rather than concatenated, and SQLite compares the text
        // numerically against the integer rowid.
        String where = "rowid=?";
        Cursor cursor = db.query(TABLE_NAME, //a. table
                columns, //b. column names
                where, //c. selections
                new String[]{backyid}, //d. selections args
                null, //e. group by
                null, //f. having
                null, //g. order by
                null); //h. limit

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                cheque.chequeId = cursor.getInt(cursor.getColumnIndex("rowid"));
                cheque.kind = cursor.getInt(cursor.getColumnIndex("type_check"));
                cheque.personId = cursor.getInt(cursor.getColumnIndex("id"));
                cheque.holderName = cursor.getString(cursor.getColumnIndex("namefamily"));
                cheque.amount = cursor.getString(cursor.getColumnIndex("price_check"));
                cheque.bankIds = cursor.getString(cursor.getColumnIndex("num_check"));
                cheque.status = cursor.getInt(cursor.getColumnIndex("state_check"));
                cheque.reference = cursor.getString(cursor.getColumnIndex("date_reg"));
                cheque.dueDate = cursor.getString(cursor.getColumnIndex("date_check"));
                cheque.bankIndex = cursor.getInt(cursor.getColumnIndex("bankid"));
                cheque.description = cursor.getString(cursor.getColumnIndex("shobe"));
                cheque.notifyEnabled = (cursor.getInt(cursor.getColumnIndex("p_alarm")) > 0);
                cheque.bankName = cursor.getString(cursor.getColumnIndex("p_date"));
                cheque.accountNumber = cursor.getString(cursor.getColumnIndex("p_time"));
                cheque.alarmEnabled = (cursor.getInt(cursor.getColumnIndex("o_alarm")) > 0);
                cheque.phone = cursor.getString(cursor.getColumnIndex("o_date"));
                cheque.branch = cursor.getString(cursor.getColumnIndex("o_time"));
                cheque.serial = cursor.getString(cursor.getColumnIndex("img"));
                cheque.owner = cursor.getString(cursor.getColumnIndex("back_img"));
                cheque.note = cursor.getString(cursor.getColumnIndex("description"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cheque;
    }

    /**
     * Counts and sums of type_check=0 cheques per state, returned in one Cheque whose fields are
     * reused as slots. personId and amount hold state 1, status and holderName state 2, bankName
     * and accountNumber state 4, phone and branch state 3, serial and owner state 0. Callers must read the
     * slots by this mapping, not by field name.
     */
    @SuppressLint("Range")
    public Cheque getReceivedStatusSummary(String Condition) {
        // Condition is prefixed with " and " and added inside each of the ten subqueries, so it
        // filters every count and sum in the same way. It must name columns of cheque, since each
        // subquery selects from that table alone. The outer SELECT has no FROM clause, so it
        // returns exactly one row even when the table is empty.
        Cheque backy = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "";
        if (Condition.length() > 0) {
            where += " and " + Condition;
        }
        // Over no matching rows, count() yields 0 while sum() yields NULL, and NULL is replaced by
        // "0" below. For example, two state 1 received cheques of 1000 and 2500 give num_pas 2 and
        // price_pas 3500.
        String sql = " SELECT "
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=0   " + where + ") as num_pas,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=0  " + where + ") as price_pas ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=0   " + where + ") as num_bargasht,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=0   " + where + ") as price_bargasht ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=0   " + where + ") as num_zemanat,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=0   " + where + ") as price_zemanat ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=0   " + where + ") as num_ebtal,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=0  " + where + ") as price_ebtal ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0   " + where + ") as num_gozashte,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0   " + where + ") as price_gozashte ";
        Cursor cursor = db.rawQuery(sql, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // personId and status are read with getInt, so those two counts are numbers. The
                // other counts are read with getString, which returns SQLite's text form of the
                // integer.
                backy.personId = ((cursor.getInt(cursor.getColumnIndex("num_pas")) == 0) ? 0 : cursor.getInt(cursor.getColumnIndex("num_pas")));
                backy.amount = ((cursor.getString(cursor.getColumnIndex("price_pas")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_pas")));
                backy.status = cursor.getInt(cursor.getColumnIndex("num_bargasht"));
                backy.holderName = ((cursor.getString(cursor.getColumnIndex("price_bargasht")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_bargasht")));
                // bankName holds a count rather than a sum, as a string. Counts are never NULL, so
                // the "0" fallback only matters for sums.
                backy.bankName = ((cursor.getString(cursor.getColumnIndex("num_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_zemanat")));
                backy.accountNumber = ((cursor.getString(cursor.getColumnIndex("price_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_zemanat")));
                backy.phone = ((cursor.getString(cursor.getColumnIndex("num_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_ebtal")));
                backy.branch = ((cursor.getString(cursor.getColumnIndex("price_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_ebtal")));
                backy.serial = ((cursor.getString(cursor.getColumnIndex("num_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_gozashte")));
                backy.owner = ((cursor.getString(cursor.getColumnIndex("price_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_gozashte")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return backy;
    }

    /**
     * Same slots as getReceivedStatusSummary, for type_check=1 cheques.
     */
    @SuppressLint("Range")
    public Cheque getPaidStatusSummary(String Condition) {
        // Identical to getReceivedStatusSummary except that each subquery filters on type_check=1.
        // A change to one method's slots or states must be mirrored in the other, or callers
        // reading both by the same mapping will get mismatched values.
        Cheque backy = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "";
        if (Condition.length() > 0) {
            where += " and " + Condition;
        }
        // As in the received summary, Condition is inserted into all ten subqueries, and an empty
        // Condition leaves only the state and type filters.
        String sql = " SELECT "
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=1   " + where + ") as num_pas,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=1 " + where + ") as price_pas ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=1   " + where + ") as num_bargasht,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=1 " + where + ") as price_bargasht ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=1   " + where + ") as num_zemanat,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=1  " + where + ") as price_zemanat ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=1   " + where + ") as num_ebtal,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=1   " + where + ") as price_ebtal ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1  " + where + ") as num_gozashte,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1   " + where + ") as price_gozashte ";
        Cursor cursor = db.rawQuery(sql, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The same slot assignments as the received summary: personId and status by
                // getInt, and every other slot as text with NULL turned into "0".
                backy.personId = ((cursor.getInt(cursor.getColumnIndex("num_pas")) == 0) ? 0 : cursor.getInt(cursor.getColumnIndex("num_pas")));
                backy.amount = ((cursor.getString(cursor.getColumnIndex("price_pas")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_pas")));
                backy.status = cursor.getInt(cursor.getColumnIndex("num_bargasht"));
                backy.holderName = ((cursor.getString(cursor.getColumnIndex("price_bargasht")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_bargasht")));
                backy.bankName = ((cursor.getString(cursor.getColumnIndex("num_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_zemanat")));
                backy.accountNumber = ((cursor.getString(cursor.getColumnIndex("price_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_zemanat")));
                backy.phone = ((cursor.getString(cursor.getColumnIndex("num_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_ebtal")));
                backy.branch = ((cursor.getString(cursor.getColumnIndex("price_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_ebtal")));
                backy.serial = ((cursor.getString(cursor.getColumnIndex("num_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("num_gozashte")));
                backy.owner = ((cursor.getString(cursor.getColumnIndex("price_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_gozashte")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return backy;
    }

    /**
     * Totals over pending cheques (state_check=0). amount is the sum and bankIds the count.
     * dueDate is the earliest date after today, or "0" when there is none. phone is the sum for
     * type_check=0 and branch the sum for type_check=1.
     */
    @SuppressLint("Range")
    public Cheque loadPendingTotals(String Condition) {
        // Condition filters the count, the total and the earliest date. The two per-type sums
        // stored in phone and branch do not include it, so they cover every pending cheque of
        // their type whatever Condition says.
        Cheque backy = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "";
        if (Condition.length() > 0) {
            where += " and " + Condition;
        }
        // date('now') yields the current UTC date as zero-padded year-month-day joined by '-'.
        // Replacing '/' with '-' lets a stored yyyy/MM/dd date compare as text against it, which
        // orders correctly only when the stored dates are zero-padded in that order. The strict
        // '>' leaves out a cheque due today, and MIN picks the earliest of the remaining dates as
        // text.
        String sql = " SELECT "
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 " + where + ") as all_check,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 " + where + ") as all_price ,"
                + "(select MIN(" + TABLE_NAME + ".date_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and replace(" + TABLE_NAME + ".date_check,'/','-')>date('now') " + where + ") as date_check,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0) as all_price_pay,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1) as all_price_give ";
        Cursor cursor = db.rawQuery(sql, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The count in bankIds and the total in amount are both returned as strings. An
                // empty table gives "0" for the count through count() itself and "0" for the total
                // through the NULL fallback.
                backy.amount = ((cursor.getString(cursor.getColumnIndex("all_price")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price")));
                backy.bankIds = ((cursor.getString(cursor.getColumnIndex("all_check")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_check")));
                backy.dueDate = ((cursor.getString(cursor.getColumnIndex("date_check")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("date_check")));
                backy.phone = ((cursor.getString(cursor.getColumnIndex("all_price_pay")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_pay")));
                backy.branch = ((cursor.getString(cursor.getColumnIndex("all_price_give")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_give")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return backy;
    }

    /**
     * Pending cheques only. personId and amount hold the count and sum of type_check=0. status
     * and holderName hold the count and sum of type_check=1. bankName and accountNumber hold the sums of each
     * type whose date_check is before today (UTC), using the same text comparison as
     * loadPendingTotals.
     */
    @SuppressLint("Range")
    public Cheque getPayReceiveSummary(String Condition) {
        // Condition is added to all six subqueries here, unlike the per-type sums in
        // loadPendingTotals. The outer SELECT returns exactly one row.
        Cheque backy = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "";
        if (Condition.length() > 0) {
            where += " and " + Condition;
        }
        // The overdue sums use a strict '<' against the UTC date('now'), so a cheque due today
        // counts in neither overdue sum. Combined with the '>' in loadPendingTotals, a cheque due
        // today is also absent from that method's earliest date.
        String sql = " SELECT "
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0 " + where + ") as all_check_give,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0 " + where + ") as all_price_give ,"
                + "(select count(" + TABLE_NAME + ".rowid) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1 " + where + ") as all_check_pay,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1 " + where + ") as all_price_pay,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0 and replace(" + TABLE_NAME + ".date_check,'/','-')<date('now') " + where + ") as all_price_give_,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1 and replace(" + TABLE_NAME + ".date_check,'/','-')<date('now') " + where + ") as all_price_pay_";
        Cursor cursor = db.rawQuery(sql, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // personId and status come from getInt, so they hold the two counts as numbers,
                // while the four sums are strings with NULL turned into "0".
                backy.personId = ((cursor.getInt(cursor.getColumnIndex("all_check_give")) == 0) ? 0 : cursor.getInt(cursor.getColumnIndex("all_check_give")));
                backy.amount = ((cursor.getString(cursor.getColumnIndex("all_price_give")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_give")));
                backy.status = cursor.getInt(cursor.getColumnIndex("all_check_pay"));
                backy.holderName = ((cursor.getString(cursor.getColumnIndex("all_price_pay")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_pay")));
                backy.bankName = ((cursor.getString(cursor.getColumnIndex("all_price_give_")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_give_")));
                backy.accountNumber = ((cursor.getString(cursor.getColumnIndex("all_price_pay_")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_pay_")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return backy;
    }

    /**
     * Returns true when at least one row with that rowid was removed, and false for an unknown
     * rowid.
     */
    public boolean deleteCheque(String backyid) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, "rowid=?", new String[]{backyid}) > 0;
    }

    /**
     * Sums type_check=0 cheques per state where date_check falls between Condition and sDate, both
     * ends included. The bounds are compared as text against date_check with '/' turned into '-'.
     * They must therefore use '-' and the same year-month-day order. If Condition sorts after
     * sDate, nothing matches and every field is "0". Slots: bankName state 1, accountNumber state 2,
     * phone state 3, branch state 4, serial state 0.
     */
    @SuppressLint("Range")
    public Cheque getReceivedMonthStatusTotals(String Condition, String sDate) {
        // Both bounds are bound as ? parameters rather than concatenated. The placeholders are
        // filled left to right, two per subquery, so args must repeat the pair once for each
        // subquery in query order.
        Cheque table = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = " SELECT "
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=0 and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_pas ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=0  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_bargasht ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=0  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_zemanat ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=0  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_ebtal ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_gozashte ";
        // Ten arguments: five subqueries with two placeholders each. Adding or removing a subquery
        // requires changing this array to match, or rawQuery fails on the count of bind arguments.
        String[] args = {Condition, sDate, Condition, sDate, Condition, sDate, Condition, sDate, Condition, sDate};
        Cursor cursor = db.rawQuery(sql, args, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The assignment order differs from the query order. price_zemanat, for state 4,
                // goes to branch, and price_ebtal, for state 3, goes to phone, as the slot list
                // above states.
                table.bankName = ((cursor.getString(cursor.getColumnIndex("price_pas")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_pas")));
                table.accountNumber = ((cursor.getString(cursor.getColumnIndex("price_bargasht")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_bargasht")));
                table.branch = ((cursor.getString(cursor.getColumnIndex("price_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_zemanat")));
                table.phone = ((cursor.getString(cursor.getColumnIndex("price_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_ebtal")));
                table.serial = ((cursor.getString(cursor.getColumnIndex("price_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_gozashte")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return table;
    }

    /**
     * Sums of pending cheques with date_check between the two bounds, inclusive: bankName for
     * type_check=0, accountNumber for type_check=1. The bounds follow the same '-' text rule as
     * getReceivedMonthStatusTotals.
     */
    @SuppressLint("Range")
    public Cheque getMonthPayReceiveTotals(String Condition, String sDate) {
        // Runs two pending-cheque sums over the same inclusive text range, one for each type_check
        // value. An empty range gives "0" in both slots.
        Cheque list = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT "
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0 and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as all_price_give_,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1 and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as all_price_pay_";
        // Four arguments: two subqueries with two placeholders each, in the order the placeholders
        // appear.
        String[] args = {Condition, sDate, Condition, sDate};
        Cursor cursor = db.rawQuery(sql, args, null);
        // Writes to the log a text of the query with the bounds inlined and without the replace()
        // call. It is for inspection only, and the statement actually run is the bound one above.
        Log.i("sql", " SELECT "
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=0 and " + TABLE_NAME + ".date_check BETWEEN " + Condition + " and " + sDate + ") as all_price_give_,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1 and " + TABLE_NAME + ".date_check BETWEEN " + Condition + " and " + sDate + ") as all_price_pay_");
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.bankName = ((cursor.getString(cursor.getColumnIndex("all_price_give_")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_give_")));
                list.accountNumber = ((cursor.getString(cursor.getColumnIndex("all_price_pay_")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("all_price_pay_")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Counterpart of getReceivedMonthStatusTotals for type_check=1, with the same field slots and
     * argument order.
     */
    @SuppressLint("Range")
    public Cheque getPaidMonthStatusTotals(String Condition, String sDate) {
        // The same five sums as getReceivedMonthStatusTotals, but with type_check=1 in each
        // subquery, so changes to either method should be kept in step.
        Cheque table = new Cheque();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = " SELECT "
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=1 and " + TABLE_NAME + ".type_check=1 and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_pas ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=2 and " + TABLE_NAME + ".type_check=1  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_bargasht ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=4 and " + TABLE_NAME + ".type_check=1  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_zemanat ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=3 and " + TABLE_NAME + ".type_check=1  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_ebtal ,"
                + "(select sum(" + TABLE_NAME + ".price_check) FROM  " + TABLE_NAME + " where " + TABLE_NAME + ".state_check=0 and " + TABLE_NAME + ".type_check=1  and replace(" + TABLE_NAME + ".date_check,'/','-') BETWEEN ? and ?) as price_gozashte ";
        // Ten arguments again, repeating the lower and upper bound once for each of the five
        // subqueries.
        String[] args = {Condition, sDate, Condition, sDate, Condition, sDate, Condition, sDate, Condition, sDate};
        Cursor cursor = db.rawQuery(sql, args, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Slots as in the received month totals: bankName state 1, accountNumber state 2,
                // branch state 4, phone state 3 and serial state 0, each with NULL sums turned
                // into "0".
                table.bankName = ((cursor.getString(cursor.getColumnIndex("price_pas")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_pas")));
                table.accountNumber = ((cursor.getString(cursor.getColumnIndex("price_bargasht")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_bargasht")));
                table.branch = ((cursor.getString(cursor.getColumnIndex("price_zemanat")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_zemanat")));
                table.phone = ((cursor.getString(cursor.getColumnIndex("price_ebtal")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_ebtal")));
                table.serial = ((cursor.getString(cursor.getColumnIndex("price_gozashte")) == null) ? "0" : cursor.getString(cursor.getColumnIndex("price_gozashte")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return table;
    }
}
