/*
 * Exercises the people book reached from the accounting hub under Robolectric: the add form with
 * its bank-account dialog, the searchable people list and the person detail screen, with the tests
 * reading PeopleDbHelper's database directly. The helpers chain: openFromHub yields the people
 * list's controller, openForm the Add_People it starts, and addAccount adds one account through
 * the dialog. Accounts added before the person is saved are stored under person id 0, and once the
 * form saves, the new person has them.
 */
package com.norsavan.book.accounting.people;

import static com.norsavan.book.accounting.Screens.laidOut;
import static com.norsavan.book.accounting.Screens.next;
import static com.norsavan.book.accounting.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.activity.Add_People;
import com.norsavan.book.accounting.people.activity.Show_People;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The people book as the accounting hub opens it. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /** Adds an account of the first bank with this card number through the accounts dialog. */
    static Dialog addAccount(Add_People add, String card) {
        add.findViewById(R.id.new_bank).performClick();
        // The account dialog is captured before the bank picker opens, because the latest dialog
        // changes once the picker shows; the first bank in the picker's list is chosen.
        Dialog account = ShadowDialog.getLatestDialog();
        account.findViewById(R.id.edit_bankid).performClick();
        laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recycel_bank)).getChildAt(0)
                .findViewById(R.id.textView).performClick();
        // Runs what the picker's click queued before the card number is typed and confirmed.
        ShadowLooper.idleMainLooper();
        ((EditText) account.findViewById(R.id.edit_numcard)).setText(card);
        account.findViewById(R.id.ok_btn).performClick();
        // Returned so callers can check whether a refused card left the dialog open.
        return account;
    }

    static Add_People openForm(ActivityController<MainActivity> screen) {
        screen.get().findViewById(R.id.add_item).performClick();
        return next(screen.get(), Add_People.class).get();
    }

    static ActivityController<MainActivity> openFromHub() {
        // The people list is reached through the hub's user entry instead of being built directly.
        Activity hub = Robolectric.buildActivity(com.norsavan.book.accounting.MainActivity.class).setup().get();
        hub.findViewById(R.id.l_l_user).performClick();
        return next(hub, MainActivity.class);
    }

    @Test
    public void personWithAnAccountIsAddedFoundBySearchAndShown() {
        // A second person goes straight into the database, so the list shows two people and the
        // search below must filter one out.
        PersonItem other = new PersonItem();
        other.fullName = "Reza";
        other.mobile = "";
        other.photoPath = "";
        new PeopleDbHelper(G.appContext).insertPerson(other);

        ActivityController<MainActivity> screen = openFromHub();
        Add_People add = openForm(screen);
        ((EditText) add.findViewById(R.id.edit_title)).setText("Ali Karimi");
        ((EditText) add.findViewById(R.id.edit_mobile)).setText("09121112233");
        addAccount(add, "6037991234567890");
        assertEquals(1, laidOut(add.findViewById(R.id.bank_recycle)).getAdapter().getItemCount());
        add.findViewById(R.id.insert_bank).performClick();
        assertTrue(add.isFinishing());

        // The list is read after its controller pauses and resumes, and then shows both the seeded
        // and the new person.
        screen.pause().resume();
        MainActivity main = screen.get();
        assertEquals(2, laidOut(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.img_search).performClick();
        EditText search = main.findViewById(R.id.search_edit);
        search.setText("Karimi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = laidOut(main.findViewById(R.id.recycle));
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Ali Karimi", text(found.getChildAt(0), R.id.namefamily));

        found.getChildAt(0).findViewById(R.id.btn_type).performClick();
        Show_People show = next(main, Show_People.class).get();
        assertEquals("Ali Karimi", text(show.getWindow().getDecorView(), R.id.namefamily));
        // Stored digits are shown grouped: the 11-digit mobile as 4-3-4 and the 16-digit card in
        // groups of four.
        assertEquals("0912 - 111 - 2233", text(show.getWindow().getDecorView(), R.id.mobile));
        RecyclerView accounts = laidOut(show.findViewById(R.id.bank_recycle));
        assertEquals(1, accounts.getAdapter().getItemCount());
        assertEquals("6037 - 9912 - 3456 - 7890", text(accounts.getChildAt(0), R.id.numcard));
        // The call button starts a dial intent carrying the digits as typed, not the grouped text.
        show.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121112233", dial.getDataString());
    }

    @Test
    public void mobileAndCardAreCheckedAndAnAccountRowOpensAndDeletesItsOwnAccount() {
        Add_People add = openForm(openFromHub());
        ((EditText) add.findViewById(R.id.edit_title)).setText("Nima");
        EditText mobile = add.findViewById(R.id.edit_mobile);
        // A 10-digit number and an 11-digit one not starting with 0 are both refused: the form
        // stays open and no person is stored.
        for (String wrong : new String[]{"0912111223", "19121112233"}) {
            mobile.setText(wrong);
            add.findViewById(R.id.insert_bank).performClick();
            assertFalse(add.isFinishing());
        }
        PeopleDbHelper db = new PeopleDbHelper(G.appContext);
        assertEquals(0, db.searchPeople("", "0").size());

        // A 15-digit card is refused: the dialog stays open with rel_sec4 shown until a 16-digit
        // number is confirmed.
        Dialog account = addAccount(add, "603799123456789");
        assertTrue(account.isShowing());
        assertEquals(View.VISIBLE, account.findViewById(R.id.rel_sec4).getVisibility());
        ((EditText) account.findViewById(R.id.edit_numcard)).setText("6037991234567890");
        account.findViewById(R.id.ok_btn).performClick();
        addAccount(add, "6104331234567890");

        RecyclerView accounts = laidOut(add.findViewById(R.id.bank_recycle));
        assertEquals(2, accounts.getAdapter().getItemCount());
        // Row 1 holds the first account added, so the newer account is listed first; tapping the
        // card opens its dialog with the number filled in.
        accounts.getChildAt(1).findViewById(R.id.frm_cardview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("6037991234567890", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.edit_numcard));
        ShadowDialog.getLatestDialog().dismiss();
        // The bank of the account just shown is not kept for a new one.
        add.findViewById(R.id.new_bank).performClick();
        Dialog unpicked = ShadowDialog.getLatestDialog();
        ((EditText) unpicked.findViewById(R.id.edit_numcard)).setText("6219861234567890");
        // With no bank chosen the card is refused, the dialog stays open and id 0, under which an
        // unsaved person's accounts are kept, still has two accounts.
        unpicked.findViewById(R.id.ok_btn).performClick();
        assertTrue(unpicked.isShowing());
        assertEquals(2, db.getAccounts("0").size());
        unpicked.dismiss();

        // Delete asks for confirmation; after ok only the other account remains under id 0.
        accounts.getChildAt(1).findViewById(R.id.del_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, db.getAccounts("0").size());
        assertEquals("6104331234567890", db.getAccounts("0").get(0).cardNumber);

        // An empty mobile is accepted, and after the save the person found by name owns the one
        // remaining account.
        mobile.setText("");
        add.findViewById(R.id.insert_bank).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, db.getAccounts("" + db.searchPeople("Nima", "0").get(0).personId).size());
    }
}
