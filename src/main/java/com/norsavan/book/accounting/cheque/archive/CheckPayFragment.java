/*
 * Lists cheques from ChequeDatabase through queries that always pass type_check=1 and "state0",
 * narrowed by a condition string. It also shows a summary: the totals' bankIds, the amount with
 * thousands separators and the days until the totals' due date. The condition comes from the "Key"
 * argument read in onCreate. onViewCreated extends it with the host MainActivity's name, number,
 * price and date filters, then bindViews wires the views and the four sort headers.
 * onActivityCreated fills the list by date ascending, and onResume reloads the list and the
 * summary using the sort state the headers last left.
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
import com.norsavan.book.accounting.cheque.model.ChequeAdapter;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.util.DateConverter;

import java.util.Calendar;

public class CheckPayFragment extends Fragment {
    ChequeDatabase dao;
    /**
     * Condition text passed to every queryCheques call, where empty means no narrowing. Its length
     * also decides whether clearButton shows, both in bindViews and in onResume.
     */
    String filter = "";
    FloatingActionButton clearButton;
    RecyclerView recyclerView;
    FrameLayout orderByPrice, orderByPerson, orderByDate, orderByBank;
    /**
     * Sort state for each column: -1 means not chosen, 1 ascending and 0 descending. Each header's
     * click handler sets its own field and resets the other three to -1, so after any click at
     * most one differs from -1.
     */
    Integer priceSort = -1, personSort = -1, dateSort = -1, bankSort = -1;
    TextView totalPrice, firstCheckDay, checkCount;
    FloatingActionButton addButton;

    @SuppressLint("NewApi")
    private void bindViews(View view) {

        recyclerView = view.findViewById(R.id.recycle);
        totalPrice = view.findViewById(R.id.all_price);
        checkCount = view.findViewById(R.id.num_check);
        firstCheckDay = view.findViewById(R.id.first_check_day);
        orderByPerson = view.findViewById(R.id.oeder_by_people);
        orderByBank = view.findViewById(R.id.order_by_bank);
        orderByDate = view.findViewById(R.id.order_by_date);
        orderByPrice = view.findViewById(R.id.order_by_price);
        clearButton = view.findViewById(R.id.clear_search);
        addButton = view.findViewById(R.id.add_target);

        // Opens Add_cheque. The list and summary are refreshed by onResume when this fragment
        // comes back to the front.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getActivity(),Add_cheque.class);
                startActivity(i);

            }
        });

        // Hands closing the search to the host's back handling, then hides the button. The cast
        // requires the host to be MainActivity, otherwise a ClassCastException is thrown.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
                clearButton.setVisibility(View.GONE);
            }
        });
        if (filter.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The same summary code runs in onResume, but here it is outside any try, so a bad dueDate
        // part makes parseInt throw out of onViewCreated.
        Cheque sum_cheque_remin = dao.loadPendingTotals("cheque.type_check=1");
        checkCount.setText(sum_cheque_remin.bankIds);
        // insert a thousands separator every three digits
        StringBuilder professorsNameStrBuilder = new StringBuilder(sum_cheque_remin.amount).reverse();
        // Each insert lengthens the reversed text by one, so the index steps by 4 to land after
        // every third digit. For "1234567", the reversed "7654321" gets a comma at 3 and then at
        // 7, giving "765,432,1", which reverses to "1,234,567". Text of three digits or fewer gets
        // no comma.
        for (int stringIndex = 3; stringIndex < professorsNameStrBuilder.length(); stringIndex += 4) {
            professorsNameStrBuilder.insert(stringIndex, ",");
        }
        totalPrice.setText(professorsNameStrBuilder.reverse());
        if (!sum_cheque_remin.dueDate.equals("0")) {
            Calendar date_check = Calendar.getInstance();
            date_check.set(Calendar.YEAR, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[0]));
            // Calendar months count from 0, so a stored month of 3 is set as 2.
            date_check.set(Calendar.MONTH, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[1]) - 1);
            date_check.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[2]));
            date_check.set(Calendar.HOUR_OF_DAY, 0);
            date_check.set(Calendar.MINUTE, 0);
            date_check.set(Calendar.SECOND, 0);
            date_check.set(Calendar.MILLISECOND, 0);

            // Date_now3 is cut to midnight like date_check, so diff spans whole days between two
            // midnights.
            Calendar Date_now = Calendar.getInstance();
            Calendar Date_now3 = Calendar.getInstance();
            Date_now3.set(Calendar.MONTH, Date_now.get(Calendar.MONTH));
            Date_now3.set(Calendar.HOUR_OF_DAY, 0);
            Date_now3.set(Calendar.MINUTE, 0);
            Date_now3.set(Calendar.SECOND, 0);
            Date_now3.set(Calendar.MILLISECOND, 0);

            // A due date of today or earlier gives diff of zero or less, and firstCheckDay then
            // keeps its earlier text.
            Long diff = date_check.getTimeInMillis() - Date_now3.getTimeInMillis();
            if (diff > 0) {

                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000) % 24;
                // Integer division floors to whole days: a due date three days ahead gives
                // 259,200,000 / 86,400,000 = 3.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                if (diffDays > 0) {
                    firstCheckDay.setText(diffDays + "");
                }
            }
        }
        // The first click sorts ascending and stores 1. A second click sees 1, switches to
        // descending and stores 0. A third click sees 0, which is not 1, and goes back to
        // ascending.
        orderByPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priceSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " price_check ASC", "type_check=1")));

                    priceSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " price_check DESC", "type_check=1")));

                    priceSort = 0;
                }
                bankSort = -1;
                personSort = -1;
                dateSort = -1;
            }
        });
        // Same three-step toggle as the price header, ordering on date_check.
        orderByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " date_check ASC", "type_check=1")));

                    dateSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " date_check DESC", "type_check=1")));

                    dateSort = 0;
                }
                bankSort = -1;
                personSort = -1;
                priceSort = -1;
            }
        });
        // Same toggle, ordering on namefamily.
        orderByPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " namefamily ASC", "type_check=1")));

                    personSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " namefamily DESC", "type_check=1")));

                    personSort = 0;
                }
                bankSort = -1;
                dateSort = -1;
                priceSort = -1;

            }
        });
        // Same toggle, ordering on bankid.
        orderByBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bankSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " bankid ASC", "type_check=1")));
                    bankSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " bankid DESC", "type_check=1")));
                    bankSort = 0;
                }
                personSort = -1;
                dateSort = -1;
                priceSort = -1;

            }
        });

    }

    public CheckPayFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the filter under "Key", which onCreate reads back. The platform keeps arguments when
     * it recreates the fragment through the empty constructor.
     */
    public static CheckPayFragment newInstance(String filter) {
        CheckPayFragment fragment = new CheckPayFragment();
        Bundle bundle=new Bundle();
        bundle.putString("Key",filter);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * In this Fragment lifecycle this runs after onViewCreated, so dao, recyclerView and the
     * finished filter are ready. The list always starts by date ascending, and onResume then sets
     * it again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " date_check ASC", "type_check=1")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was made without arguments, which would
        // throw here. A missing key falls back to an empty filter.
        filter=getArguments().getString("Key",""); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_check_pay, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The catch is empty, so any exception thrown in this block, including a malformed
        // dueDate, stops the refresh and leaves the remaining views as they were.
        try {


            // No header chosen yet, so the list uses the default date ascending, as in
            // onActivityCreated.
            if (bankSort == -1 && dateSort == -1 && personSort == -1 &&
                    priceSort == -1) {
                recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", "date_check ASC", "type_check=1")));
            } else {
                // The checks run in the order price, date, person, bank, and each match replaces
                // the adapter. If several fields were set, the last match would win; the click
                // handlers leave only one set.
                if (priceSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " price_check ASC", "type_check=1")));


                } else if (priceSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " price_check DESC", "type_check=1")));

                }
                if (dateSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " date_check ASC", "type_check=1")));

                } else if (dateSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " date_check DESC", "type_check=1")));

                }
                if (personSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " namefamily ASC", "type_check=1")));

                } else if (personSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " namefamily DESC", "type_check=1")));

                }
                if (bankSort == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " bankid ASC", "type_check=1")));

                } else if (bankSort == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(filter, "state0", " bankid DESC", "type_check=1")));

                }
            }
            if (filter.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            // Repeats the bindViews summary, so the count, total and days are recomputed each time
            // the fragment resumes, for example after returning from Add_cheque.
            Cheque sum_cheque_remin = dao.loadPendingTotals("cheque.type_check=1");
            checkCount.setText(sum_cheque_remin.bankIds);
            // insert a thousands separator every three digits
            StringBuilder professorsNameStrBuilder = new StringBuilder(sum_cheque_remin.amount).reverse();
            for (int stringIndex = 3; stringIndex < professorsNameStrBuilder.length(); stringIndex += 4) {
                professorsNameStrBuilder.insert(stringIndex, ",");
            }
            totalPrice.setText(professorsNameStrBuilder.reverse());
            // This path reads dueDate as year-month-day and skips the block on "0" (none).
            if (!sum_cheque_remin.dueDate.equals("0")) {
                Calendar date_check = Calendar.getInstance();
                date_check.set(Calendar.YEAR, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[0]));
                date_check.set(Calendar.MONTH, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[1]) - 1);
                date_check.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sum_cheque_remin.dueDate.split("-")[2]));
                date_check.set(Calendar.HOUR_OF_DAY, 0);
                date_check.set(Calendar.MINUTE, 0);
                date_check.set(Calendar.SECOND, 0);
                date_check.set(Calendar.MILLISECOND, 0);

                Calendar Date_now = Calendar.getInstance();
                Calendar Date_now3 = Calendar.getInstance();
                Date_now3.set(Calendar.MONTH, Date_now.get(Calendar.MONTH));
                Date_now3.set(Calendar.HOUR_OF_DAY, 0);
                Date_now3.set(Calendar.MINUTE, 0);
                Date_now3.set(Calendar.SECOND, 0);
                Date_now3.set(Calendar.MILLISECOND, 0);

                Long diff = date_check.getTimeInMillis() - Date_now3.getTimeInMillis();
                if (diff > 0) {

                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000) % 24;
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    if (diffDays > 0) {
                        firstCheckDay.setText(diffDays + "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dao must exist before bindViews, which queries it for the summary.
        dao = new ChequeDatabase(getActivity());
        // Each condition is appended to whatever the "Key" argument already put in filter. Single
        // quotes in a value are doubled so they stay inside the SQL string literal. The name
        // matches anywhere through LIKE, so "ab" gives namefamily like '%ab%'.
        if (((MainActivity) getActivity()).nameFilter.length() > 0) {
            filter += " namefamily like '%" + ((MainActivity) getActivity()).nameFilter.replace("'", "''") + "%' ";

        }
        if (((MainActivity) getActivity()).numberFilter.length() > 0) {
            // "and" is added only when a condition already precedes, so the first condition has no
            // leading "and". Number and price must match exactly as quoted text.
            if (filter.length() > 0) {
                filter += " and num_check='" + ((MainActivity) getActivity()).numberFilter.replace("'", "''") + "'";
            } else {
                filter += " num_check='" + ((MainActivity) getActivity()).numberFilter.replace("'", "''") + "'";
            }
        }
        if (((MainActivity) getActivity()).priceFilter.length() > 0) {
            if (filter.length() > 0) {
                filter += " and price_check='" + ((MainActivity) getActivity()).priceFilter.replace("'", "''") + "'";
            } else {
                filter += " price_check='" + ((MainActivity) getActivity()).priceFilter.replace("'", "''") + "'";
            }
        }
        // dateFilter[0] is split on "/" into year, month and day. It goes through
        // DateConverter.toGregorianPaddedString with "-" before being compared with date_check. A part
        // that is not a number throws here.
        if (((MainActivity) getActivity()).dateFilter[0].length() > 0) {
            // The converted date is compared as text with date_check, so the stored form must
            // match what toGregorianPaddedString produces with "-".
            if (filter.length() > 0) {
                filter += " and date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]),Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1])
                        ,Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]),"-") + "'";
            } else {
                filter += " date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]),Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1])
                        ,Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]),"-") + "'";
            }
        }
        // Logs the finished condition under the "search" tag.
        Log.i("search", filter);
        // bindViews comes last so its clear-button check and listeners see the complete filter.
        bindViews(view);
    }
}
