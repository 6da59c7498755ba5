/*
 * Shows the debtors of the selected account book as a sortable list with a colored balance total,
 * and lets the user pick, add or rename books through popup dialogs. onCreateView inflates the
 * layout and wires the buttons. onViewCreated opens the database and builds the WHERE and HAVING
 * fragments from the book id in G.preferences and the search values held by MainActivity. onResume
 * then queries with the current sort state and redraws the list and the total. EventBus delivers
 * BookSelectedEvent only between onStart and onStop, and the sort buttons and onResume share the
 * three sort fields, so a chosen order survives a resume.
 */
package com.norsavan.book.accounting.debtor.debtorlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.R;
import com.norsavan.book.accounting.debtor.MainActivity;
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.BookAdapter;
import com.norsavan.book.accounting.debtor.adapter.BookSelectedEvent;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.adapter.TransactionAdapter;
import com.norsavan.book.accounting.debtor.activity.Add_Topic;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebtorGiveFragment extends Fragment {

    RecyclerView recyclerView;
    DebtorDatabase debtorDatabase;
    TextView bookTitle, sumPrice;
    FrameLayout orderByPrice, orderByPeople, orderByDate, sumFrame;
    ImageView sumImage;
    FloatingActionButton addTarget, clearSearch;
    /**
     * Rows from the last getDebtors call in onResume; their amounts are summed into total.
     */
    private List<com.norsavan.book.accounting.debtor.adapter.Transaction> items;
    RecyclerView bookRecycler;
    /**
     * These are SQL fragments passed as-is to getDebtors: a WHERE on book_id plus search
     * filters, and a HAVING on the grouped sum_price.
     */
    String whereClause = "", havingClause = "";
    // sort state: -1 none, 1 ascending, 0 descending
    Integer priceSort = -1, nameSort = -1, dateSort = -1;
    /**
     * Running balance of items, reset to zero at the start of every onResume before summing.
     */
    private Long total = 0L;
    /**
     * bookDialog stays null until showBookSelectDialog first runs, and the event handler checks
     * it; addDialog is rebuilt on each showAddBookDialog call.
     */
    Dialog bookDialog = null, addDialog = null;

    /**
     * Binds the views and attaches every click handler. The handlers read debtorDatabase only when
     * clicked, which is after onViewCreated has created it, even though initViews runs earlier
     * from onCreateView.
     */
    @SuppressLint("NewApi")
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        TextView allPrice = view.findViewById(R.id.all_price);
        TextView numCheck = view.findViewById(R.id.num_check);
        TextView firstCheckDay = view.findViewById(R.id.first_check_day);
        orderByPeople = view.findViewById(R.id.oeder_by_people);
        orderByDate = view.findViewById(R.id.order_by_date);
        orderByPrice = view.findViewById(R.id.order_by_price);
        bookTitle = view.findViewById(R.id.book_title);
        addTarget = view.findViewById(R.id.add_target);
        clearSearch = view.findViewById(R.id.clear_search);
        sumFrame = view.findViewById(R.id.frm_sum);
        sumImage = view.findViewById(R.id.img_sum);
        sumPrice = view.findViewById(R.id.sum_price);

        addTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Add_Topic.class);
                startActivity(i);
            }
        });
        // Hands the back press to MainActivity and hides the button; onResume shows it again
        // whenever any search value is still non-empty.
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearch.setVisibility(View.GONE);
            }
        });

        bookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookSelectDialog();
            }
        });
        // The book-title click above opens the book picker, whose events come back through
        // onMessageEvent.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        orderByPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between ascending and descending, starting ascending: from -1 the first
                // click gives ASC and sets 1, the second gives DESC and sets 0, and the third
                // gives ASC again since 0 != 1.
                if (priceSort != 1) {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " sum_price ASC", "")));
                    priceSort = 1;
                } else {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " sum_price DESC", "")));
                    priceSort = 0;

                }
                // Resetting the other two keys keeps at most one sort field not -1, which is what
                // onResume relies on to pick a single order.
                nameSort = -1;
                dateSort = -1;
            }
        });
        orderByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same toggle as the price button, applied to the date_last column.
                if (dateSort != 1) {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " date_last ASC", "")));
                    dateSort = 1;
                } else {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " date_last DESC", "")));
                    dateSort = 0;
                }
                nameSort = -1;
                priceSort = -1;

            }
        });
        orderByPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same toggle, applied to the namefamily column.
                if (nameSort != 1) {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " namefamily ASC", "")));
                    nameSort = 1;
                } else {
                    recyclerView.setAdapter(new TransactionAdapter(getActivity(), debtorDatabase.getDebtors(whereClause, havingClause, " namefamily DESC", "")));
                    nameSort = 0;
                }
                dateSort = -1;
                priceSort = -1;

            }
        });

    }// end init view
    /**
     * Stores the given key in the fragment arguments under "Key"; no method in this class reads it
     * back.
     */
    public static DebtorGiveFragment newInstance(String key)
    {
        DebtorGiveFragment fragment = new DebtorGiveFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Opens the add/rename popup for a book. An id of 0 means a new book is inserted; any other id
     * updates that book's title. On success the picker list is reloaded and the popup closes.
     */
    public void showAddBookDialog(final Integer id , String bookName) {
        addDialog = new Dialog(getActivity());

        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        addDialog.setCancelable(true);

        addDialog.setCanceledOnTouchOutside(true);

        addDialog.setContentView(R.layout.popup_add_book);

        LinearLayout root = addDialog.findViewById(R.id.rootLayout);
        final EditText title = addDialog.findViewById(R.id.title);
        final Button insert = addDialog.findViewById(R.id.insert_);
        Animation showPopup = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        showPopup.setDuration(200);
        root.startAnimation(showPopup);
        G.scaleWidth(root, 1.6F / 1.36F, true);

        // Only an existing book gets its current name pre-filled; for a new book the field starts
        // empty.
        if (id > 0) {
            title.setText(bookName);
        }

        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty title shows a message and leaves the popup open.
                if (title.getText().length() > 0) {
                    Book b = new Book();
                    b.title = title.getText().toString();
                    // A return value above zero from insertBook or updateBook counts as success;
                    // zero or less shows an error toast.
                    if (id == 0) {

                        if (debtorDatabase.insertBook(b) > 0) {
                            // bookRecycler is the list inside the picker dialog, so this refresh
                            // needs showBookSelectDialog to have run first, as it does when the
                            // add button or a type 1 event opens this popup.
                            bookRecycler.setAdapter(new com.norsavan.book.accounting.debtor.adapter.BookAdapter(getActivity(), debtorDatabase.getBooks()));

                            addDialog.dismiss();

                        } else {
                            Toast.makeText(getActivity(), "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    } else {


                        if (debtorDatabase.updateBook(String.valueOf(id), title.getText().toString()) > 0) {
                            bookRecycler.setAdapter(new com.norsavan.book.accounting.debtor.adapter.BookAdapter(getActivity(), debtorDatabase.getBooks()));

                            addDialog.dismiss();

                        } else {
                            Toast.makeText(getActivity(), "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    G.showMessage("عنوان دفتر حساب را وارد کنید.");
                }
            }
        });


        addDialog.show();
    }
    /**
     * Builds the book picker popup with the list of all books and an add button. Picking or
     * editing a row is reported through BookSelectedEvent and handled by onMessageEvent rather
     * than by a listener here.
     */
    public void showBookSelectDialog() {
        bookDialog = new Dialog(getActivity());

        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bookDialog.setCancelable(true);

        bookDialog.setCanceledOnTouchOutside(true);

        bookDialog.setContentView(R.layout.popup_select_book);

        LinearLayout root = bookDialog.findViewById(R.id.rootLayout);
        // Kept in a field so showAddBookDialog can replace its adapter after a book is inserted or
        // renamed.
        bookRecycler = bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addBook = bookDialog.findViewById(R.id.add_people);

        Animation showPopup = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        showPopup.setDuration(200);
        root.startAnimation(showPopup);
        G.scaleWidth(root, 1.1111112F, true);

        bookRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        bookRecycler.setAdapter(new BookAdapter(getActivity(), debtorDatabase.getBooks()));

        addBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 and an empty name put showAddBookDialog into insert mode.
                showAddBookDialog(0, "");
            }
        });
        bookDialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and wires the views. The book filter set here is replaced in
     * onViewCreated, which runs right after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate a layout into View
        View view = inflater.inflate(R.layout.fragment_debtor_give, container, false);

        // A missing preference falls back to book id 0.
        whereClause = " where book_id=" + G.preferences.getInt("debtor_book_id", 0);
        initViews(view);
        return view;
    }

    /**
     * Type 0 selects a book, type 1 asks to edit one. Both run on the main thread, so the dialogs
     * and views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookSelectedEvent event) {
        if (event.getType() == 0) {
            // A selection is handled only after the picker dialog has been opened at least once;
            // otherwise the event is dropped.
            if (bookDialog != null) {
                bookDialog.dismiss();
                bookTitle.setText(event.getTitle());
                ((MainActivity) getActivity()).debtorBookTitle = event.getTitle();
                ((MainActivity) getActivity()).debtorBookId = Integer.parseInt(event.getId());
                G.preferences.edit().putInt("debtor_book_id", Integer.parseInt(event.getId())).apply();
                G.preferences.edit().putString("debtor_book_title", event.getTitle()).apply();
                // Rebuilds the filter from the new book id alone; name, price and date filters
                // added in onViewCreated are not added back here, while havingClause is kept.
                whereClause = " where book_id=" + G.preferences.getInt("debtor_book_id", 0) + " ";
                // Called directly to rerun the query and redraw the list and total with the new
                // filter.
                onResume();
            }
        } else if (event.getType() == 1) {
            // Reopens the add/rename popup with the event's id and title. A positive id pre-fills
            // the title and takes the update branch.
            showAddBookDialog(Integer.valueOf(event.getId()), event.getTitle());
        }
    }



    /**
     * Reloads the list in the active sort order, toggles the clear-search button, and colors the
     * total frame by the sign of the summed amounts. Any exception from these steps is swallowed,
     * leaving the previous list and total on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            total = 0L;
            // With no sort chosen, the newest date_last comes first.
            if (dateSort == -1 && nameSort == -1 && priceSort == -1)
                items = debtorDatabase.getDebtors(whereClause, havingClause, " date_last DESC", "");
            else {
                // The click handlers keep at most one sort field set, so at most one of the three
                // blocks below assigns items.
                if (priceSort == 1) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " sum_price ASC", "");
                } else if (priceSort == 0) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " sum_price DESC", "");
                }

                if (dateSort == 1) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " date_last ASC", "");
                } else if (dateSort == 0) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " date_last DESC", "");
                }
                if (nameSort == 1) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " namefamily ASC", "");
                } else if (nameSort == 0) {
                    items = debtorDatabase.getDebtors(whereClause, havingClause, " namefamily DESC", "");
                }
            }
            // Any non-empty search value on MainActivity shows the clear button; dateToValue and
            // dateFromValue are read from index 0.
            if (((MainActivity) getActivity()).searchNumber.length() > 0
                    || ((MainActivity) getActivity()).dateToValue[0].length() > 0
                    || ((MainActivity) getActivity()).dateFromValue[0].length() > 0
                    || ((MainActivity) getActivity()).searchName.length() > 0
                    || ((MainActivity) getActivity()).searchToPrice.length() > 0
                    || ((MainActivity) getActivity()).searchFromPrice.length() > 0) {
                clearSearch.setVisibility(View.VISIBLE);
            } else {
                clearSearch.setVisibility(View.GONE);
            }
            // Sums the amount of each row into total; an empty list leaves it 0 and selects the
            // zero branch below.
            for (int i = 0; i < items.size(); i++) {
                total += items.get(i).amount;
            }

            // Positive balance gives the green frame with the incoming icon and the formatted
            // amount, e.g. total 1500 shows G.formatNumber("1500").
            if (total > 0) {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.in_com_ic));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_green_fill_));

                sumPrice.setText(G.formatNumber(Math.abs(total) + ""));
            } else if (total >= 0) {
                sumImage.setVisibility(View.GONE);
                sumPrice.setText("تراز کل  0");

                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_blue_fill));
            } else {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.debtor_out_white));

                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_red_fill_));

                sumPrice.setText(G.formatNumber(Math.abs(total) + ""));
            }

            // The title comes from preferences, so it follows the last selection made in
            // onMessageEvent.
            bookTitle.setText(G.preferences.getString("debtor_book_title", ""));
            recyclerView.setAdapter(new TransactionAdapter(getActivity(), items));
        } catch (Exception noPermisson) {
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop pairs the two calls, so events arrive
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the database helper and builds the full filter from the stored book id and
     * MainActivity's search fields. It runs once per view creation, before onResume uses the
     * clauses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debtorDatabase = new DebtorDatabase(getActivity());

        whereClause = " where book_id=" + G.preferences.getInt("debtor_book_id", 0) + " ";
        // Restricts the grouped rows to a positive sum_price; the price conditions below are added
        // to this HAVING.
        havingClause = "having sum_price>0 ";

        if (((MainActivity) getActivity()).searchName.length() > 0) {
            // Each single quote in the name is doubled so the search text stays inside the quoted
            // LIKE pattern, e.g. O'Neil becomes O''Neil.
            whereClause += " and namefamily like '%" + ((MainActivity) getActivity()).searchName.replace("'", "''") + "%' ";
        }
        // Both bounds give a BETWEEN on abs(sum_price), and a single bound gives >= or <=. The
        // bound strings are inserted as typed.
        if (((MainActivity) getActivity()).searchFromPrice.length() > 0) {
            if (((MainActivity) getActivity()).searchToPrice.length() > 0) {
                havingClause += " and abs(sum_price) between " + ((MainActivity) getActivity()).searchFromPrice + " and " + ((MainActivity) getActivity()).searchToPrice;
            } else {
                havingClause += " and abs(sum_price) >= " + ((MainActivity) getActivity()).searchFromPrice + " ";
            }
        } else if (((MainActivity) getActivity()).searchToPrice.length() > 0) {
            havingClause += " and abs(sum_price) <= " + ((MainActivity) getActivity()).searchToPrice + " ";
        }
        // Each date value is split on "/" into year, month and day for
        // DateConverter.jalaliToGregorian with a "-" separator. It is then parsed and formatted
        // again with this pattern, so the SQL gets yyyy-MM-dd with two-digit month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (((MainActivity) getActivity()).dateFromValue[0].length() > 0) {
            if (((MainActivity) getActivity()).dateToValue[0].length() > 0) {
                try {
                    // Both dates present: parts [0], [1] and [2] of each value give year, month
                    // and day, converted the same way for the lower and upper bound.
                    Date date1 = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                    Date date2 = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                    // The bounds are quoted strings, so the BETWEEN on date_last compares them as
                    // text.
                    whereClause += " and date_last between '" + format.format(date1) + "' and '" + format.format(date2) + "'";
                } catch (ParseException pe) {
                    // A parse failure shows the exception text and adds no date condition; the
                    // other filters still apply.
                    G.showMessage(pe.toString());
                }
            } else {
                try {
                    Date date1 = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                    // Only a start date: keeps rows with date_last on or after it.
                    whereClause += " and date_last >='" + format.format(date1) + "' ";
                } catch (ParseException pe) {
                    G.showMessage(pe.toString());
                }
            }
        } else if (((MainActivity) getActivity()).dateToValue[0].length() > 0) {
            try {
                Date date1 = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                // Only an end date: keeps rows with date_last on or before it.
                whereClause += " and date_last <='" + format.format(date1) + "' ";
            } catch (ParseException pe) {
                G.showMessage(pe.toString());
            }
        }

    }


}// end class
