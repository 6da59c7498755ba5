/*
 * Stores debt-tracking data in a local SQLite database with two tables: book, which holds only a
 * title and is addressed by SQLite's implicit rowid, and trans, whose rows point to a book through
 * book_id and to a person through id. Callers pass row ids as strings, which are bound as
 * arguments for deletes, updates and the single-row read. getDebtors and getPayments build SQL by
 * splicing caller-supplied clause text, while the other readers use the query helper and copy each
 * cursor row into a Book or Transaction. Every reader closes its cursor before returning.
 */
package com.norsavan.book.accounting.debtor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DebtorDatabase extends SQLiteOpenHelper
{
	public DebtorDatabase(Context context)
	{
		// Opens or creates debtor.db at schema version 1; raising this number makes the helper run
		// onUpgrade on existing installs.
		super(context, "debtor.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Neither table declares a key column, so both rely on the implicit rowid, which the
		// delete, update and get methods address by name.
		database.execSQL("create table book(title TEXT)");
		// type_trans is multiplied into price when totals are computed, so its value decides
		// whether a row adds to or subtracts from a balance.
		database.execSQL("create table trans(book_id INTEGER,id INTEGER,namefamily TEXT,image TEXT,type_trans INTEGER,title TEXT,price LONG,date_pay DATE,time_pay TIME,attach_pay TEXT,type_ INTEGER)");

	}
	public boolean deleteBook(String bookid) {
		SQLiteDatabase db = this.getWritableDatabase();
		 // Transactions carrying the same book id are removed first, so no trans row keeps
		 // pointing at a deleted book; the result reports only whether the book row itself was
		 // removed.
		 db.delete("trans", "book_id" + "=?", new String[]{String.valueOf(bookid)});
		return db.delete("book", "rowid" + "=?", new String[]{String.valueOf(bookid)})>0;
	}	
	public boolean deleteTransaction(String tid) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Returns true only when a row with that rowid existed.
		return db.delete("trans", "rowid" + "=?", new String[]{String.valueOf(tid)})>0;
	}
	public List<Transaction> getDebtors(String tid,String type,String sort,String search){
		
		String sql = "";
		List<Transaction> lts=new ArrayList<Transaction>();
		// tid is not a value but clause text appended verbatim after the table name, such as a
		// WHERE condition; an empty string leaves it off, and a null tid throws on length().
		if(tid.length()>0){sql=tid;}
		// Groups by person id and sums price times type_trans, so rows of 500 with type_trans 1
		// and 200 with type_trans -1 give sum_price 300. The subquery takes the latest date_pay
		// for that person within the same book. type lands after group by, and sort must be
		// non-empty or the ORDER BY clause is incomplete.
		String sques=" SELECT id,namefamily,image,sum(price*type_trans) as sum_price,(select max(tt.date_pay)  FROM  trans as tt where trans.id=tt.id and trans.book_id=tt.book_id) as date_last from  trans "+sql+" group by id  "+type+" order by "+sort;
		SQLiteDatabase db=this.getReadableDatabase();		
		 Cursor c=db.rawQuery(sques, null, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Transaction ts = new Transaction();
				
				
				ts.personId= c.getInt(c.getColumnIndex("id"))==0?0:c.getInt(c.getColumnIndex("id"));
				// A null name or image becomes the string "0" and a null last date an empty
				// string, so callers never receive null in these fields.
				ts.name=c.getString(c.getColumnIndex("namefamily"))==null?"0":c.getString(c.getColumnIndex("namefamily"));
				ts.imagePath=c.getString(c.getColumnIndex("image"))==null?"0":c.getString(c.getColumnIndex("image"));
				ts.amount=c.getLong(c.getColumnIndex("sum_price"))==0?0:c.getLong(c.getColumnIndex("sum_price"));
				ts.date=c.getString(c.getColumnIndex("date_last"))==null?"":c.getString(c.getColumnIndex("date_last"));

				lts.add(ts);
				
				c.moveToNext();
			}
		}
		c.close();

    
    return lts;  
	}
	public List<Transaction> getPayments(String tid,String type,String sort,String search){
		
		String sql = "";
		List<Transaction> lts=new ArrayList<Transaction>();
		if(tid.length()>0){sql=tid;}
		// Without GROUP BY the aggregate folds every matching row into one, so the list holds a
		// single Transaction whose amount is the signed balance, even when no rows match.
		String sques=" SELECT sum(price*type_trans) as sum_price from  trans "+sql+"  order by "+sort;
		SQLiteDatabase db=this.getReadableDatabase();		
		 Cursor c=db.rawQuery(sques, null, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Transaction ts = new Transaction();
				
				
				ts.amount=c.getLong(c.getColumnIndex("sum_price"))==0?0:c.getLong(c.getColumnIndex("sum_price"));

				lts.add(ts);
				
				c.moveToNext();
			}
		}
		c.close();

    
    return lts;  
	}
	
	public List<Transaction> getTransactionsById(String bookid,String search,String sort,String type){
		
		List<Transaction> lts=new ArrayList<Transaction>();
		
		SQLiteDatabase db=this.getReadableDatabase();
		String columns[]={"rowid","id", "namefamily","image", "type_trans", "title","price","date_pay","time_pay","attach_pay","type_"};
		 // bookid is appended straight into the selection, so it must be a numeric string; it is
		 // compared with the person column id, so rows of that person from every book are
		 // returned, ordered by sort, or in store order when sort is null.
		 Cursor c=db.query("trans", columns, " id="+bookid,
	               null, null, null, sort, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Transaction ts = new Transaction();
				// rowid maps to debtorId, title to familyName, time_pay to note, attach_pay to
				// address and type_ to paidFlag; getTransaction and both writers use the same
				// pairs, so a change must be made in all of them.
				ts.debtorId= c.getInt(c.getColumnIndex(columns[0]));
				ts.personId= c.getInt(c.getColumnIndex(columns[1]));
				ts.name=c.getString(c.getColumnIndex(columns[2]));
				ts.imagePath=c.getString(c.getColumnIndex(columns[3]));
				ts.multiplier=c.getInt(c.getColumnIndex(columns[4]));
				ts.familyName=c.getString(c.getColumnIndex(columns[5]));
				ts.amount=c.getLong(c.getColumnIndex(columns[6]));
				ts.date=c.getString(c.getColumnIndex(columns[7]));
				ts.note=c.getString(c.getColumnIndex(columns[8]));
				ts.address=c.getString(c.getColumnIndex(columns[9]));
				ts.paidFlag=c.getInt(c.getColumnIndex(columns[10]));
				lts.add(ts);
				
				c.moveToNext();
			}
		}
		c.close();

    
    return lts;  
	}
	public List<Book> getBooks(){
		
		List<Book> lbs=new ArrayList<Book>();
		SQLiteDatabase db=this.getReadableDatabase();
		String columns[]={"rowid","title"};
		 // An empty selection means no WHERE filter, so every book is returned in store order.
		 Cursor c=db.query("book", columns, "", 
	               null, null, null, null, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Book bs = new Book();
				bs.bookId= c.getInt(c.getColumnIndex(columns[0]));
				bs.title=c.getString(c.getColumnIndex(columns[1]));
				lbs.add(bs);
				
				c.moveToNext();
			}
		}
		c.close();

    
    return lbs;  
	}
	
	
	public Transaction getTransaction(String rowid){
		
		Transaction ts=new Transaction();
		
		SQLiteDatabase db=this.getReadableDatabase();
		String columns[]={"rowid","id", "namefamily","image", "type_trans", "title","price","date_pay","time_pay","attach_pay","type_"};
		// If no row has that rowid, the freshly constructed Transaction is returned unchanged
		// rather than null, so a miss cannot be detected with a null check.
		Cursor c=db.query("trans", columns,  " rowid=?", 
	               new String[]{String.valueOf(rowid)}, null, null, null, null);

		if (c.moveToFirst()) {
			// rowid is unique, so this loop runs at most once.
			while (!c.isAfterLast()) {
				
				ts.debtorId= c.getInt(c.getColumnIndex(columns[0]));
				ts.personId= c.getInt(c.getColumnIndex(columns[1]));
				ts.name=c.getString(c.getColumnIndex(columns[2]));
				ts.imagePath=c.getString(c.getColumnIndex(columns[3]));
				ts.multiplier=c.getInt(c.getColumnIndex(columns[4]));
				ts.familyName=c.getString(c.getColumnIndex(columns[5]));
				ts.amount=c.getLong(c.getColumnIndex(columns[6]));
				ts.date=c.getString(c.getColumnIndex(columns[7]));
				ts.note=c.getString(c.getColumnIndex(columns[8]));
				ts.address=c.getString(c.getColumnIndex(columns[9]));
				ts.paidFlag=c.getInt(c.getColumnIndex(columns[10]));
				
				c.moveToNext();
			}
		}
		c.close();

    
    return ts;  
	
	}
	// Every row overwrites the result, so the last book read is returned.
	public Book getFirstBook(){
		
		Book lb=new Book();
		SQLiteDatabase db=this.getReadableDatabase();
		String columns[]={"rowid","title"};
		 Cursor c=db.query("book", columns, null, 
	               null, null, null, null, null);

		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
			
				lb.bookId= c.getInt(c.getColumnIndex(columns[0]));
				lb.title=c.getString(c.getColumnIndex(columns[1]));
				
				
				c.moveToNext();
			}
		}
		c.close();

    
    return lb;  
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS book");
		database.execSQL("DROP TABLE IF EXISTS topic");
		onCreate(database);
	}
	
    public Long insertTransaction(Transaction ts)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	
    	ContentValues  cv=new ContentValues();
    	// The generated value is not used.
    	this.generateId();
		
		
    	// book_id takes ts.code, which ties the transaction to its book; insert returns the new
    	// rowid, or -1 if SQLite rejects the row.
    	cv.put("book_id", ts.code);
    	cv.put("id",ts.personId);
		cv.put("namefamily", ts.name);
		cv.put("image", ts.imagePath);
    	cv.put("type_trans",ts.multiplier );
    	cv.put("title",ts.familyName);
    	cv.put("price", ts.amount);
    	cv.put("date_pay", ts.date);
    	cv.put("time_pay",ts.note);
    	cv.put("attach_pay", ts.address);
    	cv.put("type_", ts.paidFlag);
    	
    	
    	return db.insert("trans", null, cv);


    }


    public Long insertBook(Book bs)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	
    	ContentValues  cv=new ContentValues();
    	cv.put("title",bs.title);
    	
    	
    // Returns the new book's rowid, which getBooks exposes as bookId and which deleteBook and
    // updateBook take back as a string.
    return db.insert("book", null, cv);
    
    
    
    }
    public Long updateBook(String rowid,String newtitle)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	
    	ContentValues  cv=new ContentValues();
    	cv.put("title",newtitle);
    	
    // Returns the number of rows changed, 0 when no book has that rowid.
    int affectedrows=db.update("book", cv, "rowid=?", new String[]{String.valueOf(rowid)});


          return (long) affectedrows;
  
    	
    	
    	
    }
	public Long updateTransaction(String tid,Transaction ts)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	
    	ContentValues  cv=new ContentValues();
    	// Every column is rewritten from ts, so any field left unset in ts replaces the stored
    	// value; load the row with getTransaction first to change only some fields.
    	cv.put("book_id", ts.code);
    	cv.put("id",ts.personId);
		cv.put("namefamily", ts.name);
		cv.put("image", ts.imagePath);
    	cv.put("type_trans",ts.multiplier );
    	cv.put("title",ts.familyName);
    	cv.put("price", ts.amount);
    	cv.put("date_pay", ts.date);
    	cv.put("time_pay",ts.note);
    	cv.put("attach_pay", ts.address);
    	cv.put("type_", ts.paidFlag);
    	
    int affectedrows=db.update("trans", cv, "rowid=?", new String[]{String.valueOf(tid)});


          return (long) affectedrows;
  
    	
    	
    	
    }
    public int generateId() {
        Date date = new Date();
        // Formats day, hour, minute and second as eight digits, e.g. 25143005 for day 25 at
        // 14:30:05, then adds a random 0 to 298; the largest result, 31235959 plus 298, fits in an
        // int.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        String newDateString = dateFormat.format(date);
        return Integer.parseInt(newDateString) + new Random().nextInt(299);
    }
}
