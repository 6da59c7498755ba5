/*
 * Robolectric tests drive the debtors book through its real screens and databases. The accounting
 * hub opens the book list, Add_Topic and Trans add entries, Show_Debtor shows one person's
 * account, and the archive tab gives the report. Each test seeds DebtorDatabase or PeopleDbHelper
 * first and only then builds an activity, so the screen reads the seeded rows when it is set up.
 * The static helpers entry, homeBook and listed write transactions, create the "Home" book and
 * count one tab's rows. The @Before step pays the accounting plan for every test, and the last
 * test removes that plan again so it can reach the shop dialog.
 */
package com.norsavan.book.accounting.debtor;

import static com.norsavan.book.accounting.Screens.laidOut;
import static com.norsavan.book.accounting.Screens.next;
import static com.norsavan.book.accounting.Screens.rows;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.accounting.debtor.activity.Add_Topic;
import com.norsavan.book.accounting.debtor.activity.Show_Debtor;
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.testing.TestSupport;
import com.norsavan.book.util.DateConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The debtors book as the accounting hub opens it. */
@RunWith(RobolectricTestRunner.class)
public class DebtorBookTest {

    @Before
    public void paidPlan() {
        // Runs before each test, so the plan-free test has to remove the plan prefs itself before
        // it builds any screen.
        TestSupport.payAccounting();
    }

    @Test
    public void entryAddedThroughAddTopicShowsInItsTabInTheAccountAndInTheReport() {
        // The one person saved here becomes the only row of the people dialog that Add_Topic opens
        // later, which is why that dialog's child at index zero is picked.
        PersonItem person = new PersonItem();
        person.fullName = "Sara";
        person.mobile = "09121234567";
        person.photoPath = "";
        new PeopleDbHelper(com.norsavan.book.G.appContext).insertPerson(person);

        // setup() runs create, start and resume. next then takes the activity that the click
        // started and returns a controller for it, so the book can later be paused and resumed.
        Activity hub = Robolectric.buildActivity(com.norsavan.book.accounting.MainActivity.class).setup().get();
        hub.findViewById(R.id.l_l_debt).performClick();
        ActivityController<MainActivity> book = next(hub, MainActivity.class);
        MainActivity main = book.get();
        // Opening the book writes its default title into preferences under debtor_book_title.
        assertEquals("دفتر حساب شخصی", com.norsavan.book.G.preferences.getString("debtor_book_title", ""));

        main.findViewById(R.id.add_target).performClick();
        ActivityController<Add_Topic> add = next(main, Add_Topic.class);
        Add_Topic topic = add.get();
        // Pressing insert on the untouched form must not finish it; insert closes the form only
        // after a person, a side, an amount and a title are filled in.
        topic.findViewById(R.id.insert_bank).performClick();
        assertFalse(topic.isFinishing());
        topic.findViewById(R.id.edit_userrowid).performClick();
        // The people picker is a dialog, so it is fetched from ShadowDialog. laidOut lays out its
        // list so the first child exists to be clicked, and the looper is idled so the pick
        // reaches the form's field.
        Dialog people = ShadowDialog.getLatestDialog();
        RecyclerView peopleList = laidOut(people.findViewById(R.id.poeple_recycle));
        peopleList.getChildAt(0).findViewById(R.id.btn_type).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sara", text(topic.getWindow().getDecorView(), R.id.edit_userrowid));

        // btn2 picks the side that the account later words as "بدهکارم"; the short tab lists
        // entries on that side.
        topic.findViewById(R.id.btn2).performClick();
        ((EditText) topic.findViewById(R.id.edit_price)).setText("250000");
        ((EditText) topic.findViewById(R.id.title)).setText("loan");
        topic.findViewById(R.id.insert_bank).performClick();
        assertTrue(topic.isFinishing());
        add.pause().stop().destroy();

        // Pausing and resuming the book makes it reload, so the entry saved by the finished form
        // shows without the activity being rebuilt.
        book.pause().resume();
        main.findViewById(R.id.linear_middle).performClick();
        ShadowLooper.idleMainLooper();
        // The middle tab is empty and the short tab holds the new entry, so the tabs filter by
        // side. The sum 250000 is shown with thousands separators as "250,000".
        assertEquals(0, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.linear_short).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView debtors = laidOut(main.findViewById(R.id.recycle));
        assertEquals(1, debtors.getAdapter().getItemCount());
        assertEquals("250,000", text(main.getWindow().getDecorView(), R.id.sum_price));

        // Clicking the row's btn_type starts Show_Debtor for that person. Its title is the
        // person's name, and its single row carries the same amount.
        debtors.getChildAt(0).findViewById(R.id.btn_type).performClick();
        Show_Debtor account = next(main, Show_Debtor.class).get();
        assertEquals("Sara", text(account.getWindow().getDecorView(), R.id.title_activity));
        assertEquals(1, laidOut(account.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals("250,000 به Sara بدهکارم", text(account.getWindow().getDecorView(), R.id.sum_price));

        // The archive tab is the report: num_pay counts the people with a balance and price_pay
        // totals them.
        main.findViewById(R.id.linear_archive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("جمع کل بدهی (1 طرف حساب)", text(main.getWindow().getDecorView(), R.id.num_pay));
        assertEquals("250,000", text(main.getWindow().getDecorView(), R.id.price_pay));
    }

    /**
     * Shorthand that gives each entry the same fixed date, for tests that don't check the date.
     */
    static void entry(DebtorDatabase db, int book, int person, String name, int sign, long amount) {
        entry(db, book, person, name, sign, amount, "2024-03-10");
    }

    /**
     * Builds and inserts one transaction. The book goes into code, the person into personId and
     * the sign into multiplier; every call here passes -1 or 1 as the sign and a positive amount.
     */
    static void entry(DebtorDatabase db, int book, int person, String name, int sign, long amount, String date) {
        Transaction t = new Transaction();
        t.code = book;
        t.personId = person;
        t.name = name;
        t.imagePath = "";
        t.multiplier = sign;
        t.familyName = "";
        t.amount = amount;
        t.date = date;
        t.note = "10:00";
        t.address = "";
        db.insertTransaction(t);
    }

    /** The debtor database with one book, "Home" (id 1). */
    static DebtorDatabase homeBook() {
        // The first book inserted into the fresh database is the one the tests address as book 1.
        // MainActivity lists its entries in the second test without any book being chosen.
        DebtorDatabase db = new DebtorDatabase(com.norsavan.book.G.appContext);
        Book book = new Book();
        book.title = "Home";
        db.insertBook(book);
        return db;
    }

    /**
     * Clicks a tab, idles the looper so the reload posted by the click runs, and returns how many
     * rows the list then holds.
     */
    static int listed(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        return laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount();
    }

    @Test
    public void balancesAreSplitBySignSearchedByNameAndAmountAndKeptPerBook() {
        // Sara stands on one side with 300, Omid on the other with 500, and Nader's 200 and -200
        // net to zero.
        DebtorDatabase db = homeBook();
        entry(db, 1, 1, "Sara", -1, 300);
        entry(db, 1, 2, "Omid", 1, 500);
        entry(db, 1, 3, "Nader", 1, 200);
        entry(db, 1, 3, "Nader", -1, 200);

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View root = main.getWindow().getDecorView();
        // The first view lists two rows, so Nader's settled balance is left out, and the sum 200
        // matches 500 minus 300. The short, middle and long tabs then each hold one row.
        assertEquals(2, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals("200", text(root, R.id.sum_price));
        assertEquals(1, listed(main, R.id.linear_short));
        assertEquals(1, listed(main, R.id.linear_middle));
        assertEquals(1, listed(main, R.id.linear_long));

        // Searching for the name "Om" leaves one row, and a back press leaves the search result. A
        // lower amount bound of 400 then keeps only Omid's 500, because Sara's 300 falls below it.
        main.findViewById(R.id.linear_sport).performClick();
        main.findViewById(R.id.img_search).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // Entries hold no number to search by, so no number field is offered.
        assertEquals(View.GONE, search.findViewById(R.id.num_check).getVisibility());
        ((EditText) search.findViewById(R.id.namefamily)).setText("Om");
        search.findViewById(R.id.search).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.img_search).performClick();
        search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.from_price)).setText("400");
        search.findViewById(R.id.search).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView found = laidOut(main.findViewById(R.id.recycle));
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Omid", text(found.getChildAt(0), R.id.namefamily));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();

        // book_title opens the books dialog. Adding "Shop" there gives two books; picking the
        // second stores id 2 under debtor_book_id, retitles the screen and empties the list, since
        // Shop has no entries.
        main.findViewById(R.id.book_title).performClick();
        Dialog books = ShadowDialog.getLatestDialog();
        books.findViewById(R.id.add_people).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.title)).setText("Shop");
        add.findViewById(R.id.insert_).performClick();
        RecyclerView bookList = laidOut(books.findViewById(R.id.book_recycle));
        assertEquals(2, bookList.getAdapter().getItemCount());
        bookList.getChildAt(1).findViewById(R.id.frm_cardview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, com.norsavan.book.G.preferences.getInt("debtor_book_id", 0));
        assertEquals("Shop", text(root, R.id.book_title));
        assertEquals(0, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());

        main.findViewById(R.id.book_title).performClick();
        books = ShadowDialog.getLatestDialog();
        bookList = laidOut(books.findViewById(R.id.book_recycle));
        // Editing the first book fills the dialog with its title, and saving renames it in the
        // database. Deleting it after confirming leaves one book and also removes its entries,
        // because the query on book_id 1 comes back empty.
        bookList.getChildAt(0).findViewById(R.id.edit_book).performClick();
        ShadowLooper.idleMainLooper();
        add = ShadowDialog.getLatestDialog();
        assertEquals("Home", ((EditText) add.findViewById(R.id.title)).getText().toString());
        ((EditText) add.findViewById(R.id.title)).setText("Family");
        add.findViewById(R.id.insert_).performClick();
        assertEquals("Family", db.getBooks().get(0).title);
        bookList = laidOut(books.findViewById(R.id.book_recycle));
        bookList.getChildAt(0).findViewById(R.id.delete_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, db.getBooks().size());
        assertEquals(0, db.getDebtors(" where book_id=1", "", " id", "").size());
    }

    @Test
    public void aRowsLastDateComesFromItsBookAndTheReportsTopDebtsStartWithTheLargest() {
        DebtorDatabase db = homeBook();
        // Six people, P1 to P6, in book 1, each owing 100 times its number. P6 also gets a
        // smaller, later entry in book 9.
        for (int p = 1; p <= 6; p++) entry(db, 1, p, "P" + p, -1, p * 100);
        entry(db, 9, 6, "P6", -1, 50, "2024-05-01");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // P6's row shows book 1's date converted to Jalali form with slashes, not the later date
        // from book 9.
        View p6 = rows(main.findViewById(R.id.recycle)).stream().filter(row -> text(row, R.id.namefamily).equals("P6")).findFirst().get();
        assertEquals(DateConverter.toJalaliString(2024, 3, 10, "/"), text(p6, R.id.date_pay));
        main.findViewById(R.id.linear_archive).performClick();
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        // d_pas shows P6 at 600 rather than 650, so book 9's entry is not counted; d_ebt shows P2
        // at 200.
        assertEquals("P6 : 600", text(root, R.id.d_pas));
        assertEquals("P2 : 200", text(root, R.id.d_ebt));
    }

    @Test
    public void accountTakesAPaymentThroughTransShowsTheReceiptAndDeletesARow() {
        // The person's mobile is used by the SMS button at the end, and the receipt's address
        // field holds its image name.
        PersonItem person = new PersonItem();
        person.fullName = "Sara";
        person.mobile = "09121234567";
        person.photoPath = "photo.jpg";
        new PeopleDbHelper(com.norsavan.book.G.appContext).insertPerson(person);
        DebtorDatabase db = homeBook();
        // Book 1 is chosen in preferences before the screen opens, and the person id is passed as
        // the string extra "id".
        com.norsavan.book.G.preferences.edit().putInt("debtor_book_id", 1).commit();
        Transaction receipt = new Transaction();
        receipt.code = 1;
        receipt.personId = 1;
        receipt.name = "Sara";
        receipt.imagePath = "photo.jpg";
        receipt.multiplier = -1;
        receipt.familyName = "";
        receipt.amount = 300000L;
        receipt.date = "2024-03-10";
        receipt.note = "10:00";
        receipt.address = "receipt.jpg";
        db.insertTransaction(receipt);

        ActivityController<Show_Debtor> screen = Robolectric.buildActivity(Show_Debtor.class,
                new Intent(com.norsavan.book.G.appContext, Show_Debtor.class).putExtra("id", "1")).setup();
        Show_Debtor account = screen.get();
        View root = account.getWindow().getDecorView();
        assertEquals("300,000 به Sara بدهکارم", text(root, R.id.sum_price));

        // btn_give starts Trans. Once 500000 is saved there, resuming the account shows two rows
        // and a balance of -300000 + 500000 = 200000 on the other side, worded "طلبکارم".
        account.findViewById(R.id.btn_give).performClick();
        ActivityController<com.norsavan.book.accounting.debtor.activity.Trans> give =
                next(account, com.norsavan.book.accounting.debtor.activity.Trans.class);
        ((EditText) give.get().findViewById(R.id.edit_price)).setText("500000");
        give.get().findViewById(R.id.insert_bank).performClick();
        assertTrue(give.get().isFinishing());
        give.pause().stop().destroy();
        screen.pause().resume();
        assertEquals(2, laidOut(account.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals("200,000 از Sara طلبکارم", text(root, R.id.sum_price));

        // The detail dialog for row 1 tags its image view with the receipt's file name. Deleting
        // that row after confirming leaves only the 500000 payment.
        account.showDetailDialog("1");
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("receipt.jpg", detail.findViewById(R.id.img_img).getTag());
        detail.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, laidOut(account.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals("500,000 از Sara طلبکارم", text(root, R.id.sum_price));

        // The SMS button starts an ACTION_SENDTO intent addressed with smsto: and the person's
        // mobile.
        account.findViewById(R.id.img_sms).performClick();
        Intent sms = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:09121234567", sms.getDataString());
    }

    @Test
    public void withoutTheAccountingPlanTheShopDialogClosesTheBookAndTheInstallments() {
        // With both plan prefs removed, the debtor book and the installments list each show the
        // shop dialog on setup, and dismissing that dialog finishes the screen.
        com.norsavan.book.G.preferences.edit().remove("isVIP1").remove("ex_vip1").commit();
        Class<?>[] gated = {MainActivity.class, com.norsavan.book.accounting.installments.MainActivity.class};
        for (Class<?> type : gated) {
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            Dialog shop = ShadowDialog.getLatestDialog();
            assertTrue(shop.isShowing());
            shop.dismiss();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.isFinishing());
        }
    }
}
