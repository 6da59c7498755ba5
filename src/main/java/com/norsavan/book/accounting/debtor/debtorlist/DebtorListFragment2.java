/*
 * Shows the debtor rows of the currently selected account book in a list, with a colored overall
 * total, three toggle sort buttons and dialogs to choose, add or rename a book. onCreateView wires
 * the buttons through initViews. onViewCreated then opens DebtorDatabase and builds SQL where and
 * having fragments from the stored book id and the search fields held by MainActivity. onResume
 * runs the query in the current sort order and shows the total. Book choices arrive as
 * BookSelectedEvent posts over EventBus, received only between onStart and onStop, and they change
 * the same clause and sort fields that the queries read.
 */
package com.norsavan.book.accounting.debtor.debtorlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.accounting.debtor.MainActivity;
import com.norsavan.book.accounting.debtor.activity.Add_Topic;
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.BookAdapter;
import com.norsavan.book.accounting.debtor.adapter.BookSelectedEvent;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.adapter.TransactionAdapter;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All query state lives in plain instance fields, so filters and sort order last only as long as
 * this fragment instance.
 */
public class DebtorListFragment2 extends Fragment {
    RecyclerView debtorRecycler;
    DebtorDatabase debtorDao;
    TextView bookTitle;
    TextView sumPrice;
    FrameLayout orderByPriceButton;
    FrameLayout orderByPeopleButton;
    FrameLayout orderByDateButton;
    FrameLayout sumFrame;
    ImageView sumIcon;
    FloatingActionButton addTargetButton;
    FloatingActionButton clearSearchButton;
    /**
     * Rows from the latest onResume query; the shown total is summed from their amount values.
     */
    private List<Transaction> debtors;
    RecyclerView bookRecycler;
    /**
     * SQL fragments passed unchanged to getDebtors; onViewCreated fills both, and onMessageEvent
     * rebuilds whereClause when another book is chosen.
     */
    String whereClause = "";
    String havingClause = "";
    /**
     * Sort state per column: -1 not in use, 1 ascending, 0 descending; the click handlers keep at
     * most one of the three away from -1.
     */
    Integer priceSort = -1;
    Integer namefamilySort = -1;
    Integer dateSort = -1;

    public DebtorListFragment2() {
        // Required empty public constructor
    }

    /**
     * Reset to zero at the start of each onResume before the rows are added up.
     */
    private Long sumTotal = Long.valueOf(0);
    /**
     * Stays null until the book picker is first shown, and onMessageEvent ignores selections while
     * it is null.
     */
    Dialog bookDialog = null;
    Dialog addBookDialog = null;

    @SuppressLint("NewApi")
    private void initViews(View view) {
        debtorRecycler = view.findViewById(R.id.recycle);
        TextView allPrice = view.findViewById(R.id.all_price);
        TextView numCheck = view.findViewById(R.id.num_check);
        TextView firstCheckDay = view.findViewById(R.id.first_check_day);
        orderByPeopleButton = view.findViewById(R.id.oeder_by_people);
        orderByDateButton = view.findViewById(R.id.order_by_date);
        orderByPriceButton = view.findViewById(R.id.order_by_price);
        bookTitle = view.findViewById(R.id.book_title);
        addTargetButton = view.findViewById(R.id.add_target);
        clearSearchButton = view.findViewById(R.id.clear_search);
        sumFrame = view.findViewById(R.id.frm_sum);
        sumIcon = view.findViewById(R.id.img_sum);
        sumPrice = view.findViewById(R.id.sum_price);

        // Opens Add_Topic; on return this fragment resumes, so onResume reloads the list with the
        // new entry.
        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startAddTargetActivity = new Intent(getActivity(), Add_Topic.class);
                startActivity(startAddTargetActivity);
            }
        });

        // Leaves the search through the activity's back handling, then hides the button; onResume
        // shows it again whenever any search field in MainActivity is non-empty.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });

        bookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookSelectDialog();
            }
        });

        // A vertical layout manager must be set before any adapter assigned in the sort handlers
        // or onResume can lay out rows.
        debtorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Toggle: a first click, or a click after another column was sorted, sorts ascending; the
        // next click sorts descending. Example: priceSort -1 gives ASC and becomes 1, the next
        // click gives DESC and becomes 0, and since 0 != 1 the click after that is ASC again.
        orderByPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceSort != 1) {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " sum_price ASC", "")));
                    priceSort = 1;
                } else {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " sum_price DESC", "")));
                    priceSort = 0;
                }
                // The other two flags are cleared so onResume reapplies only this column's order.
                namefamilySort = -1;
                dateSort = -1;
            }
        });

        // Same toggle as the price button, applied to date_last.
        orderByDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateSort != 1) {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " date_last ASC", "")));
                    dateSort = 1;
                } else {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " date_last DESC", "")));
                    dateSort = 0;
                }
                namefamilySort = -1;
                priceSort = -1;
            }
        });

        // Same toggle as the price button, applied to namefamily.
        orderByPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (namefamilySort != 1) {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " namefamily ASC", "")));
                    namefamilySort = 1;
                } else {
                    debtorRecycler.setAdapter(new TransactionAdapter(getActivity(),
                            debtorDao.getDebtors(whereClause, havingClause, " namefamily DESC", "")));
                    namefamilySort = 0;
                }
                dateSort = -1;
                priceSort = -1;
            }
        });
    }

    /**
     * Stores the given value in the fragment arguments under "Key".
     */
    public static DebtorListFragment2 newInstance(String olKey) {
        DebtorListFragment2 mainFragment = new DebtorListFragment2();
        Bundle mainArgs = new Bundle();
        mainArgs.putString("Key", olKey);
        mainFragment.setArguments(mainArgs);
        return mainFragment;
    }

    /**
     * A bookId of 0 creates a book, and any other value renames the book with that id; the title
     * is prefilled only when bookId is positive. On success the picker list is reloaded through
     * bookRecycler, which showBookSelectDialog assigns, and the dialog closes.
     */
    public void showAddBookDialog(Integer bookId, String title) {
        addBookDialog = new Dialog(getActivity());
        addBookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addBookDialog.setCancelable(true);
        addBookDialog.setCanceledOnTouchOutside(true);
        addBookDialog.setContentView(R.layout.popup_add_book);
        LinearLayout rootLayout = addBookDialog.findViewById(R.id.rootLayout);
        EditText titleEt = addBookDialog.findViewById(R.id.title);
        Button insert = addBookDialog.findViewById(R.id.insert_);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, 1.1764705882F, true);

        if (bookId > 0) {
            titleEt.setText(title);
        }

        insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title shows a message and leaves the dialog open.
                if (titleEt.getText().length() > 0) {
                    Book book = new Book();
                    book.title = titleEt.getText().toString();
                    if (bookId == 0) {
                        // Only a result above zero counts as success; otherwise a toast appears
                        // and the dialog stays open for another try.
                        if (debtorDao.insertBook(book) > 0) {
                            bookRecycler.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));
                            addBookDialog.dismiss();
                        } else
                            Toast.makeText(getActivity(), "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                    } else {
                        if (debtorDao.updateBook(String.valueOf(bookId), titleEt.getText().toString()) > 0) {
                            bookRecycler.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));
                            addBookDialog.dismiss();
                        } else
                            Toast.makeText(getActivity(), "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                    }
                } else
                    G.showMessage("عنوان دفتر حساب را وارد کنید.");
            }
        });

        addBookDialog.show();
    }

    /**
     * Each call builds a new dialog and replaces both bookDialog and bookRecycler; a tap on a book
     * row is handled in onMessageEvent, not here.
     */
    public void showBookSelectDialog() {
        bookDialog = new Dialog(getActivity());
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookDialog.setCancelable(true);
        bookDialog.setCanceledOnTouchOutside(true);
        bookDialog.setContentView(R.layout.popup_select_book);
        LinearLayout rootLayout = bookDialog.findViewById(R.id.rootLayout);
        bookRecycler = bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addPeople = bookDialog.findViewById(R.id.add_people);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, 1.1111111111F, true);
        bookRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        bookRecycler.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));

        // Passing 0 puts the add dialog in create mode with an empty title field.
        addPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddBookDialog(0, "");
            }
        });
        bookDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debtor_pay, container, false);
        // The book id defaults to 0 when none was saved; onViewCreated, which runs right after
        // this method returns, rebuilds whereClause with the search filters.
        int getBookId = G.preferences.getInt("debtor_book_id", 0);
        whereClause = " where book_id=" + getBookId;
        initViews(view);
        return view;
    }

    /**
     * Type 0 selects a book and type 1 opens the rename dialog; other types are ignored. The book
     * id arrives as a string, and Integer.parseInt throws if it is not a number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookSelectedEvent event) {
        if (event.getType() == 0) {
            if (bookDialog != null) {
                bookDialog.dismiss();
                // The chosen book is stored both in MainActivity and in preferences, so onResume
                // and onViewCreated read the new id and title.
                bookTitle.setText(event.getTitle());
                ((MainActivity) getActivity()).debtorBookTitle = event.getTitle();
                ((MainActivity) getActivity()).debtorBookId = Integer.parseInt(event.getBookId());
                G.preferences.edit().putInt("debtor_book_id", Integer.parseInt(event.getBookId())).apply();
                G.preferences.edit().putString("debtor_book_title", event.getTitle()).apply();
                // Replaces the whole where clause with only the book condition, so name and date
                // filters added in onViewCreated no longer apply; havingClause keeps its price
                // conditions.
                whereClause = " where book_id=" + G.preferences.getInt("debtor_book_id", 0) + " ";
                // Calling onResume directly reruns the query and redraws the list and total for
                // the new book.
                onResume();
            }
        } else if (event.getType() == 1) {
            showAddBookDialog(Integer.valueOf(event.getBookId()), event.getTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            sumTotal = Long.valueOf(0);
            // With no column chosen, the newest date_last comes first.
            if (dateSort == -1 && namefamilySort == -1 && priceSort == -1)
                debtors = debtorDao.getDebtors(whereClause, havingClause, " date_last DESC", "");
            else {
                // The click handlers leave at most one flag set, so at most one of the next three
                // blocks assigns debtors.
                if (priceSort == 1)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " sum_price ASC", "");
                else if (priceSort == 0)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " sum_price DESC", "");

                if (dateSort == 1)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " date_last ASC", "");
                else if (dateSort == 0)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " date_last DESC", "");

                if (namefamilySort == 1)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " namefamily ASC", "");
                else if (namefamilySort == 0)
                    debtors = debtorDao.getDebtors(whereClause, havingClause, " namefamily DESC", "");
            }


            // The clear button is visible only while at least one search field in MainActivity is
            // non-empty, whether name, number, price range or date range.
            if (((MainActivity) getActivity()).searchNumber.length() > 0 ||
                    ((MainActivity) getActivity()).dateToValue[0].length() > 0 || ((MainActivity) getActivity()).dateFromValue[0].length() > 0 ||
                    ((MainActivity) getActivity()).searchName.length() > 0 || ((MainActivity) getActivity()).searchToPrice.length() > 0 || ((MainActivity) getActivity()).searchFromPrice.length() > 0
            )
                clearSearchButton.setVisibility(View.VISIBLE);
            else clearSearchButton.setVisibility(View.GONE);

            // Adds up the signed amounts; with amounts -500 and 200, sumTotal ends at -300.
            for (int i = 0; i < debtors.size(); i++) {
                sumTotal += debtors.get(i).amount;
            }

            // The sign picks the style: positive is green with the incoming icon, zero is blue
            // with a fixed label and no icon, and negative is red with the outgoing icon. Both
            // non-zero cases show the magnitude, so -300 is shown as a formatted 300.
            if (sumTotal > 0) {
                sumIcon.setVisibility(View.VISIBLE);
                sumIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.in_com_ic));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_green_fill_));
                sumPrice.setText(G.formatNumber("" + Math.abs(sumTotal)));
            } else if (sumTotal >= 0) {
                sumIcon.setVisibility(View.GONE);
                sumPrice.setText("تراز کل  0");
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_blue_fill));
            } else {
                sumIcon.setVisibility(View.VISIBLE);
                sumIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.debtor_out_white));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_red_fill_));
                sumPrice.setText(G.formatNumber("" + Math.abs(sumTotal)));
            }

            // The title is read from preferences, which onMessageEvent updates before it calls
            // this method.
            bookTitle.setText(G.preferences.getString("debtor_book_title", ""));
            debtorRecycler.setAdapter(new TransactionAdapter(getActivity(), debtors));
        } catch (Exception e) {
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so book events are received only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView; the sort handlers and onResume both need it,
        // and both run after this method.
        debtorDao = new DebtorDatabase(getActivity());
        int getBookId = G.preferences.getInt("debtor_book_id", 0);
        whereClause = " where book_id=" + getBookId + " ";
        // The having part always starts by keeping only rows whose sum_price is below zero; the
        // price filters below test abs(sum_price) against that negative sum.
        havingClause = "having sum_price<0 ";
        if (((MainActivity) getActivity()).searchName.length() > 0)
            // quotes are doubled so the name stays inside the SQL string literal
            whereClause += " and namefamily like '%" + ((MainActivity) getActivity()).searchName.replace("'", "''") + "%' ";

        // Both bounds give a between test, only a lower bound gives >=, and only an upper bound
        // gives <=. Example: from 100 and to 500 add " and abs(sum_price) between 100 and 500".
        if (((MainActivity) getActivity()).searchFromPrice.length() > 0)
            if (((MainActivity) getActivity()).searchToPrice.length() > 0)
                havingClause += " and abs(sum_price) between " + ((MainActivity) getActivity()).searchFromPrice + " and " + ((MainActivity) getActivity()).searchToPrice;
            else
                havingClause += " and abs(sum_price) >= " + ((MainActivity) getActivity()).searchFromPrice + " ";
        else if (((MainActivity) getActivity()).searchToPrice.length() > 0)
            havingClause += " and abs(sum_price) <= " + ((MainActivity) getActivity()).searchToPrice + " ";

        // The search dates are Jalali text split on "/" into year, month and day, converted to
        // Gregorian with "-" as the separator, then parsed and formatted again, so the result
        // follows the yyyy-MM-dd pattern with two-digit month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (((MainActivity) getActivity()).dateFromValue[0].length() > 0) {
            if (((MainActivity) getActivity()).dateToValue[0].length() > 0) {
                try {
                    // With both bounds set, date_last must fall between the converted start and
                    // end dates, both included.
                    Date date = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]),
                            Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]),
                            Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                    Date dateT = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]),
                            Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]),
                            Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                    whereClause += " and date_last between '" + format.format(date) + "' and '" + format.format(dateT) + "'";
                } catch (ParseException e) {
                    // On a parse failure the error text is shown and no date condition is added,
                    // so the list is filtered only by book, name and price.
                    G.showMessage(e.toString());
                }
            } else {
                try {
                    // With only a start date, rows on or after it are kept.
                    Date date = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]),
                            Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]),
                            Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                    whereClause += " and date_last >='" + format.format(date) + "' ";
                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
            }
        } else if (((MainActivity) getActivity()).dateToValue[0].length() > 0) {
            try {
                // With only an end date, rows on or before it are kept.
                Date date = format.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]),
                        Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]),
                        Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                whereClause += " and date_last <='" + format.format(date) + "' ";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }
        }
    }
}
