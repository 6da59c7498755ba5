/*
 * A screen that records one entry in a debtor book: the user picks a person, a book, a date and
 * time, a direction (in, out or settled), an amount, a title and an optional cropped photo, and
 * the insert button saves them as a Transaction through DebtorDatabase. Person and book choices
 * are made in popup dialogs and come back as EventBus events, which reach this activity only
 * between onStart and onStop. The date dialog writes its result into the one-element arrays
 * dateParts and timeParts, which the insert handler reads. A photo goes through three steps: the
 * picker, the crop screen, then compression, after which its file name is stored as a tag on
 * pendingImage.
 */
package com.norsavan.book.accounting.debtor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.cheque.model.PeopleAdapter;
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.BookAdapter;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.norsavan.book.accounting.people.activity.Add_People;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.esafirm.imagepicker.model.Image;
import id.zelory.compressor.Compressor;

public class Add_Topic extends AppCompatActivity {
    Context context;

    TextView userRowIdView, dateStartView;
    /**
     * Zero means no person has been chosen yet. The insert handler refuses to save while it is
     * zero, and the PersonSelectedEvent handler sets it.
     */
    Integer personId = 0;
    /**
     * A nonzero value makes the save an update of the transaction with this id instead of an
     * insert.
     */
    Integer bookId = 0;
    /**
     * This is read from G.preferences when the activity object is constructed, before onCreate
     * runs, so G.preferences must already be set up. It falls back to 0 when the key is missing.
     * It is copied into Transaction.code on save.
     */
    Integer selectedBookId = G.preferences.getInt("debtor_book_id", 0);
    DebtorDatabase debtorDb;
    FrameLayout btn1Frame, btn2Frame, btn3Frame;
    /**
     * The direction buttons set this to 1, -1 or 0, and it is saved as the transaction's
     * multiplier. With 0 the title field is ignored and a fixed label is stored instead.
     */
    Integer transactionType = 0;
    RelativeLayout imageButtonLayout,dynamicLayout;
    /**
     * These are filled by the person-selection event and copied into the transaction's name and
     * imagePath fields.
     */
    String personName = "", personInfo = "";
    /**
     * One-element arrays let the date dialog's anonymous OK listener hand its result back to this
     * activity. An empty string at index 0 means no date was picked, and the insert handler then
     * uses the current date and time.
     */
    String[] dateParts = {""};
    String[] timeParts = {""};
    RoundedImageView bankImage;
    ImageView backImage;
    EditText priceEdit,titleEdit;
    TextView bookIdView ;
    /**
     * This is the image view that receives the next crop result. It must be assigned before the
     * picker is launched, because onActivityResult writes the tag and bitmap into whatever it
     * points to.
     */
    RoundedImageView pendingImage;
    Button insertBankButton;

    /**
     * Only wires views and listeners; no state is restored from savedInstanceState, so choices
     * made earlier are lost if the activity is recreated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__topic);


        // Setting the status bar colour needs API 21, so older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.work_color));
        }
        context = this;
        debtorDb = new DebtorDatabase(context);
        userRowIdView = findViewById(R.id.edit_userrowid);
        dateStartView = findViewById(R.id.edit_date_start);
        imageButtonLayout = findViewById(R.id.btn_img);
        backImage = findViewById(R.id.img_back);
        bankImage = findViewById(R.id.img_img);
        bookIdView = findViewById(R.id.edit_book_id);
        // Shows the stored book title, which matches selectedBookId until the user picks another
        // book.
        bookIdView.setText(G.preferences.getString("debtor_book_title", ""));
        btn1Frame = findViewById(R.id.btn1);
        btn2Frame = findViewById(R.id.btn2);
        btn3Frame = findViewById(R.id.btn3);
        dynamicLayout = findViewById(R.id.rel_dynmic);
        priceEdit = findViewById(R.id.edit_price);
        insertBankButton = findViewById(R.id.insert_bank);
        titleEdit=findViewById(R.id.title);
        // The watcher shows the amount with comma grouping, for example 1,250,000. The insert
        // handler strips the commas again before parsing, giving 1250000.
        priceEdit.addTextChangedListener(new CurrencyTextWatcher(priceEdit,"#,###"));
        userRowIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPeoplePopup();
            }
        });
        bookIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectBookPopup();
            }
        });
        dateStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(true, dateStartView, dateParts, timeParts, null);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Add_Topic activity = Add_Topic.this;
                // Records the target view first, so the crop result lands in bankImage.
                pendingImage = bankImage;

                ImagePicker picker = ImagePicker.create(activity);
                picker.single();
                picker.returnMode(ReturnMode.ALL);
                picker.folderMode(true);
                picker.toolbarFolderTitle("folder");
                picker.toolbarImageTitle("Tap to select");
                // Request code 0 is what onActivityResult checks to recognise the picker's reply.
                activity.startActivityForResult(picker.getIntent(Add_Topic.this), 0);
            }
        });




        btn1Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 makes dynamicLayout visible and paints the first button filled while the
                // other two are shown as outlines.
                transactionType = 1;
                dynamicLayout.setVisibility(View.VISIBLE);
                btn1Frame.setBackground(getResources().getDrawable(R.drawable.border_button_green_fill_));
                btn2Frame.setBackground(getResources().getDrawable(R.drawable.border_button_red_empty));
                btn3Frame.setBackground(getResources().getDrawable(R.drawable.border_button_blue_empty));
                ((TextView) findViewById(R.id.txt_btn1)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) findViewById(R.id.txt_btn2)).setTextColor(getResources().getColor(R.color.red_b));
                ((TextView) findViewById(R.id.txt_btn3)).setTextColor(getResources().getColor(R.color.work_color));
                ((ImageView) findViewById(R.id.img_btn1)).setImageDrawable(getResources().getDrawable(R.drawable.in_com_ic));
                ((ImageView) findViewById(R.id.img_btn2)).setImageDrawable(getResources().getDrawable(R.drawable.wallet_cash));

            }
        });

        btn2Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type -1 does the same for the second button; each of the three handlers repaints
                // all three buttons so exactly one appears filled.
                transactionType = -1;
                dynamicLayout.setVisibility(View.VISIBLE);
                btn1Frame.setBackground(getResources().getDrawable(R.drawable.border_button_green_empty));
                btn2Frame.setBackground(getResources().getDrawable(R.drawable.border_button_red_fill_));
                btn3Frame.setBackground(getResources().getDrawable(R.drawable.border_button_blue_empty));
                ((TextView) findViewById(R.id.txt_btn1)).setTextColor(getResources().getColor(R.color.green_b));
                ((TextView) findViewById(R.id.txt_btn2)).setTextColor(getResources().getColor(R.color.white));
                ((TextView) findViewById(R.id.txt_btn3)).setTextColor(getResources().getColor(R.color.work_color));
                ((ImageView) findViewById(R.id.img_btn1)).setImageDrawable(getResources().getDrawable(R.drawable.wallet_charge));
                ((ImageView) findViewById(R.id.img_btn2)).setImageDrawable(getResources().getDrawable(R.drawable.debtor_out_white));

            }
        });

        btn3Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 hides dynamicLayout. The saved title then becomes the fixed label,
                // although the amount is still read from priceEdit.
                transactionType = 0;
                dynamicLayout.setVisibility(View.GONE);
                btn1Frame.setBackground(getResources().getDrawable(R.drawable.border_button_green_empty));
                btn2Frame.setBackground(getResources().getDrawable(R.drawable.border_button_red_empty));
                btn3Frame.setBackground(getResources().getDrawable(R.drawable.border_button_blue_fill));
                ((TextView) findViewById(R.id.txt_btn1)).setTextColor(getResources().getColor(R.color.green_b));
                ((TextView) findViewById(R.id.txt_btn2)).setTextColor(getResources().getColor(R.color.red_b));
                ((TextView) findViewById(R.id.txt_btn3)).setTextColor(getResources().getColor(R.color.white));
                ((ImageView) findViewById(R.id.img_btn1)).setImageDrawable(getResources().getDrawable(R.drawable.wallet_charge));
                ((ImageView) findViewById(R.id.img_btn2)).setImageDrawable(getResources().getDrawable(R.drawable.wallet_cash));

            }
        });


        // An empty tag means no photo was chosen. Setting it here keeps getTag().toString() in the
        // insert handler from failing, and it stores an empty address when no photo is added.
        bankImage.setTag("");
        insertBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in Add_cheque, a row needs a person: Show_Debtor opens the person by this id.
                if (personId == 0) {
                    G.showMessage("لطفا طرف حساب را انتخاب نمایید.");
                    return;
                }
                Transaction trans = new Transaction();

                trans.multiplier = transactionType;
                // selectedBookId is the current book until another is chosen in the book dialog.
                trans.code=selectedBookId;
                trans.personId = personId;
                trans.name = personName;
                trans.imagePath = personInfo;
                // With type 0 the typed title is ignored and the fixed label is stored instead.
                trans.familyName = transactionType!=0 ? titleEdit.getText().toString() : "از قبل بی حساب" ;
                // An empty field gives 0. Otherwise the grouping commas are removed before
                // parsing, so "2,500" becomes 2500.
                trans.amount = priceEdit.getText().length()>0 ? Long.valueOf(priceEdit.getText().toString().replace(",","")) : 0L;
                trans.paidFlag = 0;
                if (dateParts[0].length()>0) {
                    // dateParts[0] holds the dialog's Jalali date as "year/month/day", for example
                    // "1402/7/15". It is split into 1402, 7 and 15, then converted to a Gregorian
                    // string joined by '-', the same separator the fallback branch's yyyy-MM-dd
                    // pattern uses.
                    trans.date = DateConverter.toGregorianPaddedString(Integer.parseInt(dateParts[0].split("/")[0]), Integer.parseInt(dateParts[0].split("/")[1]), Integer.parseInt(dateParts[0].split("/")[2]), "-");
                    // The time goes into note, as the dialog wrote it: hour and minute joined by
                    // ':'.
                    trans.note = timeParts[0];
                } else {
                    // With no date picked, the entry is stamped with the current device time, with
                    // the time in note and the date in date.
                    SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    trans.note = outFormat.format(new Date());
                    trans.date =  dateFormat.format(new Date());
                }
                // address carries the compressed photo's file name, which sits in the app's
                // databases folder, or an empty string when there is no photo.
                trans.address = bankImage.getTag().toString();

                Long num_row;
                // A bookId of 0 inserts a new row. Any other value updates the row whose id is
                // bookId, passed as a string.
                if (bookId==0)
                    num_row = debtorDb.insertTransaction(trans);
                else
                    num_row = debtorDb.updateTransaction(""+bookId,trans);

                // A zero result is reported as failure and keeps the screen open for another try.
                // Any other value shows success and closes the screen.
                if (num_row != 0) {
                    Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Each call to showDateTimePicker replaces this with a new dialog. The OK listener dismisses
     * the one held here.
     */
    Dialog dateDialog = null;

    /**
     * Builds a picker dialog with Jalali year, month and day plus hour and minute, all preset to
     * now. On OK it writes the date into dateStringValue[0], and the time into timeStringValue[0]
     * when withTime is true, then sets dateTextView. When withTime is false the time row is hidden
     * and only the date is written. switchButton may be null and is checked only in the time
     * branch.
     */
    public void showDateTimePicker(final boolean withTime, final TextView dateTextView, final String[] dateStringValue, final String[] timeStringValue, final SwitchButton switchButton) {
        dateDialog = new Dialog(context);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime_blue);

        final LinearLayout rootLayout = dateDialog.findViewById(R.id.rootLayout);
        final Animation animatin_zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);

        final NumberPicker monthPicker = dateDialog.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = dateDialog.findViewById(R.id.year_picker);
        final NumberPicker dayPicker = dateDialog.findViewById(R.id.day_picker);
        final NumberPicker hourPicker = dateDialog.findViewById(R.id.houre_picker);
        final NumberPicker minutePicker = dateDialog.findViewById(R.id.min_picker);
        final RelativeLayout secondRowRelative = dateDialog.findViewById(R.id.rel_sec1);

        Button okButton = dateDialog.findViewById(R.id.ok_btn);

        animatin_zoomIn.setDuration(200);
        rootLayout.startAnimation(animatin_zoomIn);

        G.scaleWidth(rootLayout, (float) 1.17647058824, true);

        // Zero-padding affects only what is shown: a month of 7 appears as 07, but getValue still
        // returns 7, so the stored strings have no padding.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(final int value) {
                return String.format("%02d", value);
            }
        };

        yearPicker.setMinValue(1360);
        yearPicker.setMaxValue(1430);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(formatter);

        dayPicker.setMinValue(1);
        // 31 allows the longest month. After today's date is set, the three pickers are handed to
        // DateConverter.limitDayPicker.
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);


        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(formatter);

        if (!withTime)
            secondRowRelative.setVisibility(View.GONE);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH counts from zero, hence the +1. Today's Gregorian date is converted to a
        // Jalali "year/month/day" string, whose three parts preset the pickers.
        String selectedDate =   DateConverter.toJalaliString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "/");
        yearPicker.setValue(Integer.parseInt(selectedDate.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(selectedDate.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(selectedDate.split("/")[2]));
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        // The time is formatted with '-' so it can be split into hour and minute, for example
        // "14-05" gives 14 and 5.
        SimpleDateFormat outFormat = new SimpleDateFormat("HH-mm");
        String goal = outFormat.format(new Date());

        minutePicker.setValue(Integer.parseInt(goal.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(goal.split("-")[0]));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!withTime) {
                    // For example 1402, 7 and 15 become "1402/7/15", the form the insert handler
                    // splits on '/'.
                    dateStringValue[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    dateTextView.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue());
                } else {
                    dateStringValue[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    // Hour 9 and minute 5 are written as "9:5", since getValue returns plain ints.
                    timeStringValue[0] = hourPicker.getValue() + ":" + minutePicker.getValue();
                    dateTextView.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue() + " ساعت " + hourPicker.getValue() + ":" + minutePicker.getValue());
                    if (switchButton!=null)
                        switchButton.setChecked(true);
                }
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    Dialog peopleDialog = null;
    RecyclerView peopleRecycler;
    PeopleDbHelper peopleDb;
    /**
     * This toggles between 0 and 1 and is passed as a string to searchPeople with each query. It
     * keeps its value between openings of the people dialog.
     */
    Integer peopleFilter = 0;

    /**
     * Shows the people list from PeopleDbHelper with a search box, a filter toggle and an add
     * entry. Tapping a person is handled by the PersonSelectedEvent subscriber, which closes this
     * dialog. The dialog and its recycler stay in fields so onResume can reload the list after
     * returning from Add_People.
     */
    public void showSelectPeoplePopup() {
        peopleDialog = new Dialog(context);
        peopleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        peopleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        peopleDialog.setCancelable(true);
        peopleDialog.setCanceledOnTouchOutside(true);
        peopleDialog.setContentView(R.layout.popup_select_people);
        final LinearLayout rootLayout = peopleDialog.findViewById(R.id.rootLayout);
        peopleRecycler = peopleDialog.findViewById(R.id.poeple_recycle);
        LinearLayout addPeopleLayout = peopleDialog.findViewById(R.id.add_people);
        final EditText bankIdEdit = peopleDialog.findViewById(R.id.edit_bankid);
        final FrameLayout showMarkLayout = peopleDialog.findViewById(R.id.show_mark);
        final Animation animatin_zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animatin_zoomIn.setDuration(200);
        rootLayout.startAnimation(animatin_zoomIn);
        G.scaleWidth(rootLayout, (float) 1.17647058824, true);

        peopleDb = new PeopleDbHelper(context);
        peopleRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The first listing uses an empty search text with the current filter.
        peopleRecycler.setAdapter(new PeopleAdapter(context, peopleDb.searchPeople("", "" + peopleFilter)));
        showMarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling keeps whatever search text is typed, so the list is re-queried with
                // both.
                peopleFilter = peopleFilter == 0 ? 1 : 0;
                peopleRecycler.setAdapter(new PeopleAdapter(context, peopleDb.searchPeople(bankIdEdit.getText().toString(), "" + peopleFilter)));
            }
        });
        addPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-person screen. When it closes, onResume rebuilds the list so the
                // new person can be chosen.
                Intent p = new Intent(context, Add_People.class);
                startActivity(p);
            }
        });

        bankIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change builds a new adapter from a fresh query; clearing the box lists
                // everyone under the current filter.
                if (s.length() != 0) {
                    peopleRecycler.setAdapter(new PeopleAdapter(context, peopleDb.searchPeople(s.toString(),""+peopleFilter)));
                } else {
                    peopleRecycler.setAdapter(new PeopleAdapter(context, peopleDb.searchPeople("","" + peopleFilter)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        peopleDialog.show();
    }


    /**
     * The bookId parameter hides the field of the same name. Here 0 means create a new book, and a
     * positive id means rename that book, with its title prefilled. On success the book dialog's
     * list is rebuilt, so bookRecycler must already exist; both callers run while the book dialog
     * is open.
     */
    public void showAddBookPopup(final Integer bookId,String title) {
        addBookDialog = new Dialog(context);
        addBookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addBookDialog.setCancelable(true);
        addBookDialog.setCanceledOnTouchOutside(true);
        addBookDialog.setContentView(R.layout.popup_add_book);

        final LinearLayout rootLayout = addBookDialog.findViewById(R.id.rootLayout);
        final EditText titleInput = addBookDialog.findViewById(R.id.title);
        final Button insertButton= addBookDialog.findViewById(R.id.insert_);

        final Animation animation_zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);

        animation_zoomIn.setDuration(200);
        rootLayout.startAnimation(animation_zoomIn);

        G.scaleWidth(rootLayout, (float) 1.17647058824, true);
        if (bookId>0)
            titleInput.setText(title);

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty title shows a message and leaves the dialog open.
                if (titleInput.getText().length()>0) {
                    Book book = new Book();
                    book.title = titleInput.getText().toString();
                    if (bookId==0) {
                        Long num_row = debtorDb.insertBook(book);
                        // A positive row result counts as success, and anything else shows the
                        // error toast.
                        if (num_row > 0) {
                            bookRecycler.setAdapter(new BookAdapter(context, debtorDb.getBooks()));
                            addBookDialog.dismiss();
                        } else {
                            Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Renames the book with this id, and the same positive-result rule decides
                        // success.
                        Long num_row = debtorDb.updateBook(String.valueOf(bookId),titleInput.getText().toString());
                        if (num_row > 0) {
                            bookRecycler.setAdapter(new BookAdapter(context, debtorDb.getBooks()));
                            addBookDialog.dismiss();
                        } else {
                            Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    G.showMessage("عنوان دفتر حساب را وارد کنید.");
                }
            }
        });
        addBookDialog.show();
    }


    Dialog bookDialog = null;
    RecyclerView bookRecycler;
    Dialog addBookDialog = null;

    /**
     * Lists books from DebtorDatabase. The add entry opens showAddBookPopup with id 0. Choices
     * come back through BookSelectedEvent: action 0 selects a book, action 1 opens the rename
     * popup.
     */
    public void showSelectBookPopup() {
        bookDialog = new Dialog(context);
        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookDialog.setCancelable(true);
        bookDialog.setCanceledOnTouchOutside(true);
        bookDialog.setContentView(R.layout.popup_select_book);
        final LinearLayout rootLayout = bookDialog.findViewById(R.id.rootLayout);
        bookRecycler = bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addPeopleLayout = bookDialog.findViewById(R.id.add_people);
        final Animation animatin_zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animatin_zoomIn.setDuration(200);
        rootLayout.startAnimation(animatin_zoomIn);
        // The width factor here differs from the other dialogs, so this popup is sized on its own.
        G.scaleWidth(rootLayout, (float) 1.1111111111, true);

        bookRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        bookRecycler.setAdapter(new BookAdapter(context, debtorDb.getBooks()));
        addPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddBookPopup(0,"");
            }
        });

        bookDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                // In single mode only the first image is used.
                Uri sourceUri = Uri.fromFile(new File(images.get(0).getPath()));
                CropImage.ActivityBuilder croppedImage = CropImage.activity(sourceUri);

                croppedImage.setGuidelines(CropImageView.Guidelines.ON);
                // Starting the crop screen with this activity sends its result back to
                // onActivityResult.
                croppedImage.start(this);
            }
        }


        // 203 is the crop screen's request code, 204 its error result code
        if (resultCode == RESULT_OK && requestCode != 204) {

            if (requestCode == 203) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                File file = new File(result.getUri().getPath());
                File newFile = null;
                try {
                    Compressor compressor = new Compressor(this);
                    compressor
                            .setQuality(60);
                    compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    // Output goes into the app's databases folder. Only the file name is kept as
                    // the tag, so readers must prefix this same folder, as the decode below does.
                    compressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                    // JPEG at quality 60, written as a new file; the crop output file is left
                    // where it was.
                    newFile = compressor.compressToFile(file);

                    pendingImage.setTag(newFile.getName());
                    Bitmap myBitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + newFile.getName());
                    pendingImage.setImageBitmap(myBitmap);// display the image
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to while the screen
        // is visible. The dialogs that raise these events are shown only then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The event is ignored until the people dialog has been created at least once. The field is
     * not cleared on dismiss, so later events still apply. The id arrives as a string and is
     * parsed to an int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.norsavan.book.accounting.cheque.model.PersonSelectedEvent event) {
        if (peopleDialog != null) {
            peopleDialog.dismiss();
            userRowIdView.setText(event.getName());
            personName = event.getName();
            personInfo = event.getInfo();
            personId =  Integer.parseInt(event.getId());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(com.norsavan.book.accounting.debtor.adapter.BookSelectedEvent event) {
        if (event.getAction() == 0) {
            if (bookDialog != null) {
                bookDialog.dismiss();
                bookIdView.setText(event.getTitle());
                String str=event.getTitle();
                selectedBookId =  Integer.parseInt(event.getId());
            }
        } else if(event.getAction()==1){
            showAddBookPopup(Integer.parseInt(event.getId()),event.getTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (peopleDialog != null) {
            peopleRecycler.setAdapter(new PeopleAdapter(context, peopleDb.searchPeople("","" + peopleFilter)));
        }
        if (bookDialog != null){
            bookRecycler.setAdapter(new BookAdapter(context, debtorDb.getBooks()));
        }
    }
}
