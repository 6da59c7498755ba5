/*
 * Stores installment contracts and their payments in a local SQLite database with two tables,
 * installment and payinstall, which use SQLite's implicit rowid as their key. Each payinstall row
 * points to its contract through install_rowid, so a contract's rowid must be known before its
 * payments are inserted, and deleteInstallment removes the payments together with the contract.
 * Contract and Installment objects are mapped to columns by hand in each insert, update and query
 * method, so a new column has to be added to onCreate and to every method that lists columns. Each
 * query method closes the cursor it opens before returning.
 */
package com.norsavan.book.accounting.installments.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.Installment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class InstallmentDatabase extends SQLiteOpenHelper {

	public InstallmentDatabase(Context context) {
		// Version 1 of installment.db; raising this number makes the helper run onUpgrade, which
		// drops both tables and every stored row.
		super(context, "installment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key is declared, so the implicit rowid is the id used by every update, query
		// and delete here; declared types such as LONG, DATE and BOOLEAN get NUMERIC affinity in
		// SQLite, so booleans end up stored as 1 or 0.
		db.execSQL("create table installment(title TEXT,type_install INTEGER,bankid INTEGER,shobe TEXT,"
				+ "num_hesab TEXT,price LONG,num_install INTEGER,"
				+ "repeat_install INTEGER,date_start DATE,p_alarm BOOLEAN,p_date TEXT,p_time TEXT,price_give LONG,state_install INTEGER)");
		// install_rowid holds the rowid of the owning installment row; SQL does not enforce the
		// link, and only deleteInstallment and getAlarmPayments rely on it.
		db.execSQL("create table payinstall(install_rowid LONG,price LONG,date_pay DATE,date_installment DATE,state BOOLEAN)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping payinstall along with installment leaves no payment pointing at a contract that
		// no longer exists.
		db.execSQL("DROP TABLE IF EXISTS installment");
		db.execSQL("DROP TABLE IF EXISTS payinstall");
		onCreate(db);
	}

	/**
	 * Returns the rowid of the new contract, or -1 when SQLiteDatabase.insert fails; that rowid is
	 * the value payments must carry in install_rowid.
	 */
	public Long insertInstallment(Contract contract)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		generateId();
		values.put("title", contract.title);
		values.put("type_install", contract.kind);
		values.put("bankid", contract.iconIndex);
		values.put("shobe", contract.note);
		values.put("num_hesab", contract.extraText);
		values.put("price", contract.otherText);
		values.put("num_install", contract.installmentCount);
		values.put("repeat_install", contract.extraCount);
		values.put("date_start", contract.startDate);
		values.put("p_alarm", contract.flag);
		values.put("p_date", contract.extraNumber);
		values.put("p_time", contract.extraName);
		values.put("price_give", contract.totalPrice);
		// Every new contract starts in state 0, which getContracts lists for sectSelect "0" and
		// also for "2".
		values.put("state_install", 0);
		return db.insert("installment", null, values);
	}


	/**
	 * install_rowid is taken from payment.time, which must hold the owning contract's rowid;
	 * returns the new payment's rowid or -1 on failure.
	 */
	public Long insertPayment(Installment payment) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("install_rowid", payment.time);
		values.put("price", payment.amount);
		values.put("date_pay", payment.paidDate);
		values.put("date_installment", payment.dueDate);
		values.put("state", payment.paid);
		return db.insert("payinstall", null, values);
	}


	/**
	 * Finds one payment by its rowid and returns how many rows changed, 0 when the id matches
	 * none.
	 */
	public Long updatePayment(String id,boolean paid,String date) {
		ContentValues values;
		final SQLiteDatabase db = this.getWritableDatabase();
		values = new ContentValues();
		// date_pay is written only when paying, so marking a payment unpaid keeps its earlier pay
		// date in the row.
		if (paid)
		values.put("date_pay", date);
		values.put("state", paid);
		return (long) db.update("payinstall", values, "rowid=?", new String[]{String.valueOf(id)});
	}
	/**
	 * getContracts filters on the state values 0, -1 and 1. Returns the number of rows updated.
	 */
	public Long updateInstallmentState(String id,Integer state) {
		ContentValues values;
		final SQLiteDatabase db = this.getWritableDatabase();
		values = new ContentValues();
		values.put("state_install", state);
		return (long) db.update("installment", values, "rowid=?", new String[]{String.valueOf(id)});
	}
	/**
	 * Rewrites every contract column except state_install, so editing a contract keeps its current
	 * state; returns the count of changed rows.
	 */
	public Long updateInstallment(String id,Contract contract) {
		ContentValues values;
		final SQLiteDatabase db = this.getWritableDatabase();
		values = new ContentValues();
		values.put("title", contract.title);
		values.put("type_install", contract.kind);
		values.put("bankid", contract.iconIndex);
		values.put("shobe", contract.note);
		values.put("num_hesab", contract.extraText);
		values.put("price", contract.otherText);
		values.put("num_install", contract.installmentCount);
		values.put("repeat_install", contract.extraCount);
		values.put("date_start", contract.startDate);
		values.put("p_alarm", contract.flag);
		values.put("p_date", contract.extraNumber);
		values.put("p_time", contract.extraName);
		values.put("price_give", contract.totalPrice);
		return (long) db.update("installment", values, "rowid=?", new String[]{String.valueOf(id)});
	}

	/**
	 * When no row has this rowid, the new Contract is returned without any field filled from the
	 * database.
	 */
	public Contract getInstallment(String id) {
		Contract contract = new Contract();
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] columns = {"rowid", "title", "type_install", "bankid", "shobe", "num_hesab", "price", "num_install",
				"repeat_install", "date_start", "p_alarm", "p_date", "p_time", "price_give"};
		final Cursor cursor = db.query("installment", columns, "rowid=?", new String[]{String.valueOf(id)}, null, null, null, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				contract.contractId =(cursor.getInt(cursor.getColumnIndex(columns[0])));
				contract.title=(cursor.getString(cursor.getColumnIndex(columns[1])));
				contract.kind=(cursor.getInt(cursor.getColumnIndex(columns[2])));
				contract.iconIndex=(cursor.getInt(cursor.getColumnIndex(columns[3])));
				contract.note=(cursor.getString(cursor.getColumnIndex(columns[4])));
				contract.extraText=(cursor.getString(cursor.getColumnIndex(columns[5])));
				contract.otherText=(cursor.getString(cursor.getColumnIndex(columns[6])));
				contract.installmentCount=(cursor.getInt(cursor.getColumnIndex(columns[7])));
				contract.extraCount=(cursor.getInt(cursor.getColumnIndex(columns[8])));
				contract.startDate=(cursor.getString(cursor.getColumnIndex(columns[9])));
				// p_alarm comes back as 1 or 0, and any positive value counts as on.
				contract.flag=((cursor.getInt(cursor.getColumnIndex(columns[10])) > 0));
				contract.extraNumber=(cursor.getInt(cursor.getColumnIndex(columns[11])));
				contract.extraName=(cursor.getString(cursor.getColumnIndex(columns[12])));
				contract.totalPrice=(cursor.getString(cursor.getColumnIndex(columns[13])));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return contract;
	}

	/**
	 * Returns payments in the order given by orderListSelct, using whereSection as the literal
	 * selection text; an empty whereSection lists every payment.
	 */
	@SuppressLint("Range")
	public List<Installment> listPayments(String whereSection, String sectSelect, String orderListSelct, String line) {
		final List<Installment> list = new ArrayList<Installment>();
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] columns = {"rowid","install_rowid", "price", "date_pay","date_installment", "state"};
		String query= "";
		if (whereSection.length() > 0)
		{
            query =whereSection;
         }
		Cursor cursor = db.query("payinstall", columns, query, null, null, null, orderListSelct, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {

				Installment ins = new Installment();
				ins.id =(cursor.getInt(cursor.getColumnIndex(columns[0])));
				ins.time =(cursor.getLong(cursor.getColumnIndex(columns[1])));
				ins.amount=(cursor.getString(cursor.getColumnIndex(columns[2])));
                ins.paidDate=(cursor.getString(cursor.getColumnIndex(columns[3])));
                ins.dueDate=(cursor.getString(cursor.getColumnIndex(columns[4])));
                ins.paid=((cursor.getInt(cursor.getColumnIndex(columns[5]))>0));
				list.add(ins);
              	cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}
	/**
	 * Filters by state through sectSelect and by title through whereSection. Example: sectSelect
	 * "2" and whereSection "car" give the selection state_install<>'1' and title like ? with the
	 * argument %car%. Any sectSelect other than 0, -1, 1 or 2 applies no state filter.
	 */
	public List<Contract> getContracts(String whereSection, String sectSelect, String orderListSelct, String line) {
		final List<Contract> list = new ArrayList<Contract>();
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] columns = {"rowid", "title", "type_install", "bankid", "price", "num_install", "repeat_install", "date_start","price_give","state_install"};
		String query= "";
		if (sectSelect.equals("0"))
		{
			query ="state_install='0'" ;
		}else if (sectSelect.equals("-1"))
		{
			query ="state_install='-1'" ;
		}else if (sectSelect.equals("1"))
		{
			query  ="state_install='1'";
		}else if (sectSelect.equals("2"))
		{
			query ="state_install<>'1'" ;
		}
		String[] args = null;
		// A non-empty whereSection is the search key: only titles that contain it are listed.
		if (whereSection.length() > 0)
		{
			// " and " is added only after a state clause; because the text is bound as an
			// argument, it stays out of the SQL, but a % or _ typed into it still acts as a LIKE
			// wildcard.
			query += (query.length() > 0 ? " and " : "") + "title like ?";
			args = new String[]{"%" + whereSection + "%"};
		}
       	Cursor cursor = db.query("installment", columns, query, args, null, null, orderListSelct, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// Contracts from this list carry only the selected columns; getInstallment loads
				// the remaining fields such as shobe and p_time.
				Contract contract = new Contract();
				contract.contractId =(cursor.getInt(cursor.getColumnIndex(columns[0])));
				contract.title=(cursor.getString(cursor.getColumnIndex(columns[1])));
				contract.kind=(cursor.getInt(cursor.getColumnIndex(columns[2])));
				contract.iconIndex=(cursor.getInt(cursor.getColumnIndex(columns[3])));
				contract.otherText=(cursor.getString(cursor.getColumnIndex(columns[4])));
				contract.installmentCount=(cursor.getInt(cursor.getColumnIndex(columns[5])));
				contract.extraCount=(cursor.getInt(cursor.getColumnIndex(columns[6])));
				contract.startDate=(cursor.getString(cursor.getColumnIndex(columns[7])));
				contract.totalPrice=(cursor.getString(cursor.getColumnIndex(columns[8])));
				// state_install is read but not stored
				cursor.getInt(cursor.getColumnIndex(columns[9]));
       			list.add(contract);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}


	/**
	 * For the minute tick: the unpaid payments of contracts whose reminder is on, with the
	 * contract's rowid in time.
	 */
	public List<Installment> getAlarmPayments() {
		final List<Installment> list = new ArrayList<Installment>();
		// The arguments are bound as text, and since state and p_alarm have NUMERIC affinity, '0'
		// and '1' compare equal to the stored 0 and 1.
		final Cursor cursor = this.getReadableDatabase().query("payinstall", new String[]{"install_rowid", "price", "date_installment"},
				"state=? and install_rowid in (select rowid from installment where p_alarm=?)", new String[]{"0", "1"}, null, null, null);
		// moveToNext from the start position before the first row visits every row, and the loop
		// body never runs for an empty result.
		while (cursor.moveToNext()) {
			Installment payment = new Installment();
			payment.time = cursor.getLong(0);
			payment.amount = cursor.getString(1);
			payment.dueDate = cursor.getString(2);
			list.add(payment);
		}
		cursor.close();
		return list;
	}

	/**
	 * Payments go first by install_rowid; the result is true only when a contract row was removed,
	 * so an unknown id returns false even if payments with that install_rowid were deleted.
	 */
	public boolean deleteInstallment(String id) {
		final SQLiteDatabase db = this.getWritableDatabase();
        db.delete("payinstall", "install_rowid=?", new String[]{String.valueOf(id)});
		return db.delete("installment", "rowid=?", new String[]{String.valueOf(id)}) > 0;
	}

    /**
     * Counts contracts by loading every row and reading the cursor's row count; the int is widened
     * to long on return.
     */
    public long countInstallments() {
      SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery("SELECT  * FROM installment", null);
    int count = cursor.getCount();
    cursor.close();

    return count;

    }

	/**
	 * Builds a number from day of month, hour, minute and second plus a random 0 to 298. Example:
	 * day 5 at 13:45:30 formats as 05134530, parses to 5134530, and adding 120 gives 5134650. The
	 * largest value, day 31 at 23:59:59 plus 298, is 31235957, well inside int range.
	 */
	public int generateId() {
		final Date dateTime = new Date();
		// Locale.US keeps the formatted digits ASCII so Integer.parseInt can read them.
		int id = (int) Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(dateTime));
		id =  id + (new Random().nextInt(199 + 100));
		return id;
	}



}
