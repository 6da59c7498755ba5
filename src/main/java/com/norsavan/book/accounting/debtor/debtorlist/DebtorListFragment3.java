/*
 * Shows the debtor totals of the account book chosen in shared preferences as a sortable list,
 * with a colored running balance and dialogs to pick, add or rename a book. onCreateView loads the
 * layout and wires the controls, and onViewCreated then builds the SQL where and having fragments
 * from the search fields held by MainActivity. onResume and the three sort buttons pass those
 * fragments, plus an ORDER BY fragment, to DebtorDatabase.getDebtors and show the rows through a
 * fresh TransactionAdapter. Book dialogs report back through EventBus BookSelectedEvent messages,
 * which onMessageEvent receives only between onStart and onStop.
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebtorListFragment3 extends Fragment {

    RecyclerView recycler;
    DebtorDatabase debtorRepository;
    TextView bookTitle;
    FrameLayout orderByPriceButton;
    FrameLayout orderByPeopleButton;
    FrameLayout orderByDateButton;
    FloatingActionButton addTargetButton;
    FloatingActionButton clearSearchButton;
    FrameLayout sumFrame;
    ImageView sumImage;
    TextView sumPrice;
    /**
     * Filter fragments shared by every getDebtors call; onViewCreated rebuilds them, and
     * onMessageEvent resets only the book part of whereClause.
     */
    String whereClause = "";
    String havingClause = "";
    /**
     * Rows from the last onResume query; onResume sums them into the balance, but sort clicks
     * query again without touching this list.
     */
    private List<Transaction> debtors;
    // sort states: -1 = not sorted, 1 = ascending, 0 = descending
    Integer priceSortState = -1;
    Integer nameSortState = -1;
    Integer dateSortState = -1;
    private Long totalSum = 0L;
    /**
     * Kept so the book event handler can dismiss the picker and so showAddBookDialog can refresh
     * its list after a save.
     */
    Dialog bookDialog=null;
    Dialog addBookDialog=null;
    RecyclerView bookRecycler;

    @SuppressLint("NewApi")
    private void initViews(final View view) {

        recycler = view.findViewById(R.id.recycle);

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
        sumImage = view.findViewById(R.id.img_sum);
        sumPrice = view.findViewById(R.id.sum_price);



        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Add_Topic.class);
                startActivity(intent);
            }
        });

        // Leaves the search through the activity's back handling and hides this button at once,
        // without waiting for the next onResume.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });

        bookTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBookDialog();
            }
        });


        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Each sort button toggles between ascending and descending: from -1 or 0 the next click
        // gives ASC and state 1, from 1 it gives DESC and state 0. Price clicks 1, 2, 3 give ASC,
        // DESC, ASC. The other two states go back to -1, so at most one sort is active, which is
        // what onResume relies on to reapply it.
        orderByPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (priceSortState != 1) {

                    // A new adapter is built on a fresh query rather than sorting the current rows
                    // in memory, so the same where and having filters apply.
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " sum_price ASC", "")));

                    priceSortState = 1;
                } else {
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " sum_price DESC", "")));

                    priceSortState = 0;
                }

                nameSortState = -1;
                dateSortState = -1;
            }
        });

        orderByDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dateSortState != 1) {
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " date_last ASC", "")));  //ascending

                    dateSortState = 1;
                } else {
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " date_last DESC", ""))); //descending

                    dateSortState = 0;
                }
                nameSortState = -1;
                priceSortState = -1;

            }
        });

        orderByPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nameSortState != 1) {
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " namefamily ASC", "")));
                    nameSortState = 1;
                } else {
                    recycler.setAdapter(new TransactionAdapter(getActivity(), debtorRepository.getDebtors(whereClause, havingClause, " namefamily DESC", "")));
                    nameSortState = 0;
                }

                dateSortState = -1;
                priceSortState = -1;
            }
        });


    }

    /**
     * Turns user text into a plain SQL number: " 1e3 " becomes "1000". Text that is not a number
     * becomes the SQL keyword NULL, and by SQL rules a comparison with NULL is never true, so that
     * filter matches no rows.
     */
    private static String numericLiteral(String value) {
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException ex) {
            return "NULL";
        }
    }

    /**
     * Stores the key under the "Key" argument so the framework can rebuild the fragment with the
     * same arguments.
     */
    public static DebtorListFragment3 newInstance(String key) {

        DebtorListFragment3 f = new DebtorListFragment3();

        Bundle args = new Bundle();
        args.putString("Key", key);
        f.setArguments(args);

        return f;
    }

    /**
     * Opens the add or rename dialog: bookId 0 inserts a new book, and a positive bookId shows the
     * current title and updates that row. It refreshes bookRecycler, so the book picker from
     * showSelectBookDialog must already be open.
     */
    public void showAddBookDialog(final Integer bookId,String bookTitle)
    {
        addBookDialog=new Dialog(getActivity());
        addBookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addBookDialog.setCancelable(true);
        addBookDialog.setCanceledOnTouchOutside(true);
        addBookDialog.setContentView(R.layout.popup_add_book);

        LinearLayout rootLayout = addBookDialog.findViewById(R.id.rootLayout);
        final EditText title=addBookDialog.findViewById(R.id.title);
        Button insertBook=addBookDialog.findViewById(R.id.insert_);


        final Animation zoom = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoom.setDuration(200);
        rootLayout.startAnimation(zoom);

        G.scaleWidth(rootLayout,1.1764706f,true);


        // A positive id is treated as an existing book, so its title is shown for editing.
        if(bookId>0)
        {
            title.setText(bookTitle);
        }


        insertBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // An empty title is refused with a message, and the dialog stays open.
                if(title.getText().length()>0)
                {
                    Book book=new Book();
                    book.title=title.getText().toString();
                    if (bookId==0)//insert new book
                    {
                        // A positive return counts as success; the picker list is then reloaded
                        // from the database, and only then is the dialog closed.
                        if(debtorRepository.insertBook(book)>0)
                        {
                            bookRecycler.setAdapter(new BookAdapter(getActivity(),debtorRepository.getBooks()));
                            addBookDialog.dismiss();
                        }
                        else
                            Toast.makeText(getActivity(),"خطائی رخ داد",Toast.LENGTH_SHORT).show();
                    }
                    else //edit book
                    {
                        // The update uses the id as text; a result above zero means at least one
                        // row changed.
                        if(debtorRepository.updateBook(String.valueOf(bookId),title.getText().toString())>0)
                        {
                            bookRecycler.setAdapter(new BookAdapter(getActivity(),debtorRepository.getBooks()));
                            addBookDialog.dismiss();
                        }
                        else
                            Toast.makeText(getActivity(),"خطائی رخ داد",Toast.LENGTH_SHORT).show();

                    }


                }
                else
                {
                    G.showMessage("عنوان دفتر حساب را وارد کنید.");
                }




            }
        });
        addBookDialog.show();

    }

    /**
     * Opens the book picker, filled from getBooks. Choosing or editing a book in BookAdapter
     * arrives later as a BookSelectedEvent, not through a listener set here.
     */
    public void showSelectBookDialog() {
        bookDialog=new Dialog(getActivity());
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookDialog.setCancelable(true);
        bookDialog.setCanceledOnTouchOutside(true);
        bookDialog.setContentView(R.layout.popup_select_book);

        LinearLayout rootLayout = bookDialog.findViewById(R.id.rootLayout);
        bookRecycler= bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addBook= bookDialog.findViewById(R.id.add_people);


        final Animation zoom = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoom.setDuration(200);
        rootLayout.startAnimation(zoom);

        G.scaleWidth(rootLayout,1.1111112f,true);

        bookRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        bookRecycler.setAdapter(new BookAdapter(getActivity(),debtorRepository.getBooks()));

        addBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Id 0 and an empty title put showAddBookDialog into insert mode.
                showAddBookDialog(0,"");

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home5, container, false);

        // A first where fragment limited to the saved book, with 0 when none is saved;
        // onViewCreated, which runs next, replaces it and adds the search filters.
        whereClause=" where book_id="+G.preferences.getInt("debtor_book_id",0);

        initViews(v);

        return v;
    }

    /**
     * Runs on the main thread because it touches views. Type 0 selects a book and type 1 asks to
     * rename one; other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookSelectedEvent event)
    {
        if(event.getType()==0)
        {
            // A selection is only taken while the picker exists, so an event arriving before any
            // picker was opened is ignored.
            if(bookDialog!=null)
            {
                bookDialog.dismiss();
                bookTitle.setText(event.getTitle());
                ((MainActivity)getActivity()).debtorBookTitle=event.getTitle();
                ((MainActivity)getActivity()).debtorBookId=Integer.parseInt(event.getBookId());
                // Saving the id and title makes later onCreateView, onViewCreated and onResume
                // calls use this book.
                G.preferences.edit().putInt("debtor_book_id",Integer.parseInt(event.getBookId())).apply();
                G.preferences.edit().putString("debtor_book_title",event.getTitle()).apply();
                // Only the book condition is rebuilt here, so any name, price or date search added
                // in onViewCreated is dropped until the view is created again.
                whereClause=" where book_id="+G.preferences.getInt("debtor_book_id",0)+" ";
                // Called directly to rerun the query and redraw the balance for the new book.
                onResume();
            }
        }
        else if(event.getType()==1)
        {
            // The event's book id arrives as text and is parsed before being passed as the id.
            showAddBookDialog(Integer.valueOf(event.getBookId()),event.getTitle());
        }

    }

    /**
     * Reloads the rows and redraws the balance each time the fragment resumes. With no active sort
     * the newest date_last comes first; otherwise the one state that is not -1 picks the ORDER BY
     * fragment. If several were set, the later checks win, with name over date over price.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            totalSum = 0L;
            if (dateSortState == -1 && nameSortState == -1 && priceSortState == -1) {
                debtors = debtorRepository.getDebtors(whereClause, havingClause, " date_last DESC", "");
            } else {
                if (priceSortState == 1) {

                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " sum_price ASC", "");
                } else if (priceSortState == 0) {
                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " sum_price DESC", "");
                }

                if (dateSortState == 1) {
                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " date_last ASC", "");
                } else  if (dateSortState == 0) {
                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " date_last DESC", ""); //descending
                }

                if (nameSortState == 1) {

                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " namefamily ASC", "");
                } else  if (nameSortState == 0) {
                    debtors = debtorRepository.getDebtors(whereClause, havingClause, " namefamily DESC", "");
                }
            }

            // The clear-search button shows whenever any of the six search fields in MainActivity
            // holds text.
            if(((MainActivity)getActivity()).searchNumber.length()>0 ||
                    ((MainActivity)getActivity()).dateToValue[0].length()>0 ||
                    ((MainActivity)getActivity()).dateFromValue[0].length()>0 ||
                    ((MainActivity)getActivity()).searchName.length()>0 ||
                    ((MainActivity)getActivity()).searchToPrice.length()>0 ||
                    ((MainActivity)getActivity()).searchFromPrice.length()>0)
            {
                clearSearchButton.setVisibility(View.VISIBLE);
            }else
            {
                clearSearchButton.setVisibility(View.GONE);
            }
            // Adds the rows' amounts into a long total; the sign chooses the color below.
            for (int i = 0; i < debtors.size(); i++) {
                totalSum = totalSum + debtors.get(i).amount;
            }

            // Three cases: a positive total shows the green frame and incoming icon, zero hides
            // the icon and shows a fixed label with 0 on blue, and a negative total shows the red
            // frame and outgoing icon. Both nonzero cases display the absolute value, so -1500 and
            // 1500 show the same digits and differ only in color.
            if (totalSum > 0) {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.in_com_ic));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_green_fill_));
                sumPrice.setText( G.formatNumber(""+Math.abs(totalSum)));
            } else if(totalSum>=0){ //0


                sumImage.setVisibility(View.GONE);
                sumPrice.setText("تراز کل  "+ 0);
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_blue_fill));
            }
            else//negative
            {
                sumImage.setVisibility(View.VISIBLE);
                sumImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.debtor_out_white));
                sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_red_fill_));
                sumPrice.setText(G.formatNumber(""+Math.abs(totalSum)));
            }

            bookTitle.setText(G.preferences.getString("debtor_book_title",""));

            recycler.setAdapter(new TransactionAdapter(getActivity(), debtors));
        }
        catch (Exception ex)
        {
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs after onCreateView and before onStart and onResume, so the database and filters are
     * ready for the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        debtorRepository = new DebtorDatabase(getActivity());

        whereClause=" where book_id="+G.preferences.getInt("debtor_book_id",0)+" ";
        // By default rows whose sum_price is exactly 0 are hidden, and price filters are added
        // with "and".
        havingClause="having sum_price<>0 ";

        // Name filter is a substring match on namefamily.
        if(((MainActivity)getActivity()).searchName.length()>0)
        {
            // single quotes are doubled so the name stays inside the SQL string literal
            whereClause+=" and namefamily like '%"+((MainActivity)getActivity()).searchName.replace("'", "''")+"%' ";
        }

        // Price bounds compare abs(sum_price), so a debt of -500 and a credit of 500 both match a
        // range such as 100 to 1000. With both bounds BETWEEN is used, and it includes its ends.
        if(((MainActivity)getActivity()).searchFromPrice.length()>0)
        {
            if(((MainActivity)getActivity()).searchToPrice.length()>0)
                havingClause+=" and abs(sum_price) between "+numericLiteral(((MainActivity)getActivity()).searchFromPrice)+" and "+numericLiteral(((MainActivity)getActivity()).searchToPrice);
            else havingClause+=" and abs(sum_price) >= "+numericLiteral(((MainActivity)getActivity()).searchFromPrice)+" ";

        }else if(((MainActivity)getActivity()).searchToPrice.length()>0)
        {
            havingClause+=" and abs(sum_price) <= "+numericLiteral(((MainActivity)getActivity()).searchToPrice)+" ";
        }

        // Search dates are "year/month/day" strings from the activity, split on "/" and converted
        // to Gregorian text. Parsing that text and formatting it again always yields yyyy-MM-dd,
        // the form compared against date_last.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        if(((MainActivity)getActivity()).dateFromValue[0].length()>0 && ((MainActivity)getActivity()).dateToValue[0].length()>0)
        {
            try {
                Date dateFromG=simpleDateFormat.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                Date dateToG=simpleDateFormat.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                // With both bounds a BETWEEN on date_last is added, and both ends are included.
                whereClause+=" and date_last between '"+simpleDateFormat.format(dateFromG)+"' and '"+simpleDateFormat.format(dateToG)+"'";
            }catch (ParseException ex)
            {
                // A date that cannot be parsed shows the parse error, and no date condition is
                // added.
                G.showMessage(ex.toString());
            }
        }
        else if(((MainActivity)getActivity()).dateFromValue[0].length()>0)
        {
            try {
                Date dateFromG=simpleDateFormat.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateFromValue[0].split("/")[2]), "-"));
                // With only a start date, rows on or after it remain.
                whereClause+=" and date_last >='"+simpleDateFormat.format(dateFromG)+"' ";
            }catch (ParseException ex)
            {
                G.showMessage(ex.toString());
            }

        }
        else if(((MainActivity)getActivity()).dateToValue[0].length()>0)
        {
            try {
                Date dateToG=simpleDateFormat.parse(DateConverter.jalaliToGregorian(Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[0]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[1]), Integer.parseInt(((MainActivity) getActivity()).dateToValue[0].split("/")[2]), "-"));
                // With only an end date, rows on or before it remain.
                whereClause+=" and date_last <='"+simpleDateFormat.format(dateToG)+"' ";
            }catch (ParseException ex)
            {
                G.showMessage(ex.toString());
            }

        }


    }
}
