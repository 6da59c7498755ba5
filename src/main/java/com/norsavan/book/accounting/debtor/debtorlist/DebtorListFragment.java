/*
 * Shows the debtors of the currently selected account book as a list, with a running total, three
 * sortable columns, and dialogs to pick, add or rename a book. On view creation it builds SQL
 * where and having fragments from the stored book id and the search fields held by MainActivity.
 * onResume then runs the query with the active sort order and sums the amounts into a colored
 * total badge. The sort buttons reuse the same fragments, and book selection arrives as an
 * EventBus event. The event can only arrive between onStart and onStop.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.R;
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

public class DebtorListFragment extends Fragment {
    RecyclerView list, bookList;
    DebtorDatabase debtorDao;
    FloatingActionButton addButton, clearSearchButton;
    /**
     * SQL fragments passed to every getDebtors call; whereClause limits rows by book, name and
     * date, while havingClause filters on the aggregated sum_price.
     */
    String whereClause = "", havingClause = "";
    TextView bookTitle, sumPrice;
    FrameLayout orderByPriceButton, orderByPeopleButton, orderByDateButton, sumFrame;
    /**
     * Sort state per column: -1 means inactive, 1 ascending, 0 descending. Each click handler
     * resets the other two to -1, so at most one is active.
     */
    Integer priceOrder = -1, nameOrder = -1, dateOrder = -1;
    ImageView sumImage;
    private List<Transaction> debtors;
    /**
     * Net of all listed amounts, rebuilt from zero on every onResume.
     */
    private Long totalSum= Long.parseLong("0");
    /**
     * bookDialog is checked for null before a selection event is handled, so a selection only
     * takes effect once the select dialog has been opened.
     */
    Dialog bookDialog=null,addBookDialog=null;

    @SuppressLint("NewApi")
    private void bindViews(final View view) {
        list = view.findViewById(R.id.recycle);
        TextView sumIn = view.findViewById(R.id.all_price);
        TextView numCheck = view.findViewById(R.id.num_check);
        TextView afterCheckDay = view.findViewById(R.id.first_check_day);
        orderByPeopleButton = view.findViewById(R.id.oeder_by_people);
        orderByDateButton = view.findViewById(R.id.order_by_date);
        orderByPriceButton = view.findViewById(R.id.order_by_price);
        bookTitle = view.findViewById(R.id.book_title);
        addButton =  view.findViewById(R.id.add_target);
        clearSearchButton=view.findViewById(R.id.clear_search);
        sumFrame=view.findViewById(R.id.frm_sum);
        sumImage=view.findViewById(R.id.img_sum);
        sumPrice=view.findViewById(R.id.sum_price);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Add_Topic.class);
                startActivity(intent);
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });
        bookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBookDialog();
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        orderByPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggle trace: from -1 the first click sorts ascending and sets 1. The next click
                // fails the first test, passes the second (1 != 0), sorts descending and sets 0. A
                // third click goes back to ascending.
                if (priceOrder != 1) {
                    // A fresh adapter is built from a new query, so the current filters are kept
                    // while only the order changes.
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause, " sum_price ASC","")));
                    priceOrder = 1;
                } else if (priceOrder != 0) {
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause," sum_price DESC","")));
                    priceOrder = 0;
                }
                nameOrder = -1;
                dateOrder = -1;
            }
        });
        orderByDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ascending/descending toggle as the price button, applied to the last
                // transaction date.
                if (dateOrder != 1) {
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause,  " date_last ASC","")));
                    dateOrder = 1;
                } else if (dateOrder != 0) {
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause, " date_last DESC","")));
                    dateOrder = 0;
                }
                nameOrder = -1;
                priceOrder = -1;
            }
        });
        orderByPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle, applied to the name column.
                if (nameOrder != 1) {
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause, " namefamily ASC","")));
                    nameOrder = 1;
                } else if (nameOrder != 0) {
                    list.setAdapter(new TransactionAdapter(getActivity(), debtorDao.getDebtors(whereClause,havingClause, " namefamily DESC","")));
                    nameOrder = 0;
                }
                dateOrder = -1;
                priceOrder = -1;
            }
        });
    }

    public static DebtorListFragment newInstance(String text) {
        // The text is stored under the "Key" argument so it survives fragment recreation by the
        // framework.
        DebtorListFragment f = new DebtorListFragment();// Create a new Fragment to be placed in the activity layout
        Bundle b = new Bundle();// Supply the construction arguments for the fragment
        b.putString("Key", text);
        f.setArguments(b);
        return f;// Return the fragment
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_archive5, container, false);
        // The book id comes from preferences and is 0 when none has been saved. onViewCreated
        // rebuilds this clause with the search filters added.
        int bookId = G.preferences.getInt("debtor_book_id", 0);
        whereClause=" where book_id="+bookId;
        bindViews(rootView);
        return rootView;
    }

    /**
     * An id of 0 opens the dialog for a new book; a positive id prefills the title and saves by
     * update. On success it refreshes bookList, which is assigned only in showSelectBookDialog, so
     * that dialog must have been opened first.
     */
    public void showAddBookDialog(final Integer id,String text) {
        addBookDialog = new Dialog(getActivity());
        addBookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addBookDialog.setCancelable(true);
        addBookDialog.setCanceledOnTouchOutside(true);
        addBookDialog.setContentView(R.layout.popup_add_book);
        final LinearLayout popupRoot = addBookDialog.findViewById(R.id.rootLayout);
        final EditText  title=addBookDialog.findViewById(R.id.title);
        final Button saveBook=addBookDialog.findViewById(R.id.insert_);
        final Animation animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        animAlpha.setDuration(200);
        popupRoot.startAnimation(animAlpha);
        // The scale factor passed to G.scaleWidth sets the popup's width; the select dialog uses a
        // different factor.
        G.scaleWidth(popupRoot,1.1764706F,true);
        if (id>0){
            title.setText(text);
        }

        saveBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty title does not reach the database and shows a message instead.
                if (title.getText().length()>0){
                Book book=new Book();
                book.title=title.getText().toString();
                if (id==0){
                long insert = debtorDao.insertBook(book);
                // insertBook's return value is tested for being positive to detect success. On
                // success the book list is reloaded and the dialog closes; otherwise a toast is
                // shown and the dialog stays open.
                if (insert>0){
                    bookList.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));
                    addBookDialog.dismiss();
                }else {
                    Toast.makeText(getActivity(),"\u062e\u0637\u0627\u0626\u06cc \u0631\u062e \u062f\u0627\u062f",Toast.LENGTH_SHORT).show();
                }
                }else {
                    // The id is passed as a string, and a positive row count means the rename took
                    // effect.
                    long update = debtorDao.updateBook(String.valueOf(id),title.getText().toString());
                    if (update>0){
                        bookList.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));
                        addBookDialog.dismiss();
                    }
                    else {
                        Toast.makeText(getActivity(),"\u062e\u0637\u0627\u0626\u06cc \u0631\u062e \u062f\u0627\u062f",Toast.LENGTH_SHORT).show();
                    }
                }
                }
                else {
                    G.showMessage("\u0639\u0646\u0648\u0627\u0646 \u062f\u0641\u062a\u0631 \u062d\u0633\u0627\u0628 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
                }
            }
        });
        addBookDialog.show();

    }

    public void showSelectBookDialog() {
        bookDialog = new Dialog(getActivity());
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookDialog.setCancelable(true);
        bookDialog.setCanceledOnTouchOutside(true);
        bookDialog.setContentView(R.layout.popup_select_book);
        final LinearLayout popupRoot = bookDialog.findViewById(R.id.rootLayout);
        // Kept in a field so the add/edit dialog can reload this same list after saving.
        bookList = bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addPeople = bookDialog.findViewById(R.id.add_people);
        final Animation animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        animAlpha.setDuration(200);
        popupRoot.startAnimation(animAlpha);
        G.scaleWidth(popupRoot,1.1111112F,true);
        bookList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        bookList.setAdapter(new BookAdapter(getActivity(), debtorDao.getBooks()));
        addPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing 0 puts the add dialog in insert mode with an empty title.
                showAddBookDialog(Integer.parseInt("0"), "");
            }
        });
        bookDialog.show();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debtorDao = new DebtorDatabase(getActivity());//Creating database access objects
        int bookId = G.preferences.getInt("debtor_book_id", 0);
        // The filters are built here, after onCreateView, and are appended to this base clause.
        // The trailing space keeps the next " and ..." fragment separated.
        whereClause=" where book_id="+bookId+" ";
        havingClause="having sum_price=0 ";
        // For example, the name O'Neil becomes like '%O''Neil%', which keeps the quote inside the
        // literal.
        if (((MainActivity) getActivity()).searchName.length() > 0) {
            // quotes are doubled so the name stays inside the SQL string literal
            whereClause += " and namefamily like '%" + ((MainActivity) getActivity()).searchName.replace("'", "''") + "%' ";
        }
        // Both bounds present give a between range, only the lower gives >=, and only the upper
        // gives <=. Bounds are compared with the absolute value of sum_price, so debts and credits
        // of the same size match alike.
        if (((MainActivity) getActivity()).searchFromPrice.length() > 0) {
            if (((MainActivity) getActivity()).searchToPrice.length() > 0) {
                havingClause += " and abs(sum_price) between " + numericLiteral(((MainActivity) getActivity()).searchFromPrice) + " and " + numericLiteral(((MainActivity) getActivity()).searchToPrice);
            } else {
                havingClause += " and abs(sum_price) >= " + numericLiteral(((MainActivity) getActivity()).searchFromPrice) + " ";
            }

        } else if (((MainActivity) getActivity()).searchToPrice.length() > 0) {
            havingClause += " and abs(sum_price) <= " + numericLiteral(((MainActivity) getActivity()).searchToPrice) + " ";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Each date is stored as year/month/day text separated by "/", e.g. 1400/1/5, which is
        // split into 1400, 1 and 5. The parts are converted to a "-"-separated Gregorian string,
        // parsed with yyyy-MM-dd and formatted back. This yields the text form used for date_last
        // comparisons.
        if ((((MainActivity) getActivity()).dateFromValue[0]).length() > 0) {
            if ((((MainActivity) getActivity()).dateToValue[0]).length() > 0) {
                try {
                    Date datefrom = formatter.parse(DateConverter.jalaliToGregorian(Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[0]), Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[1]), Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[2]), "-"));
                    Date dateto = formatter.parse(DateConverter.jalaliToGregorian(Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[0]), Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[1]), Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[2]), "-"));
                    whereClause += " and date_last between '" + formatter.format(datefrom) + "' and '" + formatter.format(dateto) + "'";
                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }

            } else {
                try {
                    Date datefrom = formatter.parse(DateConverter.jalaliToGregorian(Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[0]), Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[1]), Integer.parseInt((((MainActivity) getActivity()).dateFromValue[0]).split("/")[2]), "-"));
                    whereClause += " and date_last >='" + formatter.format(datefrom) + "' ";
                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
            }
        } else if ((((MainActivity) getActivity()).dateToValue[0]).length() > 0) {
            try {
                Date dateto = formatter.parse(DateConverter.jalaliToGregorian(Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[0]), Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[1]), Integer.parseInt((((MainActivity) getActivity()).dateToValue[0]).split("/")[2]), "-"));
                whereClause += " and date_last <='" + formatter.format(dateto) + "' ";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }
        }

    }
    // the price text is kept inside an SQL string literal and converted to a number by SQLite
    private static String numericLiteral(String value) {
        // For example, 1500 becomes cast('1500' as numeric), and any quote in the text is doubled.
        return "cast('" + value.replace("'", "''") + "' as numeric)";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookSelectedEvent event) {
        // Type 0 selects a book and type 1 opens the edit dialog for it. A selection is ignored
        // when the select dialog was never created.
        if (event.getType() == 0) {
            if (bookDialog != null) {
                bookDialog.dismiss();
                bookTitle.setText(event.getTitle());
                ((MainActivity) getActivity()).debtorBookTitle = event.getTitle();
                ((MainActivity) getActivity()).debtorBookId = Integer.parseInt(event.getId());
                // The id and title are saved separately so a later onCreateView and onResume read
                // the new book.
                G.preferences.edit().putInt("debtor_book_id", Integer.parseInt(event.getId())).apply();
                G.preferences.edit().putString("debtor_book_title", event.getTitle()).apply();
                // Rebuilding the clause keeps only the book filter, so name and date filters from
                // onViewCreated no longer apply; havingClause is left unchanged.
                whereClause = " where book_id=" + G.preferences.getInt("debtor_book_id", 0) + " ";
                // onResume is called directly to requery and redraw the list for the new book
                // without a lifecycle change.
                onResume();
            }
        } else if (event.getType() == 1) {
            showAddBookDialog(Integer.valueOf(event.getId()), event.getTitle());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            totalSum= Long.parseLong("0");
                // With no column chosen, the list defaults to newest date first. Otherwise the
                // three checks run in turn, and because the handlers keep only one column active,
                // exactly one query replaces debtors.
                if (this.dateOrder == -1 && this.nameOrder == -1 && priceOrder == -1) {
                    debtors = debtorDao.getDebtors(whereClause,havingClause," date_last DESC","");//Getting the list of debtors from the database.
                } else {
                    if (priceOrder == 1) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause," sum_price ASC","");
                    } else if (priceOrder == 0) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause," sum_price DESC","");
                    }
                    if (dateOrder == 1) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause,  " date_last ASC","");
                    } else if (dateOrder == 0) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause, " date_last DESC","");
                    }
                    if (nameOrder == 1) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause, " namefamily ASC","");
                    } else if (nameOrder == 0) {
                        debtors = debtorDao.getDebtors(whereClause,havingClause, " namefamily DESC","");
                    }
                }
                // The clear button appears when any search field on the activity holds text,
                // including searchNumber.
                if (((MainActivity) getActivity()).searchNumber.length() > 0
                        || ((MainActivity) getActivity()).dateToValue[0].length() > 0
                        || ((MainActivity) getActivity()).dateFromValue[0].length() > 0
                        || ((MainActivity) getActivity()).searchName.length() > 0
                        || ((MainActivity) getActivity()).searchToPrice.length() > 0
                        || ((MainActivity) getActivity()).searchFromPrice.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }

                // Sums every row's amount. For example, amounts 500 and -200 give 300, which is
                // shown green with the incoming icon. Amounts of -700 give a red badge showing
                // 700.
                for (int i=0;i<debtors.size();i++){
                    totalSum = totalSum + debtors.get(i).amount;
                }
            if (totalSum>0) {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.in_com_ic));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_green_fill_));
                sumPrice.setText(G.formatNumber(totalSum + ""));

            } else if (totalSum>=0) {
                sumImage.setVisibility(View.GONE);
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_blue_fill));
                sumPrice.setText("\u062a\u0631\u0627\u0632 \u06a9\u0644  "+"0");
            }else {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.debtor_out_white));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_red_fill_));
                // The sign is dropped for display; the red background and icon carry the direction
                // instead.
                sumPrice.setText(G.formatNumber(Math.abs(totalSum) + ""));

            }



                // The title is read back from preferences, so it reflects a selection made through
                // onMessageEvent.
                bookTitle.setText(G.preferences.getString("debtor_book_title", ""));
                list.setAdapter(new TransactionAdapter(getActivity(), debtors));//Setting up our adapter
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started state, so book events are delivered on the main
        // thread only while the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with onStart, so a restart does not register the fragment
        // twice.
        EventBus.getDefault().unregister(this);
    }

}
