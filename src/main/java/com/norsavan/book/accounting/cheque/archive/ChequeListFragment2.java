/*
 * Shows a list of cheques filtered by a SQL condition string and lets the user re-sort it by
 * price, name, date or bank. The condition starts as the fragment argument in onCreate, and
 * onViewCreated extends it with the search fields on MainActivity. Every later query reuses it.
 * onActivityCreated shows the default date-ascending list, and onResume reloads the list with
 * whichever sort column is active. A summary row shows figures from loadPendingTotals and the
 * whole days left until its due date. The host activity must be a MainActivity, because its fields
 * are read through a cast.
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
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.MainActivity;
import com.norsavan.book.accounting.cheque.activity.Add_cheque;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.cheque.model.ChequeAdapter;
import com.norsavan.book.util.DateConverter;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Lifecycle order matters here: onCreate seeds filter, onCreateView inflates the layout,
 * onViewCreated finishes filter and creates dao and the views, and only then can onActivityCreated
 * and onResume query.
 */
public class ChequeListFragment2 extends Fragment {

    ChequeDatabase dao;
    FloatingActionButton addButton;
    FloatingActionButton clearSearchButton;
    RecyclerView recyclerView;
    /**
     * Condition text placed into queryCheques without a leading "where". An empty string means no
     * condition, and the clear-search button is hidden in that case.
     */
    String filter = "";

    TextView allPrice;
    TextView numCheck;
    TextView firstCheckDay;
    FrameLayout orderByPrice, orderByPeople, orderByDate, orderByBank;

    // -1 = not sorted by this column, 1 = ascending, 0 = descending
    Integer priceSort = -1, nameSort = -1, dateSort = -1, bankSort = -1;

    /**
     * The string becomes the starting filter. onCreate calls getArguments() without a null check,
     * so a fragment built without arguments fails there.
     */
    public static ChequeListFragment2 newInstance(String dat) {
        ChequeListFragment2 fragment = new ChequeListFragment2();
        Bundle args = new Bundle();
        args.putString("Key", dat);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dao must exist before bindViews and onActivityCreated, which both query through it.
        dao = new ChequeDatabase(getActivity());

        // quotes in user input are doubled so they can't break the SQL clause
        if (((MainActivity) getActivity()).nameFilter.length() > 0)
            filter = filter + " namefamily like '%" + ((MainActivity) getActivity()).nameFilter.replace("'", "''") + "%' ";

        // Each condition after the first is joined with " and ". For example, an empty filter with
        // numberFilter "123" gives " num_check='123'", and a later priceFilter "500" appends " and
        // price_check='500'".
        if (((MainActivity) getActivity()).numberFilter.length() > 0) {
            if (filter.length() > 0)
                filter = filter + " and num_check='" + ((MainActivity) getActivity()).numberFilter.replace("'", "''") + "'";
            else
                filter = filter + " num_check='" + ((MainActivity) getActivity()).numberFilter.replace("'", "''") + "'";
        }

        if (((MainActivity) getActivity()).priceFilter.length() > 0) {
            if (filter.length() > 0)
                filter = filter + " and price_check='" + ((MainActivity) getActivity()).priceFilter.replace("'", "''") + "'";
            else
                filter = filter + " price_check='" + ((MainActivity) getActivity()).priceFilter.replace("'", "''") + "'";
        }

        // dateFilter[0] must hold three integers split by "/". A missing part or a non-number
        // throws here, and nothing catches it. The clause compares date_check with what
        // DateConverter.toGregorianPaddedString returns.
        if (((MainActivity) getActivity()).dateFilter[0].length() > 0) {
            if (filter.length() > 0)
                filter = filter + " and date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]),
                        Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1]),
                        Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]), "-") + "'";
            else
                filter = filter + " date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]),
                        Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1]),
                        Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]), "-") + "'";
        }
        // Logs the finished condition under the tag "search".
        Log.i("search", filter);
        // Runs after the condition is complete, because bindViews shows or hides the clear-search
        // button from filter's length.
        bindViews(view);
    }

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);

        allPrice = view.findViewById(R.id.all_price);
        numCheck = view.findViewById(R.id.num_check);
        firstCheckDay = view.findViewById(R.id.first_check_day);
        orderByPeople = view.findViewById(R.id.oeder_by_people);
        orderByBank = view.findViewById(R.id.order_by_bank);
        orderByDate = view.findViewById(R.id.order_by_date);
        orderByPrice = view.findViewById(R.id.order_by_price);
        addButton = view.findViewById(R.id.add_target);
        clearSearchButton = view.findViewById(R.id.clear_search);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), Add_cheque.class);
                startActivity(intent);
            }
        });
        // The activity handles the back action, and the button then hides itself.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The totals query gets "" instead of filter, so the summary figures stay the same while a
        // search is active.
        Cheque total_invoice = dao.loadPendingTotals("");
        numCheck.setText(total_invoice.bankIds);
        if (filter.length() > 0)
            clearSearchButton.setVisibility(View.VISIBLE);
        else
            clearSearchButton.setVisibility(View.GONE);
        // The shown amount is phone minus branch, both parsed as longs: "5000" and "1200" give
        // 3800 before formatting. A non-numeric value throws here, and in bindViews nothing
        // catches it.
        allPrice.setText(G.formatNumber("" + (Long.valueOf(total_invoice.phone) - Long.valueOf(total_invoice.branch))));

        // dueDate is read as year-month-day split by "-". The value "0" skips the day count, which
        // leaves firstCheckDay's text unchanged.
        if (!total_invoice.dueDate.equals("0")) {
            Calendar expire = Calendar.getInstance();
            expire.set(Calendar.YEAR, Integer.parseInt(total_invoice.dueDate.split("-")[0]));
            // Calendar months are zero-based, so a stored month of 3 is set as 2.
            expire.set(Calendar.MONTH, Integer.parseInt(total_invoice.dueDate.split("-")[1]) - 1);
            expire.set(Calendar.DAY_OF_MONTH, Integer.parseInt(total_invoice.dueDate.split("-")[2]));
            expire.set(Calendar.HOUR_OF_DAY, 0);
            expire.set(Calendar.MINUTE, 0);
            expire.set(Calendar.SECOND, 0);
            expire.set(Calendar.MILLISECOND, 0);

            Calendar now = Calendar.getInstance();

            // Today with the time of day cleared, so both calendars sit at midnight and their
            // difference is whole days.
            Calendar nowmiladi = Calendar.getInstance();
            nowmiladi.set(Calendar.MONTH, now.get(Calendar.MONTH));
            nowmiladi.set(Calendar.HOUR_OF_DAY, 0);
            nowmiladi.set(Calendar.MINUTE, 0);
            nowmiladi.set(Calendar.SECOND, 0);
            nowmiladi.set(Calendar.MILLISECOND, 0);

            // Despite the name, the difference is in milliseconds. A due date three days ahead
            // gives 259,200,000, which toDays turns into 3.
            Long expiredSeconds = expire.getTimeInMillis() - nowmiladi.getTimeInMillis();
            if (expiredSeconds > 0) {
                long remainingSecond = expiredSeconds;
                long days = TimeUnit.MILLISECONDS.toDays(remainingSecond);
                long hours = TimeUnit.MILLISECONDS.toHours(remainingSecond) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(remainingSecond));
                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingSecond));
                long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingSecond));
                long millis = TimeUnit.MILLISECONDS.toMillis(remainingSecond) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(remainingSecond));
                // Only a positive whole-day count is written. A due date today or already passed
                // leaves the text as it was.
                if (days > 0)
                    firstCheckDay.setText("" + days);
            }

        }


        // Sort handlers share one toggle rule: a value of -1 or 0 sorts ascending and stores 1,
        // and 1 sorts descending and stores 0. Repeated clicks on one column therefore alternate
        // ASC, DESC, ASC.
        orderByPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priceSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(),
                            dao.queryCheques(filter, "state0", " price_check ASC", "")));
                    priceSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " price_check DESC", "")));
                    priceSort = 0;
                }
                // Resetting the other three columns keeps at most one sort state non-negative, and
                // onResume depends on that to pick a single ordering.
                bankSort = -1;
                nameSort = -1;
                dateSort = -1;
            }
        });

        orderByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " date_check ASC", "")));
                    dateSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " date_check DESC", "")));
                    dateSort = 0;
                }
                bankSort = -1;
                nameSort = -1;
                priceSort = -1;
            }
        });

        orderByPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nameSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " namefamily ASC", "")));
                    nameSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0", " namefamily DESC", "")));
                    nameSort = 0;
                }
                bankSort = -1;
                dateSort = -1;
                priceSort = -1;
            }
        });

        orderByBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bankSort != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " bankid ASC", "")));
                    bankSort = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " bankid DESC", "")));
                    bankSort = 0;
                }
                nameSort = -1;
                dateSort = -1;
                priceSort = -1;
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home3, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the framework Fragment, this runs after onViewCreated, so recyclerView, dao and the
        // finished filter are ready. The default order is date ascending.
        recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                filter, "state0", " date_check ASC", "")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to "" when the "Key" entry is missing. Null arguments are not handled.
        filter = getArguments().getString("Key", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // All four columns at -1 means no header was clicked yet, so the default
            // date-ascending order is reloaded to pick up changes made while the fragment was
            // paused.
            if (bankSort == -1 && dateSort == -1 && nameSort == -1 && priceSort == -1)
                recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                        filter, "state0", "date_check ASC", "")));
            else {
                // Because the click handlers leave only one column at 0 or 1, exactly one of these
                // four blocks sets an adapter.
                if (priceSort == 1)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " price_check ASC", "")));
                else if (priceSort == 0)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " price_check DESC", "")));
                if (dateSort == 1)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter, "state0",
                            " date_check ASC", "")));
                else if (dateSort == 0)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " date_check DESC", "")));
                if (nameSort == 1)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " namefamily ASC", "")));
                else if (nameSort == 0)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " namefamily DESC", "")));
                if (bankSort == 1)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " bankid ASC", "")));
                else if (bankSort == 0)
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), dao.queryCheques(
                            filter,
                            "state0", " bankid DESC", "")));
            }


            // Repeats the summary refresh from bindViews so that amounts and days reflect cheques
            // added in Add_cheque. Here any exception is caught below with no handling, which ends
            // onResume and leaves the views as they were.
            Cheque total_invoice = dao.loadPendingTotals("");
            numCheck.setText(total_invoice.bankIds);
            if (filter.length() > 0)
                clearSearchButton.setVisibility(View.VISIBLE);
            else
                clearSearchButton.setVisibility(View.GONE);
            allPrice.setText(G.formatNumber("" + (Long.valueOf(total_invoice.phone) - Long.valueOf(total_invoice.branch))));
            // As in bindViews, dueDate is split by "-" and "0" (none) is skipped.
            if (!total_invoice.dueDate.equals("0")) {
                Calendar expire = Calendar.getInstance();
                expire.set(Calendar.YEAR, Integer.parseInt(total_invoice.dueDate.split("-")[0]));
                expire.set(Calendar.MONTH, Integer.parseInt(total_invoice.dueDate.split("-")[1]) - 1);
                expire.set(Calendar.DAY_OF_MONTH, Integer.parseInt(total_invoice.dueDate.split("-")[2]));
                expire.set(Calendar.HOUR_OF_DAY, 0);
                expire.set(Calendar.MINUTE, 0);
                expire.set(Calendar.SECOND, 0);
                expire.set(Calendar.MILLISECOND, 0);

                Calendar now = Calendar.getInstance();

                Calendar nowmiladi = Calendar.getInstance();
                nowmiladi.set(Calendar.MONTH, now.get(Calendar.MONTH));
                nowmiladi.set(Calendar.HOUR_OF_DAY, 0);
                nowmiladi.set(Calendar.MINUTE, 0);
                nowmiladi.set(Calendar.SECOND, 0);
                nowmiladi.set(Calendar.MILLISECOND, 0);

                Long expiredSeconds = expire.getTimeInMillis() - nowmiladi.getTimeInMillis();
                // Same rule as in bindViews: a due date that is not in the future writes nothing.
                if (expiredSeconds > 0) {
                    long remainingSecond = expiredSeconds;
                    long days = TimeUnit.MILLISECONDS.toDays(remainingSecond);
                    long hours = TimeUnit.MILLISECONDS.toHours(remainingSecond) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(remainingSecond));
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingSecond));
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingSecond));
                    long millis = TimeUnit.MILLISECONDS.toMillis(remainingSecond) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(remainingSecond));
                    if (days > 0)
                        firstCheckDay.setText("" + days);
                }

            }


        } catch (Exception e) {
        }
    }

}
