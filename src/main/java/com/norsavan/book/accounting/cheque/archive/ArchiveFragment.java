/*
 * Shows a filterable, sortable list of cheques from ChequeDatabase in a RecyclerView. The SQL
 * condition starts from the "Key" argument given to newInstance and read in onCreate.
 * onViewCreated then appends name, number, price and date filters read from the hosting activity,
 * which is cast to MainActivity. initViews wires four sort headers and five state toggles; their
 * handlers update the shared fields (whereClause, stateCondition and the four sort states) and
 * either set a new ChequeAdapter directly or call onResume, which rebuilds the adapter from those
 * fields. Every query passes whereClause, stateCondition, an ORDER BY fragment and an empty last
 * argument to queryCheques.
 */
package com.norsavan.book.accounting.cheque.archive;

import android.annotation.SuppressLint;
import android.app.Fragment;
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
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.ChequeAdapter;
import com.norsavan.book.util.DateConverter;

public class ArchiveFragment extends Fragment {


    RecyclerView recyclerView;
    FrameLayout personSortLayout, bankSortLayout, priceSortLayout, dateSortLayout;
    /**
     * Each checkFilterN stands for state_check value N (1 to 4) and stores its selection in its
     * view tag as "1" or "0". allFilter marks all four as selected again.
     */
    TextView checkFilter1, checkFilter2, checkFilter3, checkFilter4, allFilter;
    FloatingActionButton clearSearchButton;
    /**
     * Condition shared by every query, written without a leading "where". When it is empty, no
     * search filter applies and clearSearchButton is hidden.
     */
    String whereClause = "";
    ChequeDatabase chequeDatabase;
    // Sort states: -1 = not sorted by this column, 1 = ascending, 0 = descending
    Integer priceSortState = -1;
    Integer personSortState = -1;
    Integer dateSortState = -1;
    Integer bankSortState = -1;
    /**
     * Holds "all" at startup and after allFilter is clicked. After any single toggle is clicked it
     * holds an OR of state_check equalities built from the four tags.
     */
    String stateCondition = "all";

    /**
     * The condition is stored under "Key". onCreate reads it back with "" as the default, so a
     * missing key means no initial condition.
     */
    public static ArchiveFragment newInstance(String whereClause) {

        ArchiveFragment fragment = new ArchiveFragment();
        Bundle args = new Bundle();
        args.putString("Key", whereClause);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_archive3, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database must exist before initViews runs, because initViews calls
        // allFilter.callOnClick(), which reloads the list through onResume.
        chequeDatabase = new ChequeDatabase(getActivity());

        // Single quotes are doubled so the search values stay inside their SQL literals
        if (((MainActivity) getActivity()).nameFilter.length() > 0) {
            // The % wildcards on both sides match any namefamily that contains the filter text.
            // This is the first clause appended, so it carries no " and" prefix.
            whereClause += " namefamily like '%" + ((MainActivity) getActivity()).nameFilter.replace("'", "''") + "%' ";
        }


        if (((MainActivity) getActivity()).numberFilter.length() > 0) {
            // Each later filter checks whether whereClause already has text to choose between an "
            // and" join and a fresh clause. For example, name "x" and number "12" give "
            // namefamily like '%x%'  and num_check='12'". Number and price are matched as exact
            // strings.
            whereClause += (whereClause.length() > 0 ? " and num_check='" : " num_check='") + ((MainActivity) getActivity()).numberFilter.replace("'", "''") + "'";
        }
        if (((MainActivity) getActivity()).priceFilter.length() > 0) {
            whereClause += (whereClause.length() > 0 ? " and price_check='" : " price_check='") + ((MainActivity) getActivity()).priceFilter.replace("'", "''") + "'";
        }
        // Only the first element of dateFilter is used.
        if (((MainActivity) getActivity()).dateFilter[0].length() > 0) {

            // dateFilter[0] must have at least three '/'-separated integer parts. For example,
            // "12/3/4" yields 12, 3 and 4 for DateConverter.toGregorianPaddedString. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            // The converted string is compared with date_check for exact equality.
            whereClause += (whereClause.length() > 0 ?
                    " and date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]), "-")
                    : " date_check='" + DateConverter.toGregorianPaddedString(Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFilter[0].split("/")[2]), "-")) + "'";
        }


        // Logs the finished condition under the tag "search".
        Log.i("search", whereClause);

        // Runs after whereClause is complete, so the clear button's initial visibility reflects
        // every filter above.
        initViews(view);


    }


    /**
     * The lint suppression covers the whole method, including the setBackground and getDrawable
     * calls in the toggle handlers.
     */
    @SuppressLint("NewApi")
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        personSortLayout = view.findViewById(R.id.oeder_by_people);
        bankSortLayout = view.findViewById(R.id.order_by_bank);
        dateSortLayout = view.findViewById(R.id.order_by_date);
        priceSortLayout = view.findViewById(R.id.order_by_price);
        checkFilter1 = view.findViewById(R.id.filter_1);
        checkFilter2 = view.findViewById(R.id.filter_2);
        checkFilter3 = view.findViewById(R.id.filter_3);
        checkFilter4 = view.findViewById(R.id.filter_4);
        allFilter = view.findViewById(R.id.filter_s);
        clearSearchButton = view.findViewById(R.id.clear_search);


        // Vertical list, not reversed, so rows appear in query order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Clearing the search hands navigation back to the activity's back handling, then hides
        // the button.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });
        // The button shows only when some search condition is active.
        if (whereClause.length() > 0) {
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            clearSearchButton.setVisibility(View.GONE);
        }
        // Toggles price ordering. From state -1 the first click sorts ascending and sets 1. A
        // second click sees 1, sorts descending and sets 0. A third click sees 0, which is not 1,
        // so it returns to ascending.
        priceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priceSortState != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " price_check ASC", "")));
                    priceSortState = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " price_check DESC", "")));
                    priceSortState = 0;
                }

                // Resetting the other three states leaves at most one column with a value other
                // than -1. onResume checks each column in turn, so it then reapplies only this
                // ordering.
                bankSortState = -1;
                personSortState = -1;
                dateSortState = -1;
            }
        });
        // Same ascending/descending toggle as the price header, ordering by date_check.
        dateSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dateSortState != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " date_check ASC", "")));
                    dateSortState = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " date_check DESC", "")));
                    dateSortState = 0;
                }

                bankSortState = -1;
                personSortState = -1;
                priceSortState = -1;
            }
        });
        // Same toggle, ordering by namefamily.
        personSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personSortState != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " namefamily ASC", "")));
                    personSortState = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " namefamily DESC", "")));
                    personSortState = 0;
                }

                bankSortState = -1;
                dateSortState = -1;
                priceSortState = -1;
            }
        });
        // Same toggle, ordering by the stored bankid values.
        bankSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bankSortState != 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " bankid ASC", "")));
                    bankSortState = 1;
                } else {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " bankid DESC", "")));
                    bankSortState = 0;
                }

                personSortState = -1;
                dateSortState = -1;
                priceSortState = -1;
            }
        });

        // Marks all four state toggles as selected (checked drawable, white text, tag "1"). It
        // then sets stateCondition to "all" and reloads through onResume, which keeps the current
        // sort.
        allFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkFilter1.setBackground(getActivity().getResources().getDrawable(R.drawable.check_1));
                checkFilter1.setTextColor(getActivity().getResources().getColor(R.color.white));
                checkFilter1.setTag("1");

                checkFilter2.setBackground(getActivity().getResources().getDrawable(R.drawable.check_2));
                checkFilter2.setTextColor(getActivity().getResources().getColor(R.color.white));
                checkFilter2.setTag("1");

                checkFilter3.setBackground(getActivity().getResources().getDrawable(R.drawable.check_3));
                checkFilter3.setTextColor(getActivity().getResources().getColor(R.color.white));
                checkFilter3.setTag("1");

                checkFilter4.setBackground(getActivity().getResources().getDrawable(R.drawable.check_4));
                checkFilter4.setTextColor(getActivity().getResources().getColor(R.color.white));
                checkFilter4.setTag("1");

                stateCondition = "all";
                onResume();
            }
        });
        // Calling it here gives every toggle an initial "1" tag before any toggle handler reads
        // getTag().toString(). It also loads the list once.
        allFilter.callOnClick();
        // Flips this toggle's selection, then rebuilds stateCondition from all four tags in the
        // order 1 to 4, joined with " or ". For example, with toggles 1 and 3 selected the result
        // is "state_check=1 or state_check=3". With all four selected it becomes the OR of all
        // four, not "all".
        checkFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilter1.getTag().toString().equals("1")) {
                    checkFilter1.setBackground(getActivity().getResources().getDrawable(R.drawable.uncheck_1));
                    checkFilter1.setTextColor(getActivity().getResources().getColor(R.color.check_1));
                    checkFilter1.setTag("0");
                } else {
                    checkFilter1.setBackground(getActivity().getResources().getDrawable(R.drawable.check_1));
                    checkFilter1.setTextColor(getActivity().getResources().getColor(R.color.white));
                    checkFilter1.setTag("1");
                }
                // Rebuilding from an empty string rather than editing the previous value keeps the
                // condition in step with the tags, whichever toggle changed.
                stateCondition = "";
                if (checkFilter1.getTag().toString().equals("1"))
                    stateCondition = "state_check=1";
                if (checkFilter2.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=2";
                    else
                        stateCondition +=" or state_check=2";
                }

                if (checkFilter3.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=3";
                    else
                        stateCondition +=" or state_check=3";
                }

                if (checkFilter4.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=4";
                    else
                        stateCondition +=" or state_check=4";
                }

                // No state selected: use a condition that matches no cheque
                if(stateCondition.length()==0)
                    stateCondition="state_check>5";
                // Reloads through onResume, so the active column ordering is kept.
                onResume();

            }
        });
        // Same flip and rebuild as the first toggle, for state 2. The rebuild block is identical
        // in all four handlers.
        checkFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilter2.getTag().toString().equals("1")) {
                    checkFilter2.setBackground(getActivity().getResources().getDrawable(R.drawable.uncheck_2));
                    checkFilter2.setTextColor(getActivity().getResources().getColor(R.color.check_2));
                    checkFilter2.setTag("0");
                } else {
                    checkFilter2.setBackground(getActivity().getResources().getDrawable(R.drawable.check_2));
                    checkFilter2.setTextColor(getActivity().getResources().getColor(R.color.white));
                    checkFilter2.setTag("1");
                }
                stateCondition = "";
                if (checkFilter1.getTag().toString().equals("1"))
                    stateCondition = "state_check=1";
                if (checkFilter2.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=2";
                    else
                        stateCondition +=" or state_check=2";
                }

                if (checkFilter3.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=3";
                    else
                        stateCondition +=" or state_check=3";
                }

                if (checkFilter4.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=4";
                    else
                        stateCondition +=" or state_check=4";
                }

                if(stateCondition.length()==0)
                    stateCondition="state_check>5";
                onResume();

            }
        });
        // Same flip and rebuild, for state 3.
        checkFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilter3.getTag().toString().equals("1")) {
                    checkFilter3.setBackground(getActivity().getResources().getDrawable(R.drawable.uncheck_3));
                    checkFilter3.setTextColor(getActivity().getResources().getColor(R.color.check_3));
                    checkFilter3.setTag("0");
                } else {
                    checkFilter3.setBackground(getActivity().getResources().getDrawable(R.drawable.check_3));
                    checkFilter3.setTextColor(getActivity().getResources().getColor(R.color.white));
                    checkFilter3.setTag("1");
                }

                stateCondition = "";
                if (checkFilter1.getTag().toString().equals("1"))
                    stateCondition = "state_check=1";
                if (checkFilter2.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=2";
                    else
                        stateCondition +=" or state_check=2";
                }

                if (checkFilter3.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=3";
                    else
                        stateCondition +=" or state_check=3";
                }

                if (checkFilter4.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=4";
                    else
                        stateCondition +=" or state_check=4";
                }

                if(stateCondition.length()==0)
                    stateCondition="state_check>5";
                onResume();

            }
        });
        // Same flip and rebuild, for state 4.
        checkFilter4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilter4.getTag().toString().equals("1")) {
                    checkFilter4.setBackground(getActivity().getResources().getDrawable(R.drawable.uncheck_4));
                    checkFilter4.setTextColor(getActivity().getResources().getColor(R.color.check_4));
                    checkFilter4.setTag("0");
                } else {
                    checkFilter4.setBackground(getActivity().getResources().getDrawable(R.drawable.check_4));
                    checkFilter4.setTextColor(getActivity().getResources().getColor(R.color.white));
                    checkFilter4.setTag("1");
                }

                stateCondition = "";
                if (checkFilter1.getTag().toString().equals("1"))
                    stateCondition = "state_check=1";
                if (checkFilter2.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=2";
                    else
                        stateCondition +=" or state_check=2";
                }

                if (checkFilter3.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=3";
                    else
                        stateCondition +=" or state_check=3";
                }

                if (checkFilter4.getTag().toString().equals("1")) {
                    if (stateCondition.equals(""))
                        stateCondition = "state_check=4";
                    else
                        stateCondition +=" or state_check=4";
                }

                if(stateCondition.length()==0)
                    stateCondition="state_check>5";
                onResume();

            }
        });


    }


    /**
     * For this fragment type this runs after onViewCreated, so recyclerView and chequeDatabase
     * already exist. It shows the list ordered by date ascending with the current stateCondition.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " date_check ASC", "")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so the activity's filters are appended to this value rather
        // than replacing it. getArguments() is expected to be set, as newInstance does.
        whereClause = getArguments().getString("Key", "");
    }

    @Override
    public void onResume() {
        // Rebuilds the adapter from the shared fields. Toggle handlers also call this method
        // directly to reload after a filter change.
        super.onResume();
        // Any exception from the reload or the visibility update is caught and ignored, leaving
        // the previously set adapter in place.
        try {
            // If a sort column is active, only its branch below sets an adapter, because the click
            // handlers keep the other three states at -1.
            if (bankSortState != -1 || dateSortState != -1 || personSortState != -1 || priceSortState != -1) {
                if (priceSortState == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " price_check ASC", "")));
                } else if (priceSortState == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " price_check DESC", "")));
                }
                if (dateSortState == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " date_check ASC", "")));

                } else if (dateSortState == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " date_check DESC", "")));

                }
                if (personSortState == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " namefamily ASC", "")));

                } else if (personSortState == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " namefamily DESC", "")));

                }
                if (bankSortState == 1) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " bankid ASC", "")));

                } else if (bankSortState == 0) {
                    recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, " bankid DESC", "")));

                }
            } else
                recyclerView.setAdapter(new ChequeAdapter(getActivity(), chequeDatabase.queryCheques(whereClause, stateCondition, "date_check ASC", "")));
            // Visibility is refreshed on every reload, so it follows whereClause even if the
            // button was hidden by a click.
            if (whereClause.length() > 0)
                clearSearchButton.setVisibility(View.VISIBLE);
            else
                clearSearchButton.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }
}
