/*
 * Collects an installment contract through a form that is blank for a new contract or, when the
 * starting intent carries extras with an "id", prefilled from InstallmentDatabase. Popup dialogs
 * write integer codes (type, repeat period, reminder day) and the bank index into activity fields.
 * The date and time picker writes strings into one-element holder arrays. The bank choice comes
 * back later as an EventBus event, which arrives only while the activity is registered between
 * onStart and onStop. The save button builds a Contract, validates it, and then either inserts it
 * along with one payment row per installment or updates the existing row.
 */
package com.norsavan.book.accounting.installments.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.Installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.accounting.people.adapter.BankListAdapter;
import com.norsavan.book.accounting.people.adapter.BankSelectedEvent;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Add_installment extends AppCompatActivity {

    ImageView backImage;
    Context context;
    InstallmentDatabase installmentDatabase;
    EditText titleEdit,branchEdit,accountNumEdit,amountEdit,paidEdit,countEdit;
    TextView typeText,bankText,repeatText,startDateText,payDateText,payTimeText;
    SwitchButton switchButton;
    Button insertBankButton;
    RelativeLayout reminderLayout,section5Layout,section4Layout,sectionLayout;
    /**
     * Selection codes set by the popup dialogs or by the edit-mode load; 0 means nothing chosen
     * yet. Save rejects typeCode 0 and repeatCode 0. It rejects bankId 0 only when the type is 1,
     * and payDayCode 0 only when the reminder switch is on.
     */
    Integer typeCode=0,bankId=0,repeatCode=0,payDayCode=0;
    /**
     * Stays 0 for a new contract. In edit mode it holds the id parsed from the intent, and the
     * save button uses it to choose update over insert.
     */
    Integer installmentId=0;
    /**
     * Set to true when the combined date-and-time branch of showDateTimeDialog turns a reminder
     * switch on, and set back to false by the switch listener on every change.
     */
    boolean reminderChanged;
    /**
     * One-element arrays let showDateTimeDialog write its result back through a final parameter
     * into whichever holder the caller passed. startDateHolder ends up as unpadded
     * "year/month/day", e.g. "1402/3/5", and the save code splits it on "/". payTimeHolder becomes
     * "hour:minute", e.g. "9:5".
     */
    String []startDateHolder={""};
    String []startTimeHolder={""};
    String []payDateHolder={""};
    String []payTimeHolder={""};
    /**
     * Each show method builds a fresh Dialog and overwrites its field. The click handlers dismiss
     * through these fields, and onMessageEvent checks bankDialog to know that a bank list has been
     * opened.
     */
    Dialog bankDialog=null,typeDialog=null,repeatDialog=null,payDateDialog=null,dateTimeDialog=null;



    /**
     * Opens the bank list popup with rows from G.bankIds through BankListAdapter. The choice is
     * not returned here; a BankSelectedEvent handled by onMessageEvent closes this dialog and
     * stores the index.
     */
    public void showBankDialog(){
        bankDialog = new Dialog(context);
        bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bankDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bankDialog.setCancelable(true);
        bankDialog.setCanceledOnTouchOutside(true);
        bankDialog.setContentView(R.layout.popup_bank_list);
        LinearLayout rotate = bankDialog.findViewById(R.id.rootLayout);
        Animation aniScale = AnimationUtils.loadAnimation(context,R.anim.zoomin);
        aniScale.setDuration(200);
        rotate.startAnimation(aniScale);
        G.scaleWidth(rotate,1.1764706F,true);
        RecyclerView recycel_bank =bankDialog.findViewById(R.id.recycel_bank);



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);

        recycel_bank.setLayoutManager(linearLayoutManager);
        BankListAdapter bankListAdapter = new BankListAdapter(context, G.bankIds);
        recycel_bank.setAdapter(bankListAdapter);
        bankDialog.show();
    }

    /**
     * Shows the shared picker and, on OK, writes the picked values into the passed holders and
     * TextView. The flags choose both which section is hidden and which OK branch runs. The
     * start-date caller passes showDate false and showTime true, which writes only the date. The
     * reminder-time caller passes true and false, which writes only the time. Both true writes
     * date and time and turns on the given switch if it is not null.
     */
    public void showDateTimeDialog(final boolean showDate, final TextView targetText, final String []dateHolder
    , final String []timeHolder, final SwitchButton reminderSwitch,final boolean showTime){
        dateTimeDialog  = new Dialog(context);
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dateTimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dateTimeDialog.setCancelable(true);
        dateTimeDialog.setCanceledOnTouchOutside(true);
        dateTimeDialog.setContentView(R.layout.popup_dateandtime_cyan);
        LinearLayout rotate = dateTimeDialog.findViewById(R.id.rootLayout);
        Animation aniScale = AnimationUtils.loadAnimation(context,R.anim.zoomin);
        NumberPicker monthPicker = dateTimeDialog.findViewById(R.id.month_picker);
        NumberPicker yearPicker = dateTimeDialog.findViewById(R.id.year_picker);
        NumberPicker dayPicker = dateTimeDialog.findViewById(R.id.day_picker);
        NumberPicker hourPicker = dateTimeDialog.findViewById(R.id.houre_picker);
        NumberPicker minPicker = dateTimeDialog.findViewById(R.id.min_picker);

        RelativeLayout rel_sec1 = dateTimeDialog.findViewById(R.id.rel_sec1);
        RelativeLayout rel_sec = dateTimeDialog.findViewById(R.id.rel_sec);
        Button ok_btn = dateTimeDialog.findViewById(R.id.ok_btn);


        aniScale.setDuration(200);
        rotate.startAnimation(aniScale);
        G.scaleWidth(rotate,1.1764706F,true);

        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // The formatter pads only what the picker displays, e.g. 5 as "05"; the values
                // written on OK come from getValue and stay unpadded.
                return String.format("%02d", i);//here "%02d" means number of digits that you want to show

            }
        };
        // The year range must contain the year parsed from DateConverter.toJalaliString below,
        // because that number is passed straight to setValue.
        yearPicker.setMinValue(1360);
        yearPicker.setMaxValue(1430);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        monthPicker.setFormatter(formatter);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);

        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(formatter);
        // Hiding a section does not change which pickers the OK branch reads; every picker still
        // holds its preset value.
        if(!showDate) rel_sec1.setVisibility(View.GONE);
        if(!showTime) rel_sec.setVisibility(View.GONE);


        // Calendar.MONTH is 0-based, hence the +1. The converted string is split on "/" into year,
        // month and day to preset the pickers to today.
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");
        String dateTime= DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),"/");

        yearPicker.setValue(Integer.parseInt(dateTime.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(dateTime.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(dateTime.split("/")[2]));
        // Called only after the three pickers hold today's values, so it receives them already
        // set.
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        // "HH-mm" gives e.g. "14-07" at 14:07, so index 1 is the minute (7) and index 0 the hour
        // (14).
        simpleDateFormat=new SimpleDateFormat("HH-mm");
        String timeNow=simpleDateFormat.format(new Date());
        minPicker.setValue(Integer.parseInt(timeNow.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(timeNow.split("-")[0]));


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date-only branch: picking 1402, 3, 5 stores "1402/3/5" in dateHolder and shows
                // the same text; timeHolder is left as it was.
                if(!showDate){
                    dateHolder[0]=yearPicker.getValue()+"/"+monthPicker.getValue()+"/"+dayPicker.getValue();
                    targetText.setText(yearPicker.getValue()+"/"+monthPicker.getValue()+"/"+dayPicker.getValue());
                }
                else if(showTime){
                    dateHolder[0]=yearPicker.getValue()+"/"+monthPicker.getValue()+"/"+dayPicker.getValue();
                    timeHolder[0]=hourPicker.getValue()+":"+minPicker.getValue();
                    targetText.setText(yearPicker.getValue()+"/"+monthPicker.getValue()+"/"+dayPicker.getValue()+" ساعت "+hourPicker.getValue()+":"+minPicker.getValue());
                    if(reminderSwitch!=null) {
                        reminderChanged = true;
                        reminderSwitch.setChecked(true);
                    }

                }
                else{
                    timeHolder[0]=hourPicker.getValue()+":"+minPicker.getValue();
                    targetText.setText(" ساعت "+hourPicker.getValue()+":"+minPicker.getValue());
                }
                dateTimeDialog.dismiss();
            }
        });
        dateTimeDialog.show();
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so the TextView can be updated
     * directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BankSelectedEvent event) {
        // bankDialog stays non-null once showBankDialog has run, so this guard ignores only events
        // that arrive before any bank list was opened in this activity.
        if(bankDialog!=null) {
            bankDialog.dismiss();
            bankText.setText(event.getBankName());
            // The index is stored as received; the load code reads names with bankId-1, so it is
            // treated as 1-based with 0 meaning no bank.
            bankId = event.getBankIndex();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_installment);

        context=this;

        backImage = findViewById(R.id.img_back);
        titleEdit = findViewById(R.id.price_title_);
        branchEdit = findViewById(R.id.edit_shobe);
        accountNumEdit = findViewById(R.id.num_hesab_);
        amountEdit = findViewById(R.id.price_);
        paidEdit = findViewById(R.id.price_give_);
        countEdit = findViewById(R.id.num_install_);
        typeText = findViewById(R.id.edit_type_install);
        bankText = findViewById(R.id.edit_bankid);
        repeatText = findViewById(R.id.edit_repeat_install);
        startDateText = findViewById(R.id.edit_date_start);
        payDateText = findViewById(R.id.edit_p_date);
        payTimeText = findViewById(R.id.p_time_);
        switchButton = findViewById(R.id.switch_button);
        reminderLayout = findViewById(R.id.rel_sec9);
        insertBankButton = findViewById(R.id.insert_bank);
        section5Layout = findViewById(R.id.rel_sec5);
        section4Layout = findViewById(R.id.rel_sec4);
        sectionLayout = findViewById(R.id.rel_sec);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.cyan));
        installmentDatabase = new InstallmentDatabase(context);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both money fields get thousands separators while typing. The save code strips the
        // commas, so stored strings are plain digits.
        paidEdit.addTextChangedListener(new CurrencyTextWatcher(paidEdit, "#,###"));
        amountEdit.addTextChangedListener(new CurrencyTextWatcher(amountEdit, "#,###"));
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");

        // Today's converted date appears only as a hint. startDateHolder stays empty until a date
        // is picked, so saving without a pick fails the start-date check.
        String dateTime=DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),"/");
        startDateText.setHint(dateTime);
        // Shows the reminder section only while the switch is on. Turning it off does not clear
        // payDayCode or payTimeHolder, but save then writes 0 and "" instead of them.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) reminderLayout.setVisibility(View.VISIBLE);
                else reminderLayout.setVisibility(View.GONE);
                reminderChanged = false;
            }
        });





        bankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showBankDialog();


            }
        });


        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeDialog();
            }
        });

        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode (extras present) the repeat period keeps its loaded value. The
                // update path below writes only the contract and generates no payment rows.
                if(getIntent().getExtras()==null) {
                    showRepeatDialog();
                }
            }
        });

        payDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDateDialog();
            }
        });
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lock for the start date in edit mode, so startDateHolder keeps the date
                // loaded from the contract.
                if(getIntent().getExtras()==null) {
                    showDateTimeDialog(false, startDateText, startDateHolder, startTimeHolder, null, true);
                }
            }
        });
        payTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDate true with showTime false selects the time-only branch, so only
                // payTimeHolder and payTimeText change.
                showDateTimeDialog(true,payTimeText,payDateHolder,payTimeHolder,null,false);
            }
        });

        // Edit mode requires a numeric string under "id", since Integer.valueOf throws on null or
        // non-numeric text. Loaded values go into the same codes and holders the dialogs set, so a
        // save without changes writes them back.
        if(getIntent().getExtras()!=null){
            installmentId=Integer.valueOf(getIntent().getExtras().getString("id"));

            // The mapping mirrors the save code: kind is the type, iconIndex the bank, note the
            // branch field, and extraText the account number field. extraCount is the repeat code,
            // otherText the installment amount, totalPrice the paid amount, and extraNumber and
            // extraName the reminder day and time.
            Contract contract=installmentDatabase.getInstallment(installmentId+"");
                typeCode=contract.kind;
                bankId=contract.iconIndex;

                // Type 1 shows the three extra sections and types 2 to 4 hide them, as the type
                // dialog buttons do. Any other value leaves the layout as inflated.
                switch (typeCode){
                    case 1:typeText.setText("وام");
                        sectionLayout.setVisibility(View.VISIBLE);
                        section4Layout.setVisibility(View.VISIBLE);
                        section5Layout.setVisibility(View.VISIBLE);
                        // Bank indexes are 1-based, and 0 means none chosen. A loan is never
                        // saved without a bank; a leasing contract may be (bankId 0).
                        bankText.setText(G.bankNames[bankId-1]);
                        break;
                    case 2:typeText.setText("لیزینگ");
                        sectionLayout.setVisibility(View.GONE);
                        section4Layout.setVisibility(View.GONE);
                        section5Layout.setVisibility(View.GONE);
                        if(bankId>0) bankText.setText(G.bankNames[bankId-1]);

                        break;
                    case 3:typeText.setText("کمک");
                        sectionLayout.setVisibility(View.GONE);
                        section4Layout.setVisibility(View.GONE);
                        section5Layout.setVisibility(View.GONE);
                        break;
                    case 4:typeText.setText("شهریه");
                        sectionLayout.setVisibility(View.GONE);
                        section4Layout.setVisibility(View.GONE);
                        section5Layout.setVisibility(View.GONE);
                        break;
                }


                titleEdit.setText(contract.title);
                branchEdit.setText(contract.note);
                accountNumEdit.setText(contract.extraText);
                countEdit.setText(contract.installmentCount+"");

                repeatCode=contract.extraCount;
                // Codes 1 to 8 mean weekly, every two weeks, monthly, and every 2, 3, 4, 5 and 6
                // months, in the same order as showRepeatDialog. Other values leave the text
                // empty.
                switch (repeatCode){
                    case 1:repeatText.setText("هفتگی");
                    break;
                    case 2:repeatText.setText("دو هفته بکیار");
                    break;
                    case 3:repeatText.setText("ماهانه");
                    break;
                    case 4:repeatText.setText("دو ماه یکبار");
                    break;
                    case 5:repeatText.setText("سه ماه یکبار");
                    break;
                    case 6:repeatText.setText("چهار ماه یکبار");
                    break;
                    case 7:repeatText.setText("پنج ماه یکبار");
                    break;
                    case 8:repeatText.setText("شش ماه یکبار");
                    break;
                }

                // G.formatNumber gives the stored plain-digit strings separators again for
                // display.
                amountEdit.setText(G.formatNumber(contract.otherText));
                paidEdit.setText(G.formatNumber(contract.totalPrice));



                // The stored start date is split on "-" into three numbers and converted with
                // toJalaliString into the "/" form that startDateHolder holds after a pick. Both
                // the save code and the monthly schedules split that form.
                startDateHolder[0]=DateConverter.toJalaliString(Integer.parseInt(contract.startDate.split("-")[0]),Integer.parseInt(contract.startDate.split("-")[1]),Integer.parseInt(contract.startDate.split("-")[2]),"/");
                startDateText.setText(startDateHolder[0]);

                // Together with the blocked repeat and start-date dialogs, this keeps the values
                // that the insert path used to build payment rows at their loaded state.
                amountEdit.setEnabled(false);countEdit.setEnabled(false);

                // Reminder codes 1 to 5 mean same day and one to four days before, and the stored
                // time follows the word for hour. With the flag off, both are cleared, so turning
                // the switch on later requires new choices before save passes.
                switchButton.setChecked(contract.flag);
                if(contract.flag) {
                    payDayCode=contract.extraNumber;
                    payTimeHolder[0]=contract.extraName;
                    switch (payDayCode){
                        case 1:payDateText.setText("همان روز");
                        break;
                        case 2:payDateText.setText("1 روز قبل");
                            break;
                        case 3:payDateText.setText("2 روز قبل");
                            break;
                        case 4:payDateText.setText("3 روز قبل");
                            break;
                        case 5:payDateText.setText("4 روز قبل");
                            break;
                    }
                    payTimeText.setText(" ساعت "+payTimeHolder[0]);
                    reminderLayout.setVisibility(View.VISIBLE);
                }
                else {
                    payTimeHolder[0]="";
                    payDayCode=0;
                    reminderLayout.setVisibility(View.GONE);
                }
        }


        insertBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new Contract is built from the widgets and code fields on every click. Amounts
                // lose their commas, e.g. "1,500,000" becomes "1500000".
                Contract contract=new Contract();
                contract.kind=typeCode;
                contract.title=titleEdit.getText().toString();
                contract.note=branchEdit.getText().toString();
                contract.extraText=accountNumEdit.getText().toString();
                // An empty count becomes 0, so the count check below rejects it.
                if(countEdit.getText().length()>0)contract.installmentCount=Integer.valueOf(countEdit.getText().toString());
                else contract.installmentCount=0;
                contract.extraCount=repeatCode;
                contract.otherText=amountEdit.getText().toString().replace(",","");
                contract.totalPrice=paidEdit.getText().toString().replace(",","");
                // "1402/3/5" is split into 1402, 3 and 5 and passed to toGregorianPaddedString
                // with "-". With nothing picked, the empty start date fails the check below.
                if(startDateHolder[0].length()>0)
                contract.startDate=DateConverter.toGregorianPaddedString(Integer.parseInt(startDateHolder[0].split("/")[0]),Integer.parseInt(startDateHolder[0].split("/")[1]),Integer.parseInt(startDateHolder[0].split("/")[2]),"-");
                else contract.startDate="";
                contract.iconIndex=bankId;
                contract.flag=switchButton.isChecked();
                // Reminder values are stored only while the switch is on; otherwise 0 and "" are
                // written even if a day or time was picked earlier.
                if(switchButton.isChecked()) {
                    contract.extraNumber = payDayCode;
                    contract.extraName = payTimeHolder[0];
                }else {
                    contract.extraName = "";
                    contract.extraNumber = 0;
                };

                // Checks run in a fixed order, and only the first failure's message is shown. The
                // bank check applies when kind is at most 1, which after the kind check means type
                // 1 only.
                Boolean hasError = Boolean.FALSE;
                String msg = "";

                if (contract.title.length() == 0) {
                    msg = "لطفا عنوان اقساط را وارد نمایید.";
                    hasError = Boolean.TRUE;
                } else if (contract.kind == 0) {
                    msg = "لطفا نوع اقساط را انتخاب نمایید.";
                    hasError = Boolean.TRUE;
                } else if (contract.iconIndex== 0&&contract.kind<=1) {
                    msg = "لطفا بانک را انتخاب نمایید.";
                    hasError = Boolean.TRUE;
                } else if (contract.otherText.length() == 0) {
                    msg = "لطفا مبلغ اقساط را وارد نمایید.";
                    hasError = Boolean.TRUE;
                } else if (contract.installmentCount==0) {
                    msg = "لطفا تعداد اقساط را وارد نمایید.";
                    hasError = Boolean.TRUE;
                }else if (contract.extraCount==0) {
                    msg = "لطفا دوره تکرار اقساط را انتخاب نمایید.";
                    hasError = Boolean.TRUE;
                } else if (contract.startDate.length() == 0) {
                    msg = "لطفا تاریخ اولین سررسید اقساط را انتخاب نمایید.";
                    hasError = Boolean.TRUE;
                }
                // Reminder day and time are checked only when every base field passed and the
                // switch is on.
                if ((!hasError)&&contract.flag) {
                    if (contract.extraNumber == 0) {
                        msg = "لطفا روز هشدار اقساط را انتخاب نمایید.";
                        hasError = Boolean.TRUE;
                    } else if (contract.extraName.length() < 1) {
                        msg = "لطفا ساعت هشدار اقساط را انتخاب نمایید.";
                        hasError = Boolean.TRUE;
                    }
                }
                if (hasError) {
                    G.showMessage(msg);
                } else {
                    // A zero result from insertInstallment or updateInstallment skips the success
                    // path and falls through to the error toast.
                    if(installmentId==0){
                        // The nonzero value returned here is written into the time field of every
                        // payment row generated below.
                        Long kind = installmentDatabase.insertInstallment(contract);
                        if(kind!=0){
                            // Calendar.MONTH is 0-based, hence the -1. The time is set to
                            // 01:00:00.000, so a one-hour clock change while whole days are added
                            // moves it to 00:00 or 02:00 and the formatted day stays the same.
                            Calendar calendar=Calendar.getInstance();
                            Calendar calendar2=Calendar.getInstance();
                            calendar.set(Calendar.YEAR,Integer.parseInt(contract.startDate.split("-")[0]));
                            calendar.set(Calendar.MONTH,(Integer.parseInt(contract.startDate.split("-")[1])-1));
                            calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(contract.startDate.split("-")[2]));
                            calendar.set(Calendar.HOUR_OF_DAY,1);
                            calendar.set(Calendar.MINUTE,0);
                            calendar.set(Calendar.SECOND,0);
                            calendar.set(Calendar.MILLISECOND,0);
                            calendar2.set(Calendar.YEAR,Integer.parseInt(contract.startDate.split("-")[0]));
                            calendar2.set(Calendar.MONTH,(Integer.parseInt(contract.startDate.split("-")[1])-1));
                            calendar2.set(Calendar.DAY_OF_MONTH,Integer.parseInt(contract.startDate.split("-")[2]));
                            calendar2.set(Calendar.HOUR_OF_DAY,1);
                            calendar2.set(Calendar.MINUTE,0);
                            calendar2.set(Calendar.SECOND,0);
                            calendar2.set(Calendar.MILLISECOND,0);

                            int firstYear,firstMonth,firstDay;
                            // One Installment object is refilled and passed to insertPayment on
                            // each iteration. Every row gets the same amount and paid false; only
                            // dueDate changes.
                            Installment payment=new Installment();
                            switch (contract.extraCount){
                                // Weekly and two-weekly repeats step the Gregorian start date
                                // prepared above by 7 or 14 days.
                                case 1:Long weekStep=86400000L*7;
                                    // Each row is formatted as yyyy-MM-dd with Locale.US, which
                                    // gives ASCII digits, before the calendar advances. A start of
                                    // 2024-03-01 with count 3 gives 2024-03-01, 2024-03-08 and
                                    // 2024-03-15.
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        calendar.setTimeInMillis(calendar.getTimeInMillis()+weekStep);
                                    }
                                    break;
                                // Same loop with a 14-day step: 2024-03-01 with count 3 gives
                                // 2024-03-01, 2024-03-15 and 2024-03-29.
                                case 2:Long TwoWeek=86400000L*7*2;
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        calendar.setTimeInMillis(calendar.getTimeInMillis()+TwoWeek);
                                    }
                                    break;
                                // Monthly and longer periods step the month in startDateHolder's
                                // year/month/day form and convert each step with
                                // toGregorianPaddedString. firstDay never changes, so every row
                                // uses the start day number. A start of 1402/11/15 with count 3
                                // gives 1402/11, 1402/12 and 1403/1, each on day 15.
                                case 3:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // A one-month step wraps from month 12 to month 1 of the
                                        // next year.
                                        if (firstMonth + 1 > 12) {
                                            firstYear += 1;
                                            firstMonth = 1;
                                        } else firstMonth += 1;
                                    }
                                    break;
                                case 4:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // Adding 2 passes 12 by at most 2, so one subtraction is
                                        // enough: month 11 becomes 13, which is month 1 of the
                                        // next year.
                                        firstMonth+=2;
                                        if (firstMonth > 12) {
                                            firstYear += 1;
                                            firstMonth -= 12;
                                        }
                                    }
                                    break;
                                case 5:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // Three-month step: month 10 becomes 13, wrapped to 1 of
                                        // the next year, and month 12 becomes 15, wrapped to 3.
                                        firstMonth+=3;
                                        if (firstMonth > 12) {
                                            firstYear += 1;
                                            firstMonth -= 12;
                                        }
                                    }
                                    break;
                                case 6:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // Four-month step: month 9 becomes 13, which is month 1 of
                                        // the next year, and 12 becomes 16, which is 4.
                                        firstMonth+=4;
                                        if (firstMonth > 12) {
                                            firstYear += 1;
                                            firstMonth -= 12;
                                        }
                                    }
                                    break;
                                case 7:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // Five-month step: month 8 becomes 13, which is 1 of the
                                        // next year, and 12 becomes 17, which is 5.
                                        firstMonth+=5;
                                        if (firstMonth > 12) {
                                            firstYear += 1;
                                            firstMonth -= 12;
                                        }
                                    }
                                    break;
                                case 8:firstYear=Integer.parseInt(startDateHolder[0].split("/")[0]);
                                    firstMonth=Integer.parseInt(startDateHolder[0].split("/")[1]);
                                    firstDay=Integer.parseInt(startDateHolder[0].split("/")[2]);
                                    for(int j=0;j<contract.installmentCount;j++) {
                                        payment.time=kind;
                                        payment.amount =contract.otherText;
                                        payment.dueDate=DateConverter.toGregorianPaddedString(firstYear,firstMonth,firstDay,"-");
                                        payment.paid =false;
                                        installmentDatabase.insertPayment(payment);
                                        // Six-month step: month 7 becomes 13 (1 of the next year)
                                        // and 12 becomes 18 (6). No step exceeds 6, so one wrap
                                        // per step covers every case.
                                        firstMonth+=6;
                                        if (firstMonth > 12) {
                                            firstYear += 1;
                                            firstMonth -= 12;
                                        }
                                    }
                                    break;
                            }


                            // The return after finish keeps the error toast below from also
                            // appearing.
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }else{
                        // Writes only the contract row for this id. No payment rows are created or
                        // changed here, so the schedule stays as the insert generated it.
                        Long kind = installmentDatabase.updateInstallment(installmentId+"",contract);
                        if(kind!=0){
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }

                        // Reached only when the insert or update returned 0.
                        Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();


                }


            }
        });






    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so bank events are delivered only while the activity
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }




    /**
     * Reminder-day picker: the five buttons set payDayCode 1 to 5 (same day, or 1, 2, 3 or 4 days
     * before) with the matching label. Save stores that code only when the reminder is on.
     */
    public void showPayDateDialog(){

        payDateDialog = new Dialog(context);

        payDateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        payDateDialog.setCancelable(true);
        payDateDialog.setCanceledOnTouchOutside(true);
        payDateDialog.setContentView(R.layout.popup_date_installment);
        LinearLayout rotate = payDateDialog.findViewById(R.id.rootLayout);
        Animation aniScale = AnimationUtils.loadAnimation(context,R.anim.zoomin);
        aniScale.setDuration(200);
        rotate.startAnimation(aniScale);
        G.scaleWidth(rotate,1.1764706F,true);
        TextView btn1 = payDateDialog.findViewById(R.id.btn1);
        TextView btn2 = payDateDialog.findViewById(R.id.btn2);
        TextView btn3 = payDateDialog.findViewById(R.id.btn3);
        TextView btn4 = payDateDialog.findViewById(R.id.btn4);
        TextView btn5 = payDateDialog.findViewById(R.id.btn5);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDayCode=1;
                payDateText.setText("همان روز");
                payDateDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDayCode=2;
                payDateText.setText("1 روز قبل");
                payDateDialog.dismiss();
            }
        });btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDayCode=3;
                payDateText.setText("2 روز قبل");
                payDateDialog.dismiss();
            }
        });btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDayCode=4;
                payDateText.setText("3 روز قبل");
                payDateDialog.dismiss();
            }
        });btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDayCode=5;
                payDateText.setText("4 روز قبل");
                payDateDialog.dismiss();
            }
        });

        payDateDialog.show();

    }
    /**
     * Repeat-period picker: buttons 1 to 8 set repeatCode 1 to 8. The save code's switch on this
     * value decides how due dates step: 7 or 14 days, or 1 to 6 months.
     */
    public void showRepeatDialog(){

        repeatDialog = new Dialog(context);

        repeatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        repeatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        repeatDialog.setCancelable(true);
        repeatDialog.setCanceledOnTouchOutside(true);
        repeatDialog.setContentView(R.layout.popup_repeat_installment);
        LinearLayout rotate = repeatDialog.findViewById(R.id.rootLayout);
        Animation aniScale = AnimationUtils.loadAnimation(context,R.anim.zoomin);
        aniScale.setDuration(200);
        rotate.startAnimation(aniScale);
        G.scaleWidth(rotate,1.1764706F,true);
        TextView btn1 = repeatDialog.findViewById(R.id.btn1);
        TextView btn2 = repeatDialog.findViewById(R.id.btn2);
        TextView btn3 = repeatDialog.findViewById(R.id.btn3);
        TextView btn4 = repeatDialog.findViewById(R.id.btn4);
        TextView btn5 = repeatDialog.findViewById(R.id.btn5);
        TextView btn6 = repeatDialog.findViewById(R.id.btn6);
        TextView btn7 = repeatDialog.findViewById(R.id.btn7);
        TextView btn8= repeatDialog.findViewById(R.id.btn8);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=1;
                repeatText.setText("هفتگی");
                repeatDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=2;
                repeatText.setText("دو هفته یکبار");
                repeatDialog.dismiss();
            }
        });btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=3;
                repeatText.setText("ماهانه");
                repeatDialog.dismiss();
            }
        });btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=4;
                repeatText.setText("دو ماه یکبار");
                repeatDialog.dismiss();
            }
        });btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=5;
                repeatText.setText("سه ماه یکبار");
                repeatDialog.dismiss();
            }
        });btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=6;
                repeatText.setText("چهار ماه یکبار");
                repeatDialog.dismiss();
            }
        });btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=7;
                repeatText.setText("پنج ماه یکبار");
                repeatDialog.dismiss();
            }
        });btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCode=8;
                repeatText.setText("شش ماه یکبار");
                repeatDialog.dismiss();
            }
        }); repeatDialog.show();

    }

    /**
     * Type picker: button 1 sets typeCode 1 and shows the three extra sections, while buttons 2 to
     * 4 set codes 2 to 4 and hide them. Changing the type does not clear bankId, and only type 1
     * requires a bank on save.
     */
    public void showTypeDialog(){

        typeDialog = new Dialog(context);

        typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        typeDialog.setCancelable(true);
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.setContentView(R.layout.popup_type_installment);
        LinearLayout rotate = typeDialog.findViewById(R.id.rootLayout);
        Animation aniScale = AnimationUtils.loadAnimation(context,R.anim.zoomin);
        aniScale.setDuration(200);
        rotate.startAnimation(aniScale);
        G.scaleWidth(rotate,1.1764706F,true);
        TextView btn1 = typeDialog.findViewById(R.id.btn1);
        TextView btn2 = typeDialog.findViewById(R.id.btn2);
        TextView btn3 = typeDialog.findViewById(R.id.btn3);
        TextView btn4 = typeDialog.findViewById(R.id.btn4);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeCode=1;
                typeText.setText("وام");
                sectionLayout.setVisibility(View.VISIBLE);
                section4Layout.setVisibility(View.VISIBLE);
                section5Layout.setVisibility(View.VISIBLE);
                typeDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeCode=2;
                typeText.setText("لیزینگ");
                sectionLayout.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
                section5Layout.setVisibility(View.GONE);
                typeDialog.dismiss();

            }
        });btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeCode=3;
                typeText.setText("کمک");
                sectionLayout.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
                section5Layout.setVisibility(View.GONE);
                typeDialog.dismiss();
            }
        });btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeCode=4;
                typeText.setText("شهریه");
                sectionLayout.setVisibility(View.GONE);
                section4Layout.setVisibility(View.GONE);
                section5Layout.setVisibility(View.GONE);
                typeDialog.dismiss();
            }
        });

        typeDialog.show();

    }



}
