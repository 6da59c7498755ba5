/*
 * Shows type-0 cheques in a list built from ChequeDatabase.queryCheques, filtered by an SQL
 * condition string and ordered by one of four columns. The condition starts as the "Key" argument
 * from newInstance. Once the view exists it gains clauses built from the host MainActivity's name,
 * number, price and date search fields. Four header cells choose the ordering and flip it between
 * ascending and descending, and the four sort fields remember the choice so onResume can rebuild
 * the same list. A summary strip shows a count, a comma-grouped total and the days left until a
 * due date, all taken from loadPendingTotals.
 */
package com.norsavan.book.accounting.cheque.archive;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.MainActivity;
import com.norsavan.book.accounting.cheque.activity.Add_cheque;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.cheque.model.ChequeAdapter;
import com.norsavan.book.util.DateConverter;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ChequeListFragment extends Fragment {
    /**
     * Created in onViewCreated, so it is null until the view exists. Every query below runs after
     * that point.
     */
    ChequeDatabase db;

    FloatingActionButton addButton;
    FloatingActionButton clearSearch;
    FrameLayout orderByPrice;
    FrameLayout orderByPerson;
    FrameLayout orderByDate;
    FrameLayout orderByBank;
    RecyclerView recyclerView;


    TextView allPrice;
    TextView numCheck;
    TextView firstCheckDay;

    /**
     * SQL condition text passed to every queryCheques call, where an empty string adds no
     * condition. onCreate sets it from the arguments and onViewCreated extends it.
     */
    String filter = "";

    /**
     * Per-column sort state: -1 means this column is not the current ordering, 1 means it was last
     * ordered ascending and 0 means descending. Each header click sets its own field and resets
     * the other three to -1, so at most one of them is ever not -1.
     */
    Integer priceSort = -1;
    Integer nameSort = -1;
    Integer dateSort = -1;
    Integer bankSort = -1;

    /**
     * Create the fragment through this method. onCreate reads the arguments bundle without a null
     * check, so a fragment built without arguments fails there. The key becomes the starting SQL
     * condition.
     */
    public static ChequeListFragment newInstance(String key) {
        ChequeListFragment fragment = new ChequeListFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_give, container, false);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "" default keeps filter non-null when the bundle has no "Key" entry.
        this.filter = this.getArguments().getString("Key", "");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity, because the search fields below are read through a
        // cast. The database is opened before bindViews, which queries totals straight away.
        this.db = new ChequeDatabase(this.getActivity());

        // single quotes are doubled so the search values stay inside their SQL literals
        if (((MainActivity) this.getActivity()).nameFilter.length() > 0) {
            this.filter += " namefamily like '%" + ((MainActivity) this.getActivity()).nameFilter.replace("'", "''") + "%' ";
        }
        // This clause and the ones after it start with " and " only when filter already holds a
        // condition. Otherwise they begin the condition themselves.
        if (((MainActivity) this.getActivity()).numberFilter.length() > 0) {
            if (this.filter.length() > 0) {
                this.filter += " and num_check='" + ((MainActivity) this.getActivity()).numberFilter.replace("'", "''") + "'";
            } else
                this.filter += " num_check='" + ((MainActivity) this.getActivity()).numberFilter.replace("'", "''") + "'";
        }
        if (((MainActivity) this.getActivity()).priceFilter.length() > 0) {
            if (this.filter.length() > 0) {
                this.filter += " and price_check='" + ((MainActivity) this.getActivity()).priceFilter.replace("'", "''") + "'";
            } else
                this.filter += " price_check='" + ((MainActivity) this.getActivity()).priceFilter.replace("'", "''") + "'";
        }
        // dateFilter[0] must be three slash-separated integers, passed in order to DateConverter
        // and compared as a padded "-"-joined string with date_check. A non-numeric part throws
        // NumberFormatException, which nothing here catches.
        if (((MainActivity) this.getActivity()).dateFilter[0].length() > 0) {
            if (this.filter.length() > 0) {
                this.filter += " and date_check='" +
                        DateConverter.toGregorianPaddedString(
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[0]),
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[1]),
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[2]),"-") + "'";
            } else {
                this.filter += " date_check='" +
                        DateConverter.toGregorianPaddedString(
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[0]),
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[1]),
                                Integer.parseInt(((MainActivity) this.getActivity()).dateFilter[0].split("/")[2]),"-") + "'";
            }
        }
        // Logs the finished condition under the "search" tag.
        Log.i("search", this.filter);


        bindViews(view);
    }

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        //findViewById
        this.recyclerView = view.findViewById(R.id.recycle);
        this.allPrice = view.findViewById(R.id.all_price);
        this.numCheck = view.findViewById(R.id.num_check);
        this.firstCheckDay = view.findViewById(R.id.first_check_day);

        this.orderByPerson = view.findViewById(R.id.oeder_by_people);
        this.orderByBank = view.findViewById(R.id.order_by_bank);
        this.orderByDate = view.findViewById(R.id.order_by_date);
        this.orderByPrice = view.findViewById(R.id.order_by_price);

        this.clearSearch = view.findViewById(R.id.clear_search);

        // The add button opens Add_cheque. When this screen comes back, onResume reloads the list
        // and the totals.
        this.addButton = view.findViewById(R.id.add_target);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChequeListFragment.this.getActivity(), Add_cheque.class);
                startActivity(i);
            }
        });

        // Clearing the search hands off to the host's back handling, then hides the button.
        this.clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearch.setVisibility(View.GONE);
            }
        });
        // The clear button is shown only while a condition is active, and onResume repeats this
        // check.
        if (filter.length() > 0) {
            this.clearSearch.setVisibility(View.VISIBLE);
        } else
            this.clearSearch.setVisibility(View.GONE);


        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false));
        // Totals for cheques of type 0. The bankIds field fills the count view, amount is grouped
        // into the total, and dueDate drives the countdown.
        Cheque te = db.loadPendingTotals("cheque.type_check=0");
        numCheck.setText(te.bankIds);
        // Adds a comma every three digits, counted from the right, by reversing the string,
        // inserting and reversing back. For "1234567" the reversed "7654321" gets a comma at 3,
        // giving "765,4321". The next insert at 7 gives "765,432,1", pos 11 then passes the
        // length, and reversing yields "1,234,567". Each insert lengthens the text by one, which
        // is why pos steps by 4.
        StringBuilder text=new StringBuilder(te.amount);
        text.reverse();
        int pos=3;
        while(pos<text.length()){
            text.insert(pos,",");
            pos+=4;
        }
        allPrice.setText(text.reverse());



        // A dueDate of "0" leaves firstCheckDay untouched. Otherwise the year, month and day parts
        // are set, with 1 subtracted from the middle part because Calendar months start at zero.
        if (!te.dueDate.equals("0")) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, Integer.parseInt(te.dueDate.split("-")[0]));
            date.set(Calendar.MONTH, Integer.parseInt(te.dueDate.split("-")[1])-1);
            date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(te.dueDate.split("-")[2]));

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            // Today is also cut to midnight, so the difference between the two dates is counted
            // from day starts, not from the current time.
            Calendar d=Calendar.getInstance();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.MONTH,d.get(Calendar.MONTH));
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);

            // toDays truncates. A due date two days ahead gives 172,800,000 ms, which is 2 days. A
            // due date of today or earlier gives no positive difference and the text stays as it
            // was.
            Long different = date.getTimeInMillis() - day.getTimeInMillis();
            if (different > 0) {
                long elapsedDays = TimeUnit.MILLISECONDS.toDays(different);

                long elapsedHours = TimeUnit.MILLISECONDS.toHours(different);

                elapsedHours = TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(different));

                long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
                elapsedMinutes = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different));

                long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);
                elapsedSeconds = TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(different));

                long elapsedMillis = TimeUnit.MILLISECONDS.toMillis(different);
                elapsedMillis = TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(different));
                // The text is only set when at least one whole day remains.
                if (elapsedDays > 0)
                    firstCheckDay.setText("" + elapsedDays);

            }

        }
        // Price ordering. The != 1 test lets both -1 and 0 lead to ascending, so the first click
        // sorts ascending and later clicks alternate.
        this.orderByPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " price_check ASC", "type_check=0")));
                    priceSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " price_check DESC", "type_check=0")));
                    priceSort = 0;
                }
                // The other columns go back to -1 so that onResume reapplies only this ordering.
                bankSort = -1;
                nameSort = -1;
                dateSort = -1;

            }
        });
        // Date ordering follows the same toggle as price and resets the other three states.
        this.orderByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(ChequeListFragment.this.filter, "state0", " date_check ASC", "type_check=0")));
                    dateSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(ChequeListFragment.this.filter, "state0", " date_check DESC", "type_check=0")));
                    dateSort = 0;
                }
                bankSort = -1;
                nameSort = -1;
                priceSort = -1;

            }
        });
        // Ordering by namefamily follows the same toggle and resets the other three states.
        this.orderByPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " namefamily ASC", "type_check=0")));
                    nameSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " namefamily DESC", "type_check=0")));
                    nameSort = 0;
                }
                bankSort = -1;
                dateSort = -1;
                priceSort = -1;

            }
        });
        // Ordering by bankid follows the same toggle and resets the other three states.
        this.orderByBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " bankid ASC", "type_check=0")));
                    bankSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " bankid DESC", "type_check=0")));
                    bankSort = 0;
                }
                nameSort = -1;
                dateSort = -1;
                priceSort = -1;

            }
        });
    }

    /**
     * Rebuilds the list, the clear button and the totals each time the fragment resumes, so
     * changes made on other screens show up here.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // When no header has been clicked, the list falls back to date ascending, the same
            // order onActivityCreated uses.
            if (bankSort == -1 && dateSort == -1 && nameSort == -1 && priceSort == -1) {
                recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", "date_check ASC", "type_check=0")));

            } else {
                // The click handlers keep at most one field off -1, so only one of these branches
                // sets an adapter. That branch restores the ordering of the last click.
                if (priceSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " price_check ASC", "type_check=0")));
                } else if (priceSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " price_check DESC", "type_check=0")));
                }
                if (dateSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " date_check ASC", "type_check=0")));
                } else if (dateSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " date_check DESC", "type_check=0")));
                }
                if (nameSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " namefamily ASC", "type_check=0")));
                } else if (nameSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " namefamily DESC", "type_check=0")));
                }
                if (bankSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " bankid ASC", "type_check=0")));
                } else if (bankSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), db.queryCheques(filter, "state0", " bankid DESC", "type_check=0")));
                }

            }


            if (filter.length() > 0) {
                this.clearSearch.setVisibility(View.VISIBLE);
            } else
                this.clearSearch.setVisibility(View.GONE);

            // The summary strip is refreshed the same way as in bindViews, including the comma
            // grouping of the total.
            Cheque te = db.loadPendingTotals("cheque.type_check=0");
            numCheck.setText(te.bankIds);
            StringBuilder text=new StringBuilder(te.amount);
            text.reverse();
            int pos=3;
            while(pos<text.length()){
                text.insert(pos,",");
                pos+=4;
            }
            allPrice.setText(text.reverse());



            // A dueDate of "0" skips the countdown here. Otherwise it is parsed as year/month/day
            // split on "-".
            if (!te.dueDate.equals("0")) {
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, Integer.parseInt(te.dueDate.split("-")[0]));
                date.set(Calendar.MONTH, Integer.parseInt(te.dueDate.split("-")[1])-1);
                date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(te.dueDate.split("-")[2]));

                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);

                // Today at midnight, matched to the due date's midnight so the gap is measured
                // from the start of each day.
                Calendar d=Calendar.getInstance();
                Calendar day = Calendar.getInstance();
                day.set(Calendar.MONTH,d.get(Calendar.MONTH));
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);

                Long different = date.getTimeInMillis() - day.getTimeInMillis();
                // A due date three days ahead gives 259,200,000 ms and shows 3. A gap of zero or
                // less skips the update.
                if (different > 0) {
                    long elapsedDays = TimeUnit.MILLISECONDS.toDays(different);

                    long elapsedHours = TimeUnit.MILLISECONDS.toHours(different);

                    elapsedHours = TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(different));

                    long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
                    elapsedMinutes = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different));

                    long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);
                    elapsedSeconds = TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(different));

                    long elapsedMillis = TimeUnit.MILLISECONDS.toMillis(different);
                    elapsedMillis = TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(different));
                    if (elapsedDays > 0)
                        firstCheckDay.setText("" + elapsedDays);

                }

            }
        }catch (Exception e){}
    }


    /**
     * This callback runs after onViewCreated, so db and recyclerView are already set. It shows the
     * first list in date-ascending order before onResume rebuilds it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.recyclerView.setAdapter(new ChequeAdapter(this.getActivity(), this.db.queryCheques(this.filter, "state0", " date_check ASC", "type_check=0")));

    }
}
