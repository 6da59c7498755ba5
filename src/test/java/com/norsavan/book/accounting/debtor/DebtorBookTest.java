package com.norsavan.book.accounting.debtor;

import static org.junit.Assert.assertEquals;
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
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.testing.TestSupport;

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
        TestSupport.payAccounting();
    }

    /** Starts the activity that `from` started last, with the intent it used. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lays the list out and returns its rows. */
    static RecyclerView rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void entryAddedThroughAddTopicShowsInItsTabInTheAccountAndInTheReport() {
        PersonItem person = new PersonItem();
        person.fullName = "Sara";
        person.mobile = "09121234567";
        person.photoPath = "";
        new PeopleDbHelper(com.norsavan.book.G.appContext).insertPerson(person);

        Activity hub = Robolectric.buildActivity(com.norsavan.book.accounting.MainActivity.class).setup().get();
        hub.findViewById(R.id.l_l_debt).performClick();
        ActivityController<MainActivity> book = next(hub, MainActivity.class);
        MainActivity main = book.get();
        assertEquals("دفتر حساب شخصی", com.norsavan.book.G.preferences.getString("debtor_book_title", ""));

        main.findViewById(R.id.add_target).performClick();
        ActivityController<Add_Topic> add = next(main, Add_Topic.class);
        Add_Topic topic = add.get();
        topic.findViewById(R.id.edit_userrowid).performClick();
        Dialog people = ShadowDialog.getLatestDialog();
        RecyclerView peopleList = rows(people.findViewById(R.id.poeple_recycle));
        peopleList.getChildAt(0).findViewById(R.id.btn_type).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sara", text(topic.getWindow().getDecorView(), R.id.edit_userrowid));

        topic.findViewById(R.id.btn2).performClick();
        ((EditText) topic.findViewById(R.id.edit_price)).setText("250000");
        ((EditText) topic.findViewById(R.id.title)).setText("loan");
        topic.findViewById(R.id.insert_bank).performClick();
        assertTrue(topic.isFinishing());
        add.pause().stop().destroy();

        book.pause().resume();
        main.findViewById(R.id.linear_middle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(main.findViewById(R.id.recycle)).getAdapter().getItemCount());
        main.findViewById(R.id.linear_short).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView debtors = rows(main.findViewById(R.id.recycle));
        assertEquals(1, debtors.getAdapter().getItemCount());
        assertEquals("250,000", text(main.getWindow().getDecorView(), R.id.sum_price));

        debtors.getChildAt(0).findViewById(R.id.btn_type).performClick();
        Show_Debtor account = next(main, Show_Debtor.class).get();
        assertEquals("Sara", text(account.getWindow().getDecorView(), R.id.title_activity));
        assertEquals(1, rows(account.findViewById(R.id.recycle)).getAdapter().getItemCount());
        assertEquals("250,000 به Sara بدهکارم", text(account.getWindow().getDecorView(), R.id.sum_price));

        main.findViewById(R.id.linear_archive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("جمع کل بدهی (1 طرف حساب)", text(main.getWindow().getDecorView(), R.id.num_pay));
        assertEquals("250,000", text(main.getWindow().getDecorView(), R.id.price_pay));
    }
}
