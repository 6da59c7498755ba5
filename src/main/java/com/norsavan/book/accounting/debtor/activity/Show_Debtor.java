/*
 * Shows one person's debt ledger: their name, mobile and photo, a list of their transactions, and
 * a colour-coded running balance, with dialogs for the details of one entry, for searching and for
 * picking a Jalali date. onCreate loads the person, wires the buttons and builds the first query
 * prefix. onResume then rebuilds that prefix from the filter fields, reloads the transactions in
 * the current sort order, totals them and sets the adapter. The search dialog, the back handling
 * and the delete action each change filters or data and then call onResume directly, so onResume
 * is the one place where the list and the balance are recomputed.
 */
package com.norsavan.book.accounting.debtor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.cheque.activity.ImageViewFullScreen;
import com.norsavan.book.accounting.debtor.adapter.DebtorAdapter;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Show_Debtor extends AppCompatActivity {

    /**
     * Holds the activity itself, assigned in onCreate; the three dialogs are built on it, so none
     * of them may be shown before onCreate has run.
     */
    Context context;
    RecyclerView recyclerView;
    FrameLayout sumFrame, giveFrame, payFrame, orderByPriceFrame, orderByDateFrame, orderByTitleFrame,
            orderByTypeFrame;
    FloatingActionButton clearSearchButton;
    TextView sumPriceText, titleText, subTitleText;
    ImageView sumImage, smsImage, callImage, backImage, searchImage;
    CircleImageView avatarImage;
    /**
     * Replaced on every onResume; the balance in totalSum is derived only from the list loaded
     * there.
     */
    private List<Transaction> transactions;
    PersonItem person;
    DebtorDatabase debtorDb;

    /**
     * Signed balance: each row adds amount times multiplier, so a positive total and a negative
     * total are shown with opposite wording and colours.
     */
    private Long totalSum = 0L;
    /**
     * Parsed from the "id" string extra in onCreate; a missing or non-numeric extra throws before
     * any view is wired.
     */
    Integer personId = 0;

    // Sort state: -1 = not sorted by this column, 1 = ascending, 0 = descending
    Integer priceSort = -1;
    Integer titleSort = -1;
    Integer dateSort = -1;
    Integer typeSort = -1;

    /**
     * SQL condition text that every list query receives: the person id, then the book id, then
     * whatever filters are active. It is rebuilt from scratch in onResume, so it reflects the
     * filters as of the last reload.
     */
    String baseQuery = "";

    /**
     * One-element arrays, so that showDateTimePicker can write the picked date into element 0 and
     * this activity sees it. An empty string means no bound, and a set value is an unpadded Jalali
     * date such as 1402/3/5.
     */
    public String[] dateFrom = {""};
    public String[] dateTo = {""};
    /**
     * Empty means not set. Any non-empty filter counts as active, for the clear button, for the
     * search dialog's cancel button and for back handling.
     */
    public String titleFilter = "";
    public String checkFilter = "";
    public String fromPrice = "";
    public String toPrice = "";
    /**
     * Each field holds the latest dialog of its kind, so listeners created inside the show methods
     * can dismiss it.
     */
    Dialog detailDialog = null;
    Dialog searchDialog = null;
    Dialog dateDialog = null;

    /**
     * Builds and shows a popup for the transaction with the given row id, with buttons to view its
     * image full screen, edit it or delete it.
     */
    public void showDetailDialog(String rowId) {
        detailDialog = new Dialog(context);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        detailDialog.setCancelable(true);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.setContentView(R.layout.popup_show_debtor);

        LinearLayout rootLayout = detailDialog.findViewById(R.id.rootLayout);
        TextView showTitle = detailDialog.findViewById(R.id.title_dialog);
        TextView dateRegister = detailDialog.findViewById(R.id.date_pay);
        TextView timeRegister = detailDialog.findViewById(R.id.time_pay);
        TextView priceTrans = detailDialog.findViewById(R.id.price);
        TextView typeTrans = detailDialog.findViewById(R.id.type_);
        ImageView typeTransImage = detailDialog.findViewById(R.id.type_trans_img);
        TextView typeTransText = detailDialog.findViewById(R.id.type_trans_txt);
        FrameLayout typeTranslayout = detailDialog.findViewById(R.id.type_trans_frm);
        ImageView imgClose = detailDialog.findViewById(R.id.img_back);
        Button editTrans = detailDialog.findViewById(R.id.edit);
        Button deleteTrans = detailDialog.findViewById(R.id.delete);
        RoundedImageView zoomImage = detailDialog.findViewById(R.id.img_img);

        // Zoom-in animation shortened to 200 ms, the same setup the date and search dialogs use.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, 1.0f / 0.85f, true);

        // The sign of multiplier picks the green incoming style or the red outgoing style. A
        // multiplier of zero matches neither branch and leaves the layout's defaults.
        Transaction tr = debtorDb.getTransaction(rowId);
        showTitle.setText(tr.name);
        if (tr.multiplier > 0) {
            typeTransImage.setImageDrawable(getResources().getDrawable(R.drawable.in_com_ic));
            typeTranslayout.setBackground(getResources().getDrawable(R.drawable.border_button_green_fill_));
            typeTransText.setText("دریافت نمودم");
        } else if (tr.multiplier < 0) {
            typeTransImage.setImageDrawable(getResources().getDrawable(R.drawable.debtor_out_white));
            typeTranslayout.setBackground(getResources().getDrawable(R.drawable.border_button_red_fill_));
            typeTransText.setText("پرداخت نمودم");
        }
        // Shown as a magnitude; the direction is carried only by the colour and label chosen
        // above.
        priceTrans.setText(G.formatNumber("" + Math.abs(tr.amount)));

        // The stored date is split on "-" as year, month and day and converted to a Jalali string
        // joined with "/". A stored date without three numeric parts throws here.
        dateRegister.setText(DateConverter.toJalaliString(Integer.parseInt(tr.date.split("-")[0]),
                Integer.parseInt(tr.date.split("-")[1]),
                Integer.parseInt(tr.date.split("-")[2]), "/"));

        // The transaction note is what goes into the time field.
        timeRegister.setText(tr.note);


        // Payment kinds 0 to 4 each get a fixed label; any other value leaves the layout's text
        // unchanged.
        switch (tr.paidFlag) {
            case 0:
                typeTrans.setText("سایر");
                break;
            case 1:
                typeTrans.setText("نقدی");
                break;
            case 2:
                typeTrans.setText("کارت به کارت");
                break;
            case 3:
                typeTrans.setText("انتقال حسابی");
                break;
            case 4:
                typeTrans.setText("چک");
                break;
        }

        // The image name is resolved relative to the app's databases directory. An empty name
        // hides the preview, so it cannot be tapped.
        if (tr.address.length() > 0) {
            zoomImage.setTag(tr.address);
            Bitmap myBitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + tr.address);
            zoomImage.setImageBitmap(myBitmap);
            zoomImage.setVisibility(View.VISIBLE);
        } else {
            zoomImage.setVisibility(View.GONE);
        }
        // The full-screen viewer receives only the file name under "FileName", not the full path.
        zoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ImageViewFullScreen.class);
                intent.putExtra("FileName", tr.address);
                startActivity(intent);
            }
        });
        // Opens the editor with debtorId under both "id" and "rowid" and with the multiplier as
        // "type_trans", then closes this popup. The list is refreshed by onResume when the
        // activity comes back into view.
        editTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Show_Debtor.this, Trans.class);
                intent.putExtra("id", tr.debtorId + "");
                intent.putExtra("type_trans", tr.multiplier + "");
                intent.putExtra("rowid", tr.debtorId + "");
                startActivity(intent);
                detailDialog.dismiss();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        // Asks for confirmation first. On a successful delete, onResume reloads the list and the
        // balance; on failure a toast is shown. Both outcomes close the confirmation and the
        // detail popup.
        deleteTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dh = new DialogHelper(Show_Debtor.this);
                dh.showDeleteDialog("آیا مایل به حذف هستید؟",
                        8, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (debtorDb.deleteTransaction(tr.debtorId + "")) {
                                    onResume();
                                } else {
                                    Toast.makeText(Show_Debtor.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                                }
                                detailDialog.dismiss();
                                dh.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dh.dismissDialog();
                            }
                        }, "حذف");
            }
        });
        detailDialog.show();
    }


    /**
     * Shows a Jalali date picker, optionally with hour and minute. On OK it writes the date as
     * year/month/day into varDate[0] and sets the same text on textview. When showTime is true it
     * also writes hour:minute into varTime[0], so varTime may be null only when showTime is false.
     */
    public void showDateTimePicker(final boolean showTime, TextView textview,
                                   String[] varDate, String[] varTime, SwitchButton sb) {
        dateDialog = new Dialog(context);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime_blue);
        final LinearLayout rootLayout = dateDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        final NumberPicker monthPick = dateDialog.findViewById(R.id.month_picker);
        final NumberPicker yearPick = dateDialog.findViewById(R.id.year_picker);
        final NumberPicker dayPick = dateDialog.findViewById(R.id.day_picker);
        final NumberPicker hourPick = dateDialog.findViewById(R.id.houre_picker);
        final NumberPicker minPick = dateDialog.findViewById(R.id.min_picker);
        RelativeLayout relSec1 = dateDialog.findViewById(R.id.rel_sec1);
        Button okButton = dateDialog.findViewById(R.id.ok_btn);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, (1.0f / 0.85f), true);
        // Pads month, day, hour and minute to two digits on the wheels only; the values read back
        // on OK stay unpadded.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        // Jalali years. The day range follows the month.
        yearPick.setMinValue(1399);
        yearPick.setMaxValue(1430);
        monthPick.setMinValue(1);
        monthPick.setMaxValue(12);
        monthPick.setFormatter(formatter);
        dayPick.setMinValue(1);
        dayPick.setMaxValue(31);
        dayPick.setFormatter(formatter);
        hourPick.setMinValue(0);
        hourPick.setMaxValue(23);
        hourPick.setFormatter(formatter);
        minPick.setMinValue(0);
        minPick.setMaxValue(59);
        minPick.setFormatter(formatter);
        // Without time the hour and minute row is hidden, but its pickers are still set up and
        // preset below.
        if (!showTime) {
            relSec1.setVisibility(View.GONE);
        }
        // Today is converted to Jalali and split on "/" to preset the wheels. The day limit is
        // applied only after year and month hold their final values.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String jalaliDate = DateConverter.toJalaliString(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), "/");
        yearPick.setValue(Integer.parseInt(jalaliDate.split("/")[0]));
        monthPick.setValue(Integer.parseInt(jalaliDate.split("/")[1]));
        dayPick.setValue(Integer.parseInt(jalaliDate.split("/")[2]));
        DateConverter.limitDayPicker(yearPick, monthPick, dayPick);
        // The current time is formatted as "HH-mm" and split on "-" to preset the hour and minute
        // wheels.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm");
        String time = timeFormat.format(new Date());
        minPick.setValue(Integer.parseInt(time.split("-")[1]));
        hourPick.setValue(Integer.parseInt(time.split("-")[0]));
        // Writes through the caller's array rather than returning a value. For example, picking
        // year 1402, month 3 and day 5 stores "1402/3/5", which onResume later splits on "/".
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showTime) {
                    String[] s = varDate;
                    s[0] = yearPick.getValue() + "/" + monthPick.getValue() + "/" + dayPick.getValue();
                    textview.setText(yearPick.getValue() + "/" + monthPick.getValue() + "/" + dayPick.getValue());
                } else {
                    String[] s = varDate;
                    s[0] = yearPick.getValue() + "/" + monthPick.getValue() + "/" + dayPick.getValue();
                    varTime[0] = hourPick.getValue() + ":" + minPick.getValue();
                    textview.setText(yearPick.getValue() + "/" + monthPick.getValue() + "/" + dayPick.getValue()
                            + " ساعت "
                            + hourPick.getValue() + ":" + minPick.getValue());
                }
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }


    /**
     * While any filter is active, back clears all of them and reloads the list in place. Only a
     * back press with no filter set closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (checkFilter.length() > 0 ||
                dateTo[0].length() > 0 ||
                dateFrom[0].length() > 0 ||
                titleFilter.length() > 0 ||
                toPrice.length() > 0 ||
                fromPrice.length() > 0) {
            titleFilter = "";
            checkFilter = "";
            toPrice = "";
            fromPrice = "";
            dateTo[0] = "";
            dateFrom[0] = "";
            onResume();
        } else {
            finish();
        }
    }

    /**
     * Reads the person id, binds the views, loads the person and wires the header, the new-entry,
     * contact, sort and search buttons. Loading the list is left to onResume, which runs after
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__debtor);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.work_color));
        }

        G.initActivity(Show_Debtor.this);

        context = this;
        personId = (Integer.parseInt(getIntent().getExtras().getString("id")));
        recyclerView = findViewById(R.id.recycle);
        sumFrame = findViewById(R.id.frm_sum);
        sumPriceText = findViewById(R.id.sum_price);
        sumImage = findViewById(R.id.img_sum);
        avatarImage = findViewById(R.id.avatar_info_user);
        titleText = findViewById(R.id.title_activity);
        subTitleText = findViewById(R.id.sub_title_activity);
        giveFrame = findViewById(R.id.btn_give);
        payFrame = findViewById(R.id.btn_pay);
        smsImage = findViewById(R.id.img_sms);
        callImage = findViewById(R.id.img_call);
        backImage = findViewById(R.id.img_back);
        orderByPriceFrame = findViewById(R.id.order_by_price);
        orderByDateFrame = findViewById(R.id.oeder_by_date);
        orderByTitleFrame = findViewById(R.id.order_by_title);
        orderByTypeFrame = findViewById(R.id.order_by_type);
        searchImage = findViewById(R.id.img_search);
        clearSearchButton = findViewById(R.id.clear_search);
        debtorDb = new DebtorDatabase(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        PeopleDbHelper peopleDb = new PeopleDbHelper(this);
        // The person is loaded once per creation; the name and mobile shown here, and the mobile
        // used by the SMS and call buttons, are not refreshed on resume.
        person = peopleDb.getPerson(personId + "");
        titleText.setText(person.fullName);
        subTitleText.setText(person.mobile);

        // An empty photo path keeps the layout's default avatar; otherwise the file is decoded
        // from the databases directory.
        if (!person.photoPath.equals("")) {
            Bitmap myBitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + person.photoPath);
            avatarImage.setImageBitmap(myBitmap);
        }
        // The call and SMS shortcuts are shown only when a mobile number exists, because both
        // build their URIs from it.
        if (person.mobile.length() > 0) {
            callImage.setVisibility(View.VISIBLE);
            smsImage.setVisibility(View.VISIBLE);
        } else {
            callImage.setVisibility(View.GONE);
            smsImage.setVisibility(View.GONE);
        }
        // A new entry is opened with type_trans 1 here and -1 for the pay button below, the same
        // signs the detail popup reads from the multiplier.
        giveFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Show_Debtor.this, Trans.class);
                intent.putExtra("id", personId + "");
                intent.putExtra("type_trans", "" + 1);
                startActivity(intent);
            }
        });
        payFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Show_Debtor.this, Trans.class);
                intent.putExtra("id", personId + "");
                intent.putExtra("type_trans", "-1");
                startActivity(intent);
            }
        });
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the person; it does
        // not send anything by itself.
        smsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:" + person.mobile));
                startActivity(smsIntent);
            }
        });
        // ACTION_DIAL only fills in the dialer with the number and leaves placing the call to the
        // user.
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + person.mobile));
                startActivity(intent);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Initial prefix with no filters: the person id, then the book id from the shared
        // preferences, which defaults to 0. onResume rebuilds it with the same start.
        baseQuery = personId + " and book_id=" + G.preferences.getInt("debtor_book_id", 0);

        // Each sort header toggles: the first tap sorts ascending and sets state 1, the next tap
        // sorts descending and sets state 0, and the one after that sorts ascending again because
        // 0 is not 1. The other three states are reset, so onResume later reapplies only this
        // column. The query uses the current baseQuery, so active filters stay applied.
        orderByPriceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceSort != 1) {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " price ASC", "")));
                    priceSort = 1;
                } else {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " price DESC", "")));
                    priceSort = 0;
                }
                typeSort = -1;
                titleSort = -1;
                dateSort = -1;
            }
        });
        // Same toggle as the price header, on the title column.
        orderByTitleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleSort != 1) {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " title ASC", "")));
                    titleSort = 1;
                } else {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " title DESC", "")));
                    titleSort = 0;
                }
                typeSort = -1;
                priceSort = -1;
                dateSort = -1;
            }
        });
        // Same toggle on date_pay.
        orderByDateFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateSort != 1) {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " date_pay ASC", "")));
                    dateSort = 1;
                } else {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " date_pay DESC", "")));
                    dateSort = 0;
                }
                typeSort = -1;
                priceSort = -1;
                titleSort = -1;
            }
        });
        // Same toggle on type_trans.
        orderByTypeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeSort != 1) {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " type_trans ASC", "")));
                    typeSort = 1;
                } else {
                    recyclerView.setAdapter(new DebtorAdapter(Show_Debtor.this,
                            debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " type_trans DESC", "")));
                    typeSort = 0;
                }
                dateSort = -1;
                priceSort = -1;
                titleSort = -1;
            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog("");
            }
        });
        // Delegates to the back handling, which clears the filters and reloads when any filter is
        // set.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                clearSearchButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the query from the filter fields, picks the sort order, loads the transactions,
     * computes the balance and sets a new adapter. It is called by the lifecycle and directly
     * after every filter change or delete.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Starting again from the bare prefix keeps filters from piling up over repeated reloads.
        baseQuery = personId + " and book_id=" + G.preferences.getInt("debtor_book_id", 0);
        if (titleFilter.length() > 0) {
            // Single quotes are doubled so the title stays inside the SQL string literal; for
            // example ab'c becomes ab''c inside '%...%'.
            baseQuery += " and title like '%" + titleFilter.replace("'", "''") + "%' ";
        }
        // Price bounds compare abs(price), so incoming and outgoing rows are matched by size
        // alone. For example, fromPrice 1000 with no toPrice adds abs(price) >= 1000.
        if (fromPrice.length() > 0 && toPrice.length() > 0) {
            baseQuery += " and abs(price) between " + fromPrice + " and " + toPrice + " ";
        } else if (fromPrice.length() > 0 && toPrice.length() <= 0) {
            baseQuery += " and abs(price) >= " + fromPrice + " ";
        } else if (fromPrice.length() <= 0 && toPrice.length() > 0) {
            baseQuery += " and abs(price) <= " + toPrice + " ";
        }
        // Filter dates are picked in the Jalali calendar and stored as Gregorian
        SimpleDateFormat gDate = new SimpleDateFormat("yyyy-MM-dd");
        // Each set bound is split on "/", converted to a Gregorian "-" date, then parsed and
        // reformatted as yyyy-MM-dd. The round trip zero-pads it, so 2023-5-26 becomes 2023-05-26
        // before it is quoted into the SQL. A parse failure shows a message and leaves that bound
        // out.
        if (dateFrom[0].length() > 0 && dateTo[0].length() > 0) {
            try {
                Date dateF = gDate.parse(DateConverter.jalaliToGregorian(
                        Integer.parseInt(dateFrom[0].split("/")[0]),
                        Integer.parseInt(dateFrom[0].split("/")[1]),
                        Integer.parseInt(dateFrom[0].split("/")[2]), "-"));
                Date dateT = gDate.parse(DateConverter.jalaliToGregorian(
                        Integer.parseInt(dateTo[0].split("/")[0]),
                        Integer.parseInt(dateTo[0].split("/")[1]),
                        Integer.parseInt(dateTo[0].split("/")[2]), "-"));
                baseQuery += " and date_pay between '" + gDate.format(dateF) + "'" +
                        " and " + "'" + gDate.format(dateT) + "'";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }
        } else if (dateFrom[0].length() > 0 && dateTo[0].length() <= 0) {
            try {
                Date dateF = gDate.parse(DateConverter.jalaliToGregorian(
                        Integer.parseInt(dateFrom[0].split("/")[0]),
                        Integer.parseInt(dateFrom[0].split("/")[1]),
                        Integer.parseInt(dateFrom[0].split("/")[2]), "-"));
                baseQuery += " and date_pay >='" + gDate.format(dateF) + "' ";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }
        } else if (dateFrom[0].length() <= 0 && dateTo[0].length() > 0) {
            try {
                Date dateT = gDate.parse(DateConverter.jalaliToGregorian(
                        Integer.parseInt(dateTo[0].split("/")[0]),
                        Integer.parseInt(dateTo[0].split("/")[1]),
                        Integer.parseInt(dateTo[0].split("/")[2]), "-"));
                baseQuery += " and date_pay <='" + gDate.format(dateT) + "' ";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }
        }
        // The floating clear button is visible exactly when some filter is non-empty, the same
        // test that back handling uses.
        if (checkFilter.length() > 0 ||
                dateTo[0].length() > 0 ||
                dateFrom[0].length() > 0 ||
                titleFilter.length() > 0 ||
                toPrice.length() > 0 ||
                fromPrice.length() > 0) {
            clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            clearSearchButton.setVisibility(View.GONE);
        }
        transactions = debtorDb.getTransactionsById(baseQuery, "", " date_pay DESC", "");
        // With no sort column chosen, the list comes newest date first with an empty having
        // clause. Otherwise the chosen column's query, with "having sum_price<>0", replaces it.
        // Because every sort header resets the other three states, at most one of the branches
        // below assigns.
        if (dateSort == -1 && titleSort == -1 && priceSort == -1 && typeSort == -1) {
            transactions = debtorDb.getTransactionsById(baseQuery, "", " date_pay DESC", "");
        } else {
            if (priceSort == 1) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " price ASC", "");
            } else if (priceSort == 0) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " price DESC", "");
            }

            if (dateSort == 1) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " date_pay ASC", "");
            } else if (dateSort == 0) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " date_pay DESC", "");
            }

            if (titleSort == 1) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " title ASC", "");
            } else if (titleSort == 0) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " title DESC", "");
            }

            if (typeSort == 1) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " type_trans ASC", "");
            } else if (typeSort == 0) {
                transactions = debtorDb.getTransactionsById(baseQuery, "having sum_price<>0", " type_trans DESC", "");
            }
        }
        // Reset first, because onResume runs many times. For example, rows of 500 with multiplier
        // 1 and 200 with multiplier -1 give 500 - 200 = 300.
        totalSum = 0L;
        for (int i = 0; i < transactions.size(); i++) {
            totalSum += transactions.get(i).amount * transactions.get(i).multiplier;
        }

        // A positive total gets the green style and the credit wording, and a negative total the
        // red style and the debt wording with the magnitude. Zero gets the blue style, a fixed
        // zero text, and the sum icon hidden.
        if (totalSum > 0) {
            sumFrame.setVisibility(View.VISIBLE);
            sumImage.setImageDrawable(getResources().getDrawable(R.drawable.in_com_ic));
            sumFrame.setBackground(getResources().getDrawable(R.drawable.border_button_green_fill_));
            sumPriceText.setText(G.formatNumber("" + totalSum) + " از " + person.fullName + " طلبکارم");
        } else if (totalSum < 0) {
            sumFrame.setVisibility(View.VISIBLE);
            sumImage.setImageDrawable(getResources().getDrawable(R.drawable.debtor_out_white));
            sumFrame.setBackground(getResources().getDrawable(R.drawable.border_button_red_fill_));
            sumPriceText.setText(G.formatNumber("" + Math.abs(totalSum)) + " به " + person.fullName + " بدهکارم");
        } else {
            sumImage.setVisibility(View.GONE);
            sumPriceText.setText("تراز کل  0");
            sumFrame.setBackground(getResources().getDrawable(R.drawable.border_button_blue_fill));
        }

        // A fresh adapter is set on every reload; the header sort taps also replace it directly.
        recyclerView.setAdapter(new DebtorAdapter(this, transactions));
    }


    /**
     * Shows the filter form prefilled from the current filter fields. Searching or cancelling
     * writes those fields and calls onResume to apply them.
     */
    public void showSearchDialog(String rowId) {
        searchDialog = new Dialog(context);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        searchDialog.setCancelable(true);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setContentView(R.layout.popup_debtor_search);

        LinearLayout rootLayout = searchDialog.findViewById(R.id.rootLayout);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, 1.0f / 0.85f, true);

        final EditText nameEdit = searchDialog.findViewById(R.id.namefamily);
        final EditText checkNumEdit = searchDialog.findViewById(R.id.num_check);
        final EditText from_price = searchDialog.findViewById(R.id.from_price);
        final EditText to_price = searchDialog.findViewById(R.id.to_price);
        final TextView dateToText = searchDialog.findViewById(R.id.edit_date_to);
        final TextView dateFromText = searchDialog.findViewById(R.id.edit_date_from);
        TextView titleText = searchDialog.findViewById(R.id.txt_namefamily);
        final ImageView backImage = searchDialog.findViewById(R.id.img_back);
        Button searchButton = searchDialog.findViewById(R.id.search);
        Button cancelButton = searchDialog.findViewById(R.id.cancel_search);

        // The watchers insert thousands separators while typing, which is why the search button
        // strips commas again.
        from_price.addTextChangedListener(new CurrencyTextWatcher(from_price, "#,###"));
        to_price.addTextChangedListener(new CurrencyTextWatcher(to_price, "#,###"));
        titleText.setText("بایت");

        // Prefill from the active filters, so reopening the dialog shows what is currently
        // applied.
        nameEdit.setText(titleFilter);
        checkNumEdit.setText(checkFilter);
        from_price.setText(fromPrice);
        to_price.setText(toPrice);
        dateToText.setText(dateTo[0]);
        dateFromText.setText(dateFrom[0]);

        // Cancel, which clears every filter, is offered only when some filter is set.
        if (checkFilter.length() > 0 ||
                dateFrom[0].length() > 0 ||
                dateTo[0].length() > 0 ||
                titleFilter.length() > 0 ||
                fromPrice.length() > 0 ||
                toPrice.length() > 0) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // Commas are stripped, so "1,500" is stored as 1500 and can go straight into the
        // abs(price) condition. The date bounds are not read here because the pickers already
        // wrote them into dateFrom and dateTo.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleFilter = nameEdit.getText().toString();
                checkFilter = checkNumEdit.getText().toString();
                fromPrice = from_price.getText().toString().replace(",", "");
                toPrice = to_price.getText().toString().replace(",", "");
                onResume();
                searchDialog.dismiss();
            }
        });
        // Clears every filter, including both date arrays, then reloads and closes.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleFilter = "";
                checkFilter = "";
                toPrice = "";
                fromPrice = "";
                dateFrom[0] = "";
                dateTo[0] = "";
                onResume();
                searchDialog.dismiss();
            }
        });
        // Date only, no time, so the varTime and sb arguments are null. The picked value goes
        // straight into dateTo or dateFrom and applies at the next onResume, whether or not search
        // is pressed.
        dateToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(false, dateToText, dateTo, null, null);
            }
        });
        dateFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(false, dateFromText, dateFrom, null, null);
            }
        });
        // Closes the form without touching the text, check or price filters; a date already picked
        // stays stored in its array.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });
        searchDialog.show();
    }
}
