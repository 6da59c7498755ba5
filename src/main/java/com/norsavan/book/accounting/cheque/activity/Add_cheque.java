/*
 * Presents a form that creates or edits one cheque record and writes it through ChequeDatabase.
 * onCreate binds the views and installs handlers for the two-way toggles, the date pickers and the
 * image pickers. When the launching intent carries extras, it loads the cheque named by the "id"
 * extra and replays its values into the form. Person and bank choices are made in dialogs whose
 * adapters post PersonSelectedEvent and BankSelectedEvent on EventBus, which the activity receives
 * only between onStart and onStop. Dates are picked as Jalali values and kept as "y/m/d" strings
 * in one-element arrays, and are converted to Gregorian strings only when the save button builds
 * the Cheque.
 */
package com.norsavan.book.accounting.cheque.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.esafirm.imagepicker.model.Image;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.cheque.model.PeopleAdapter;
import com.norsavan.book.accounting.cheque.model.PersonSelectedEvent;
import com.norsavan.book.accounting.people.adapter.BankListAdapter;
import com.norsavan.book.accounting.people.adapter.BankSelectedEvent;
import com.norsavan.book.accounting.people.activity.Add_People;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds all form state in instance fields; the listeners created in onCreate read and write these
 * fields, so the save handler sees whatever the last tap, dialog or edit-mode load left there.
 */
public class Add_cheque extends AppCompatActivity {
    Context context;

    /**
     * 0 for give and 1 for pay; set only by the two toggle buttons, including when edit mode
     * replays them with callOnClick.
     */
    Integer paymentType = 0;
    /**
     * A 1-based index into G.bankNames, where 0 means no bank has been chosen and blocks saving.
     */
    Integer bankId = 0;
    /**
     * Status copied into the cheque on save; it starts at 0, and the two status buttons set only 0
     * or 4.
     */
    Integer state = 0;
    /**
     * Set from a PersonSelectedEvent or from the loaded cheque and saved together with personName,
     * which is the value validation checks.
     */
    Integer personId = 0;
    /**
     * Stays 0 for a new cheque; a non-zero value taken from the intent makes save call
     * updateCheque instead of insertCheque.
     */
    Integer chequeId = 0;
    String personName = "";

    Button payButton;
    Button giveButton;

    TextView personView;
    TextView bankNameView;
    TextView regDateView;
    TextView checkDateView;
    TextView pDateTimeView;
    TextView oDateTimeView;
    Button stateFourButton;
    Button stateZeroButton;
    Button insertBankButton;

    RelativeLayout frontImageButton;
    RoundedImageView frontImageView;

    RelativeLayout backImageButton;
    RoundedImageView backImageView;
    /**
     * The image view that receives the next cropped result; each image button sets it just before
     * launching the picker, so the result lands on the view whose button started the flow.
     */
    RoundedImageView targetImageView;

    ChequeDatabase chequeRepository;
    SwitchButton pDateTimeSwitch;
    SwitchButton oDateTimeSwitch;


    /**
     * One-element arrays let showDateTimePicker write the chosen value back into these fields
     * through its parameters. Dates hold an unpadded "year/month/day" (month 5 and day 7 give
     * ".../5/7"), and times hold an unpadded "hour:minute" (9 and 5 give "9:5"); an empty string
     * means nothing has been picked yet.
     */
    String[] regDate = {""};
    String[] checkDate = {""};
    String[] pDateTime = {""};
    String[] pTime = {""};
    String[] oDateTime = {""};
    String[] oTime = {""};

    /**
     * Suppresses the switch listeners' automatic picker for one change. It is set true just before
     * code turns a switch on by itself, and both switch listeners reset it to false on every
     * change.
     */
    boolean timeSetByUser = false;

    /**
     * Created by showPeopleDialog; when it is non-null, peopleRepository and peopleList are also
     * set, which onResume and the person event handler rely on.
     */
    Dialog peopleDialog = null;
    RecyclerView peopleList;
    /**
     * Either 0 or 1, toggled by the mark view in the people dialog and passed to searchPeople as a
     * string.
     */
    Integer peopleFilterMode = 0;

    EditText priceEdit;
    EditText checkNumberEdit;
    EditText branchEdit;
    EditText descriptionEdit;

    ImageView backArrow;
    Dialog bankListDialog = null;
    Dialog dateTimeDialog = null;
    PeopleDbHelper peopleRepository;


    /**
     * Opens a list built from G.bankIds; the choice comes back through a BankSelectedEvent whose
     * handler dismisses this dialog. A new dialog replaces the field on every tap.
     */
    public void showBankDialog() {


        bankListDialog = new Dialog(context);
        bankListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bankListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bankListDialog.setCancelable(true);
        bankListDialog.setCanceledOnTouchOutside(true);
        bankListDialog.setContentView(R.layout.popup_bank_list);

        LinearLayout rootLayout = bankListDialog.findViewById(R.id.rootLayout);


        final Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomin.setDuration(200L);

        rootLayout.startAnimation(zoomin);
        G.scaleWidth(rootLayout, 1.1764706F, true);

        androidx.recyclerview.widget.RecyclerView recyclerView = bankListDialog.findViewById(R.id.recycel_bank);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(new BankListAdapter(context, G.bankIds));
        bankListDialog.show();


    }


    /**
     * Builds a picker dialog that writes its result into dateValues[0], into timeValues[0] when
     * timeEnabled is true, and into dateView. timeValues and switchButton are read only when
     * timeEnabled is true, so date-only callers pass null. When a switchButton is given, it is
     * turned on after a pick; the switches' own listeners pass null so that a pick does not touch
     * the switch again.
     */
    public void showDateTimePicker(final boolean timeEnabled, final TextView dateView, final String[] dateValues, final String[] timeValues, final SwitchButton switchButton) {

        dateTimeDialog = new Dialog(context);
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dateTimeDialog.setCancelable(true);
        dateTimeDialog.setCanceledOnTouchOutside(true);
        dateTimeDialog.setContentView(R.layout.popup_dateandtime);

        LinearLayout rootLayout = dateTimeDialog.findViewById(R.id.rootLayout);


        final Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);

        final NumberPicker monthPicker = dateTimeDialog.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = dateTimeDialog.findViewById(R.id.year_picker);
        final NumberPicker dayPicker = dateTimeDialog.findViewById(R.id.day_picker);

        final NumberPicker timeNumberPickerHour = dateTimeDialog.findViewById(R.id.houre_picker);
        final NumberPicker timeNumberPickerMin = dateTimeDialog.findViewById(R.id.min_picker);

        RelativeLayout timePciLayout = dateTimeDialog.findViewById(R.id.rel_sec1);

        Button ok_btn = dateTimeDialog.findViewById(R.id.ok_btn);
        zoomin.setDuration(200L);
        rootLayout.startAnimation(zoomin);
        G.scaleWidth(rootLayout, 1.1764706F, true);

        // The bounds are Jalali years, matching the start value taken from toJalaliString below.
        yearPicker.setMinValue(1360);
        yearPicker.setMaxValue(1430);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The formatter only pads the displayed number (7 shows as 07); getValue still returns the
        // plain int, so the stored strings stay unpadded.
        monthPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
            public String format(int value) {




                return String.format("%02d", value);

            }
        });

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
            public String format(int value) {




                return String.format("%02d", value);

            }
        });

        timeNumberPickerHour.setMinValue(0);
        timeNumberPickerHour.setMaxValue(23);
        timeNumberPickerHour.setFormatter(new android.widget.NumberPicker.Formatter() {
            public String format(int value) {




                return String.format("%02d", value);

            }
        });
        timeNumberPickerMin.setMinValue(0);
        timeNumberPickerMin.setMaxValue(59);
        timeNumberPickerMin.setFormatter(new android.widget.NumberPicker.Formatter() {
            public String format(int value) {




                return String.format("%02d", value);

            }
        });

        // Date-only pickers hide the hour and minute section; its pickers are still given values
        // below, but those values are never read.
        if (!timeEnabled) {
            timePciLayout.setVisibility(View.GONE);
        }
        // The picker opens on today's date every time rather than on a previously chosen value.
        // Calendar.MONTH is zero-based, hence the +1 before conversion.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat newDateTime = new SimpleDateFormat("dd/MM/yyyy");
        String persianDate = DateConverter.toJalaliString((int) c.get(Calendar.YEAR),
                (int) c.get(Calendar.MONTH) + 1,
                (int) c.get(Calendar.DAY_OF_MONTH), "/");


        // toJalaliString with "/" yields year, month and day at split positions 0, 1 and 2.
        yearPicker.setValue(Integer.parseInt(persianDate.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(persianDate.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(persianDate.split("/")[2]));
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        // The current time formatted as "HH-mm", for example "09-05", is split on '-' and parsed,
        // which gives hour 9 and minute 5.
        SimpleDateFormat nowDateTime = new SimpleDateFormat("HH-mm");
        String strDate = nowDateTime.format(new Date());

        timeNumberPickerMin.setValue(Integer.parseInt(strDate.split("-")[1]));
        timeNumberPickerHour.setValue(Integer.parseInt(strDate.split("-")[0]));


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches store the same date string; the timed branch also stores the time
                // and shows the date and time joined by a fixed separator word.
                if (!timeEnabled) {
                    dateValues[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    dateView.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue());
                } else {
                    dateValues[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    timeValues[0] = timeNumberPickerHour.getValue() + ":" + timeNumberPickerMin.getValue();
                    dateView.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue() + " ساعت " + timeNumberPickerHour.getValue() + ":" + timeNumberPickerMin.getValue());

                    // If the switch was off, timeSetByUser becomes true so the change fired by
                    // setChecked does not reopen this picker; if the switch was already on, the
                    // flag is set false.
                    if (switchButton != null) {
                        timeSetByUser = !switchButton.isChecked();
                        switchButton.setChecked(true);
                    }
                }

                dateTimeDialog.dismiss();
            }
        });
        dateTimeDialog.show();


    }

    /**
     * Handles two steps of the image flow. Request code 0 is the picker started by either image
     * button, and its image goes to the crop screen. The crop result then comes back into this
     * method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Only the first image is used; a null or empty list, or a picker result other than
            // RESULT_OK, ends the flow with the target view unchanged.
            List<Image> images = ImagePicker.getImages(intent);
            if (images != null && !images.isEmpty()) {

                Uri mImageCaptureUri = Uri.fromFile(new File(images.get(0).getPath()));


                CropImage.ActivityBuilder Cropper = CropImage.activity(mImageCaptureUri);


                Cropper.setGuidelines(CropImageView.Guidelines.ON);

                // The crop activity is started for this activity, so its result comes back into
                // this same method.
                Cropper.start(Add_cheque.this);
            }
        }

        // 203 is the result of the crop screen
        if (resultCode == RESULT_OK && requestCode != 204 && requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);

            // The compressor reads the cropped file and writes a JPEG at quality 60 into the app's
            // databases folder; the name of the returned file is what gets stored.
            File input = new File(result.getUri().getPath());
            File compressedImage = new File(input.getPath());

            try {
                Compressor compressor = new Compressor(this);
                compressor.setQuality(60);
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                compressor.setDestinationDirectoryPath(this.getApplicationInfo().dataDir + "/databases/");
                compressedImage = compressor.compressToFile(compressedImage);
                // Only the file name goes into the tag. The save handler copies the tag into
                // serial or owner, and edit mode rebuilds the full path from the same data
                // directory.
                targetImageView.setTag(compressedImage.getName());
                targetImageView.setImageBitmap(BitmapFactory.decodeFile(this.getApplicationInfo().dataDir + "/databases/" + compressedImage.getName()));
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Wires every view and listener before loading an existing cheque, so the callOnClick calls in
     * the edit branch find their listeners already installed; the save listener is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_cheque);
        // Window.setStatusBarColor is available only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.browndarkmain));
        }

        context = this;


        payButton = findViewById(R.id.check_pay);
        giveButton = findViewById(R.id.check_give);


        personView = findViewById(R.id.edit_userrowid);
        bankNameView = findViewById(R.id.edit_bankid);
        stateFourButton = findViewById(R.id.state_4);
        stateZeroButton = findViewById(R.id.state_0);
        regDateView = findViewById(R.id.edit_date_reg);
        insertBankButton = findViewById(R.id.insert_bank);
        checkDateView = findViewById(R.id.edit_date_check);
        pDateTimeView = findViewById(R.id.edit_p_datetime);
        oDateTimeView = findViewById(R.id.edit_o_datetime);

        frontImageButton = findViewById(R.id.btn_img);
        backImageButton = findViewById(R.id.btn_back_img);
        backImageButton = findViewById(R.id.btn_back_img);

        frontImageView = findViewById(R.id.img_img);
        backImageView = findViewById(R.id.img_back_img);

        pDateTimeSwitch = findViewById(R.id.switch_button);
        oDateTimeSwitch = findViewById(R.id.switch_button1);
        priceEdit = findViewById(R.id.price_check_);
        checkNumberEdit = findViewById(R.id.num_check_);
        branchEdit = findViewById(R.id.edit_shobe);
        descriptionEdit = findViewById(R.id.edit_description);

        backArrow = findViewById(R.id.img_back);

        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.add(Calendar.DAY_OF_MONTH, -2);


        // An empty tag means no image. The tags must be non-null because the save handler calls
        // getTag().toString() on both.
        frontImageView.setTag("");
        backImageView.setTag("");

        chequeRepository = new ChequeDatabase(context);
        // The watcher inserts grouping commas as the user types, and the save handler strips them
        // again.
        priceEdit.addTextChangedListener(new CurrencyTextWatcher(priceEdit, "#,###"));

        // Pay and give act as a two-state toggle: each button sets paymentType and swaps the
        // filled and empty styles between the two buttons.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                paymentType = 1;
                payButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_fill));
                giveButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_empty));
                payButton.setTextColor(getResources().getColor(R.color.white));
                giveButton.setTextColor(getResources().getColor(R.color.browndarkmain));
            }
        });

        giveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentType = 0;
                payButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_empty));
                giveButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_fill));
                payButton.setTextColor(getResources().getColor(R.color.browndarkmain));
                giveButton.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // The same toggle pattern applies to status 0 and status 4.
        stateZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 0;
                stateZeroButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_fill));
                stateFourButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_empty));
                stateZeroButton.setTextColor(getResources().getColor(R.color.white));
                stateFourButton.setTextColor(getResources().getColor(R.color.browndarkmain));
            }
        });

        stateFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 4;
                stateZeroButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_empty));
                stateFourButton.setBackground(getResources().getDrawable(R.drawable.border_button_brown_fill));
                stateZeroButton.setTextColor(getResources().getColor(R.color.browndarkmain));
                stateFourButton.setTextColor(getResources().getColor(R.color.white));
            }
        });


        // Today's date only seeds the hints; regDate and checkDate stay empty until a pick is
        // made, so an untouched field still fails validation.
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat newDateTime = new SimpleDateFormat("dd/MM/yyyy");
        String persianDate = DateConverter.toJalaliString((int) c.get(Calendar.YEAR),
                (int) c.get(Calendar.MONTH) + 1,
                (int) c.get(Calendar.DAY_OF_MONTH), "/");

        regDateView.setHint(persianDate);
        checkDateView.setHint(persianDate);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        personView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPeopleDialog();
            }
        });
        bankNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBankDialog();
            }
        });

        // Registration and due dates are date-only, so no time array or switch is passed.
        regDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(false, regDateView, regDate, null, null);
            }
        });
        checkDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(false, checkDateView, checkDate, null, null);
            }
        });

        // Timed pickers pass the matching switch, so a pick from the text view also turns its
        // reminder on.
        pDateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(true, pDateTimeView, pDateTime, pTime, pDateTimeSwitch);
            }
        });

        oDateTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(true, oDateTimeView, oDateTime, oTime, oDateTimeSwitch);
            }
        });


        // The two image buttons differ only in the view they set as the target; request code 0
        // routes the result to the picker branch of onActivityResult.
        frontImageButton.setOnClickListener(new View.OnClickListener() {//Imagebutton gallery
            @Override

            public void onClick(View view) {
                targetImageView = frontImageView;
                ImagePicker imagePicker = ImagePicker.create(Add_cheque.this);
                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                startActivityForResult(imagePicker.getIntent(Add_cheque.this), 0);

            }

        });


        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetImageView = backImageView;
                ImagePicker imagePicker = ImagePicker.create(Add_cheque.this);
                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                startActivityForResult(imagePicker.getIntent(Add_cheque.this), 0);

            }

        });


        // Turning a switch on by hand opens the picker so a date can be chosen, while code-driven
        // changes skip it through timeSetByUser. Turning a switch off keeps the old date, but save
        // ignores that date while the switch is off.
        pDateTimeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!timeSetByUser) {
                        showDateTimePicker(true, pDateTimeView, pDateTime, pTime, null);
                    }
                }
                timeSetByUser = false;
            }
        });

        oDateTimeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!timeSetByUser) {
                        showDateTimePicker(true, oDateTimeView, oDateTime, oTime, null);
                    }
                }

                timeSetByUser = false;
            }
        });


        // Any extras switch the screen into edit mode. The "id" extra must hold a numeric string,
        // which becomes chequeId and selects the record to load.
        if (getIntent().getExtras() != null) {

            chequeId = Integer.valueOf(getIntent().getExtras().getString("id"));
            Cheque chequeInfo = chequeRepository.getCheque("" + chequeId);
            priceEdit.setText(chequeInfo.amount);
            personId = chequeInfo.personId;
            personName = chequeInfo.holderName;
            personView.setText(personName);

            // The cheque number field is loaded from bankIds, and the save handler writes it back
            // there.
            checkNumberEdit.setText(chequeInfo.bankIds);

            state = chequeInfo.status;
            // callOnClick reuses the buttons' styling and sets state. A stored status of 1, 2 or 3
            // (passed, returned, cancelled) selects neither button and is saved unchanged.
            if (state == 4) {
                stateFourButton.callOnClick();
            } else if (state == 0) {
                stateZeroButton.callOnClick();
            }

            // Any non-zero kind selects pay, which sets paymentType to 1.
            paymentType = chequeInfo.kind;
            if (paymentType == 0) {
                giveButton.callOnClick();
            } else {
                payButton.callOnClick();
            }

            // The stored registration and due dates are split on '-' into year, month and day and
            // converted for display. regDate and checkDate get the same strings, so an unchanged
            // save converts them back.
            regDate[0] = DateConverter.toJalaliString(Integer.parseInt(chequeInfo.reference.split("-")[0]),
                    (int) Integer.parseInt(chequeInfo.reference.split("-")[1]),
                    (int) Integer.parseInt(chequeInfo.reference.split("-")[2]), "/");
            regDateView.setText(DateConverter.toJalaliString(Integer.parseInt(chequeInfo.reference.split("-")[0]),
                    (int) Integer.parseInt(chequeInfo.reference.split("-")[1]),
                    (int) Integer.parseInt(chequeInfo.reference.split("-")[2]), "/"));
            checkDate[0] = DateConverter.toJalaliString(Integer.parseInt(chequeInfo.dueDate.split("-")[0]),
                    (int) Integer.parseInt(chequeInfo.dueDate.split("-")[1]),
                    (int) Integer.parseInt(chequeInfo.dueDate.split("-")[2]), "/");
            checkDateView.setText(DateConverter.toJalaliString(Integer.parseInt(chequeInfo.dueDate.split("-")[0]),
                    (int) Integer.parseInt(chequeInfo.dueDate.split("-")[1]),
                    (int) Integer.parseInt(chequeInfo.dueDate.split("-")[2]), "/"));
            // bankIndex is 1-based, so index 1 shows G.bankNames[0].
            bankId = chequeInfo.bankIndex;
            bankNameView.setText(G.bankNames[bankId - 1]);
            // The branch field is loaded from description, and the save handler writes it back
            // there.
            branchEdit.setText(chequeInfo.description);

            // The first reminder keeps its date in bankName with '/' separators and its time in
            // accountNumber. timeSetByUser is raised first so that switching on here does not open
            // the picker.
            if (chequeInfo.notifyEnabled) {
                timeSetByUser = true;
                pDateTimeSwitch.setChecked(true);
                pDateTimeView.setText(DateConverter.toJalaliString(Integer.parseInt(chequeInfo.bankName.split("/")[0]),
                        (int) Integer.parseInt(chequeInfo.bankName.split("/")[1]),
                        (int) Integer.parseInt(chequeInfo.bankName.split("/")[2]), "/")
                        + " ساعت " + chequeInfo.accountNumber);
                pDateTime[0] =  DateConverter.toJalaliString(Integer.parseInt(chequeInfo.bankName.split("/")[0]),
                        (int) Integer.parseInt(chequeInfo.bankName.split("/")[1]),
                        (int) Integer.parseInt(chequeInfo.bankName.split("/")[2]), "/");
                pTime[0]= chequeInfo.accountNumber;

            }
            // The second reminder keeps its date in phone and its time in branch, with the same
            // picker suppression.
            if (chequeInfo.alarmEnabled) {
                timeSetByUser = true;
                oDateTimeSwitch.setChecked(true);
                oDateTimeView.setText(DateConverter.toJalaliString(Integer.parseInt(chequeInfo.phone.split("/")[0]),
                        (int) Integer.parseInt(chequeInfo.phone.split("/")[1]),
                        (int) Integer.parseInt(chequeInfo.phone.split("/")[2]), "/")
                        + " ساعت " + chequeInfo.branch);
                oDateTime[0] = DateConverter.toJalaliString(Integer.parseInt(chequeInfo.phone.split("/")[0]),
                        (int) Integer.parseInt(chequeInfo.phone.split("/")[1]),
                        (int) Integer.parseInt(chequeInfo.phone.split("/")[2]), "/");
                oTime[0] = chequeInfo.branch;

            }
            // Reset so that later manual switch changes open the picker again.
            timeSetByUser = false;

            // serial and owner hold image file names in the databases folder; an empty name leaves
            // the view's tag as the empty string set earlier.
            if (chequeInfo.serial.length() > 0) {
                frontImageView.setTag(chequeInfo.serial);
                frontImageView.setImageBitmap(BitmapFactory.decodeFile(this.getApplicationInfo().dataDir + "/databases/" + chequeInfo.serial));
            }
            if (chequeInfo.owner.length() > 0) {
                backImageView.setTag(chequeInfo.owner);
                backImageView.setImageBitmap(BitmapFactory.decodeFile(this.getApplicationInfo().dataDir + "/databases/" + chequeInfo.owner));
            }
            descriptionEdit.setText(chequeInfo.note);

        }


        // Builds a new Cheque from the current form on each tap, then either inserts it or updates
        // the record named by chequeId.
        insertBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cheque insertCheque = new Cheque();
                insertCheque.kind = paymentType;
                insertCheque.personId = personId;
                insertCheque.holderName = personName;
                // The commas added by CurrencyTextWatcher are removed, so "1,250,000" is stored as
                // "1250000".
                insertCheque.amount = priceEdit.getText().toString().replace(",", "");
                insertCheque.bankIds = checkNumberEdit.getText().toString();
                insertCheque.status = state;
                // Unpicked dates are not converted. These two dates are joined with '-' while the
                // reminder dates below use '/', matching the separators the edit branch splits on.
                if (regDate[0].length() > 0) {
                    insertCheque.reference = DateConverter.toGregorianPaddedString(Integer.parseInt(regDate[0].split("/")[0]),
                            (int) Integer.parseInt(regDate[0].split("/")[1]),
                            (int) Integer.parseInt(regDate[0].split("/")[2]), "-");
                }
                if (checkDate[0].length() > 0) {
                    insertCheque.dueDate = DateConverter.toGregorianPaddedString(Integer.parseInt(checkDate[0].split("/")[0]),
                            (int) Integer.parseInt(checkDate[0].split("/")[1]),
                            (int) Integer.parseInt(checkDate[0].split("/")[2]), "-");
                }
                insertCheque.bankIndex = bankId;
                insertCheque.description = branchEdit.getText().toString();
                // A reminder counts only if its switch is on and a date was picked; otherwise its
                // date and time fields are stored as empty strings.
                insertCheque.notifyEnabled = pDateTimeSwitch.isChecked() && pDateTime[0].length() > 0;
                if (insertCheque.notifyEnabled) {
                    insertCheque.bankName = DateConverter.toGregorianPaddedString(Integer.parseInt(pDateTime[0].split("/")[0]),
                            (int) Integer.parseInt(pDateTime[0].split("/")[1]),
                            (int) Integer.parseInt(pDateTime[0].split("/")[2]), "/");
                    insertCheque.accountNumber = pTime[0];
                } else {
                    insertCheque.accountNumber = "";
                    insertCheque.bankName = "";
                }
                insertCheque.alarmEnabled = oDateTimeSwitch.isChecked() && oDateTime[0].length() > 0;
                if (insertCheque.alarmEnabled) {
                    insertCheque.phone = DateConverter.toGregorianPaddedString(Integer.parseInt(oDateTime[0].split("/")[0]),
                            (int) Integer.parseInt(oDateTime[0].split("/")[1]),
                            (int) Integer.parseInt(oDateTime[0].split("/")[2]), "/");
                    insertCheque.branch = oTime[0];
                } else {
                    insertCheque.phone = "";
                    insertCheque.branch = "";
                }
                // The tags hold the compressed file names from onActivityResult or the names
                // loaded in edit mode, or the empty string when no image was chosen.
                insertCheque.serial = frontImageView.getTag().toString();

                insertCheque.owner = backImageView.getTag().toString();


                insertCheque.note = descriptionEdit.getText().toString();
                // The else-if chain reports only the first missing value, checked in this order:
                // person, amount, registration date, due date, then bank.
                Boolean err = false;
                if (insertCheque.holderName.length() == 0) {
                    err = true;
                    G.showMessage("لطفا طرف حساب را انتخاب نمایید.");

                } else if (insertCheque.amount.length() == 0) {
                    err = true;
                    G.showMessage("لطفا مبلغ چک را وارد نمایید.");

                } else if (insertCheque.reference.length() == 0) {
                    err = true;
                    G.showMessage("لطفا تاریخ ثبت چک را انتخاب نمایید.");

                } else if (insertCheque.dueDate.length() == 0) {
                    err = true;
                    G.showMessage("لطفا تاریخ سررسید چک را انتخاب نمایید.");

                } else if (insertCheque.bankIndex == 0) {
                    err = true;
                    G.showMessage("لطفا بانک را انتخاب نمایید.");

                }

                // A zero result from the repository shows an error toast and keeps the form open
                // for another try; a non-zero result closes the activity.
                if (!err) {
                    if (chequeId == 0) {
                        if (chequeRepository.insertCheque(insertCheque) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (chequeRepository.updateCheque("" + chequeId, insertCheque) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }


        });


    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Delivered on the main thread while the activity is registered between onStart and onStop.
     * The id arrives as a string and must parse as an integer. Events are ignored until the people
     * dialog has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonSelectedEvent event) {
        if (peopleDialog != null) {
            peopleDialog.dismiss();
            personView.setText(event.getName());
            personName = event.getName();
            personId = Integer.parseInt(event.getId());
        }

    }
    /**
     * Follows the same pattern for banks; the index stored in bankId is the 1-based value that
     * save and edit mode use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BankSelectedEvent Event) {
        if (bankListDialog != null) {
            bankListDialog.dismiss();
            bankNameView.setText(Event.getBankName());
            bankId = Event.getBankIndex();
        }

    }





    /**
     * Rebuilds the people list with an empty search, so a person added in Add_People, which is
     * opened from the dialog, shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (peopleDialog != null) {
            peopleList.setAdapter(new PeopleAdapter(context, peopleRepository.searchPeople("","0")));
        }
    }

    /**
     * Registering here and unregistering in onStop limits event delivery to the time the activity
     * is started.
     */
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
     * Builds a new searchable people dialog on each call, and taps in its adapter send a
     * PersonSelectedEvent. It also creates peopleRepository, which onResume needs.
     */
    public void showPeopleDialog() {


        peopleDialog = new Dialog(context);
        peopleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        peopleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        peopleDialog.setCancelable(true);
        peopleDialog.setCanceledOnTouchOutside(true);
        peopleDialog.setContentView(R.layout.popup_select_people);

        LinearLayout rootLayout = peopleDialog.findViewById(R.id.rootLayout);
        peopleList = peopleDialog.findViewById(R.id.poeple_recycle);
        LinearLayout addPeopleLayout = peopleDialog.findViewById(R.id.add_people);
        final EditText searchEdit = peopleDialog.findViewById(R.id.edit_bankid);
        final FrameLayout markLayout = peopleDialog.findViewById(R.id.show_mark);


        final Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomin.setDuration(200L);
        rootLayout.startAnimation(zoomin);
        G.scaleWidth(rootLayout, 1.1764706F, true);

        peopleRepository = new PeopleDbHelper(context);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        peopleList.setLayoutManager(mLayoutManager);

        peopleList.setAdapter(new PeopleAdapter(context, peopleRepository.searchPeople("", "" + peopleFilterMode)));


        // Flips the filter between 0 and 1 and re-runs the search with the current search text.
        markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peopleFilterMode = (peopleFilterMode == 0 ? 1 : 0);
                peopleList.setAdapter(new PeopleAdapter(context, peopleRepository.searchPeople(searchEdit.getText().toString(), "" + peopleFilterMode)));


            }
        });

        // Opens Add_People on top of this screen; onResume refreshes the list when it returns.
        addPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent managePeople = new Intent(context, Add_People.class);
                startActivity(managePeople);
            }
        });



        searchEdit.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Both branches query with the current filter mode; empty text is sent as an empty
                // search string.
                if (s.length() != 0) {

                    peopleList.setAdapter(new PeopleAdapter(context, peopleRepository.searchPeople(s.toString(), "" + peopleFilterMode)));

                } else {
                    peopleList.setAdapter(new PeopleAdapter(context, peopleRepository.searchPeople("", "" + peopleFilterMode)));

                }


            }
        });


        peopleDialog.show();


    }


}
