/*
 * An Android screen that creates or edits one debtor-book transaction. Intent extras supply the
 * sign of the transaction and the person, and an optional row id, which loads a saved transaction
 * into the form. Two dialogs (date/time and payment method) and an image
 * pick-then-crop-then-compress flow write their results into shared fields: `dateParts`,
 * `timeParts`, `payType` and the receipt view's tag. The save button reads those fields into a
 * `Transaction` and inserts it, or updates it when a row id was loaded.
 */
package com.norsavan.book.accounting.debtor.activity;

import android.app.Activity;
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

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.theartofdev.edmodo.cropper.CropImage;
import id.zelory.compressor.Compressor;

public class Trans extends AppCompatActivity {
    FrameLayout typeFrame;
    TextView typeText;
    ImageView typeImage;
    EditText priceEdit;
    EditText titleEdit;
    TextView dateText;
    TextView payTypeText;
    TextView installTypeText,installTypeHintText;
    ImageView backImage;
    RoundedImageView receiptImage,pickedImage;
    RelativeLayout imagePickButton;
    /**
     * One-element arrays so `showDateTimePicker` can hand the chosen date and time back through
     * its parameters; the empty string marks "nothing picked", and saving then falls back to the
     * current date and time.
     */
    String[] dateParts={""};
    String[] timeParts={""};
    /**
     * `transType` is the sign of the transaction (positive, negative or zero) and is stored as the
     * transaction's multiplier. `rowId` 0 means a new record. `payType` 0 is what stays when no
     * payment method is picked, and the edit screen shows it as the default label.
     */
    Integer personId,rowId=0,transType=0,payType=0;
    Button insertButton;
    Context context;
    DebtorDatabase debtorRepository;
    Dialog payTypeDialog=null,dateTimeDialog=null;

    /**
     * Builds a fresh dialog on each call, preset to today's date and the current time. On OK it
     * writes `year/month/day` into `accountDateTime[0]` and, when `hasTime`, `hour:minute` into
     * `timeParts[0]`. It also shows the result in `accountEditText`, and checks `enableDateButton`
     * if one was given. Values are written unpadded, so the 5th of March at 09:05 becomes "…/3/5"
     * and "9:5".
     */
    public void showDateTimePicker(boolean hasTime, TextView accountEditText, String[] accountDateTime, String[] timeParts, SwitchButton enableDateButton) {
        dateTimeDialog = new Dialog(context);
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dateTimeDialog.setCancelable(true);
        dateTimeDialog.setCanceledOnTouchOutside(true);
        dateTimeDialog.setContentView(R.layout.popup_dateandtime_blue);

        LinearLayout rootLayout = dateTimeDialog
                .findViewById(R.id.rootLayout);
        Animation animAlphaZoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        NumberPicker monthPicker = dateTimeDialog.findViewById(R.id.month_picker);
        NumberPicker yearPicker = dateTimeDialog.findViewById(R.id.year_picker);
        NumberPicker dayPicker = dateTimeDialog.findViewById(R.id.day_picker);
        NumberPicker hourPicker = dateTimeDialog.findViewById(R.id.houre_picker);
        NumberPicker minPicker = dateTimeDialog.findViewById(R.id.min_picker);
        RelativeLayout timeLayout=dateTimeDialog.findViewById(R.id.rel_sec1);
        Button button = dateTimeDialog.findViewById(R.id.ok_btn);
        animAlphaZoomIn.setDuration(200);
        rootLayout.startAnimation(animAlphaZoomIn);
        G.scaleWidth(rootLayout, 1.1764706f, true);

        // Pads the displayed month, day, hour and minute to two digits, so 7 shows as "07"; the
        // stored values stay plain ints.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        // The year picker only covers 1360 to 1430, so the year produced by
        // `DateConverter.toJalaliString` for today must lie in that span.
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
        // Without time, the hour and minute row is hidden, and the OK handler below leaves
        // `timeParts` untouched.
        if(!hasTime)
            timeLayout.setVisibility(View.GONE);



            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            // Today's Gregorian date is converted with `DateConverter.toJalaliString` using "/" as
            // separator, then split back into its three parts to seed the pickers.
            String jalaliDate = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
            yearPicker.setValue(Integer.parseInt(jalaliDate.split("/")[0]));
            monthPicker.setValue(Integer.parseInt(jalaliDate.split("/")[1]));
            dayPicker.setValue(Integer.parseInt(jalaliDate.split("/")[2]));
            // Called only after all three pickers hold today's values, so it sees the final year
            // and month.
            DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

            // The dash separator is only used to split the hour and minute back out of the
            // formatted string.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm");
            String timeStr = timeFormat.format(new Date());
            minPicker.setValue(Integer.parseInt(timeStr.split("-")[1]));
            hourPicker.setValue(Integer.parseInt(timeStr.split("-")[0]));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hasTime) {
                    accountDateTime[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    timeParts[0] = hourPicker.getValue() + ":" + minPicker.getValue() ;


                    // The display string uses the same date, label and time layout that `onCreate`
                    // rebuilds when loading a saved row.
                    accountEditText.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue() + " ساعت " + hourPicker.getValue() + ":" + minPicker.getValue());
                    if (enableDateButton != null)
                        enableDateButton.setChecked(true);
                }else{
                    accountDateTime[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    accountEditText.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue());
                }
                dateTimeDialog.dismiss();
            }
        });

        dateTimeDialog.show();
    }
    /**
     * Each of the four buttons sets both the numeric `payType` and the matching label, then closes
     * the dialog. The numbers 1 to 4 must match the `switch` in `onCreate` that turns a saved
     * `paidFlag` back into a label.
     */
    public void showPayTypeDialog(){
        payTypeDialog = new Dialog(context);
        payTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payTypeDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        payTypeDialog.setCancelable(true);
        payTypeDialog.setCanceledOnTouchOutside(true);
        payTypeDialog.setContentView(R.layout.popup_type_debtor_item);

        LinearLayout rootLayout = payTypeDialog
                .findViewById(R.id.rootLayout);
        Animation animAlphaZoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animAlphaZoomIn.setDuration(200);
        rootLayout.startAnimation(animAlphaZoomIn);
        G.scaleWidth(rootLayout, 1.1764706f, true);

        TextView btn1=payTypeDialog.findViewById(R.id.btn1);
        TextView btn2=payTypeDialog.findViewById(R.id.btn2);
        TextView btn3=payTypeDialog.findViewById(R.id.btn3);
        TextView btn4=payTypeDialog.findViewById(R.id.btn4);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=1;
                payTypeText.setText("نقدی");
                payTypeDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=2;
                payTypeText.setText("کارت به کارت");
                payTypeDialog.dismiss();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=3;
                payTypeText.setText("انتقال حسابی");
                payTypeDialog.dismiss();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType=4;
                payTypeText.setText("چک");
                payTypeDialog.dismiss();
            }
        });
        payTypeDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the picker launched from the image button. Only the first returned
        // image is used, and it is passed straight to the crop screen with guidelines on.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                    Uri source = Uri.fromFile(new File(images.get(0).getPath()));
                   CropImage.ActivityBuilder cropper=CropImage.activity(source) ;
                   cropper.setGuidelines(CropImageView.Guidelines.ON);
                   cropper.start(this);


            }

        }
        // This block is checked separately from the picker block, so the crop result arriving
        // later is handled on its own callback.
        if(resultCode == Activity.RESULT_OK){
            // 203 is the crop screen's result
            if(requestCode == 203) {
                CropImageView.CropResult result=CropImage.getActivityResult(data);
                // The cropped file is compressed to a JPEG at quality 60 inside the app's
                // `databases` folder. Only the file name, not the full path, is kept in
                // `pickedImage`'s tag, and the bitmap is reloaded from that folder. If compression
                // throws, the tag and image keep their previous values.
                File sImage = new File(result.getUri().getPath());

                try {
                    Compressor im = new Compressor(this);
                    im.setQuality(60);
                    im.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    im.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                    File df =im.compressToFile(sImage);
                    // `pickedImage` was pointed at `receiptImage` just before the picker opened.
                    // The tag is what the save handler stores as the transaction's `address`.
                    pickedImage.setTag(df.getName());
                    pickedImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/"+df.getName()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.work_color));
        }
        context=this;
        debtorRepository = new DebtorDatabase(context);
        typeFrame = findViewById(R.id.type_trans_frm);
        typeText = findViewById(R.id.type_trans_txt);
        typeImage = findViewById(R.id.type_trans_img);
        priceEdit=findViewById(R.id.edit_price);
        titleEdit=findViewById(R.id.title);
        dateText=findViewById(R.id.edit_date_start);
        receiptImage=findViewById(R.id.img_img);
        imagePickButton=findViewById(R.id.btn_img);
        payTypeText=findViewById(R.id.edit_type_);
        backImage =findViewById(R.id.img_back);
        installTypeText=findViewById(R.id.type_install);
        installTypeHintText=findViewById(R.id.txt_type_install);
        insertButton=findViewById(R.id.insert_bank);

        // `CurrencyTextWatcher` with "#,###" inserts grouping commas. The save handler strips them
        // again before parsing the amount.
        priceEdit.addTextChangedListener(new CurrencyTextWatcher(priceEdit,"#,###"));

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(true,dateText,dateParts,timeParts,null);
            }
        });
        payTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayTypeDialog();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An empty tag means "no receipt image". The save handler calls `getTag().toString()`
        // unconditionally, so the tag must never be null.
        receiptImage.setTag("");
        imagePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickedImage=receiptImage;
            ImagePicker p=ImagePicker.create(Trans.this);
            p.single();
            p.returnMode(ReturnMode.ALL);
            p.folderMode(true);
            p.toolbarFolderTitle("folder");
            p.toolbarImageTitle("Tap to select");
            Trans.this.startActivityForResult(p.getIntent(Trans.this),0);
            }
        });
        // Extras give the transaction sign as a string ("type_trans") and the person id ("id").
        // The row-id block below runs after this one, so a loaded record overrides both values.
        if(getIntent().getExtras() !=null) {
            if (getIntent().getExtras().getString("type_trans") != null) {
                transType = Integer.valueOf(getIntent().getExtras().getString("type_trans"));
            }
            personId = Integer.valueOf(getIntent().getExtras().getString("id"));
        }

        if(getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("rowid") != null) {
                rowId = Integer.valueOf(getIntent().getExtras().getString("rowid"));

                // Editing reuses `Transaction`'s fields as follows: `familyName` holds the title,
                // `paidFlag` holds the payment method, `multiplier` holds the sign, `note` holds
                // the time and `address` holds the receipt file name.
                Transaction transaction=debtorRepository.getTransaction(""+rowId);

                priceEdit.setText(""+transaction.amount);
                personId=transaction.personId;
                transType=transaction.multiplier;
                titleEdit.setText(transaction.familyName);
                payType=transaction.paidFlag;
                // Codes 1 to 4 match the payment dialog's buttons; any other value, including 0,
                // shows the fallback label.
                switch (transaction.paidFlag){
                    case 1:
                        payTypeText.setText("نقدی");
                        break;
                    case 2:
                        payTypeText.setText("کارت به کارت");
                        break;
                    case 3:
                        payTypeText.setText("انتقال حسابی");
                        break;
                    case 4:
                        payTypeText.setText("چک");
                        break;
                    default:payTypeText.setText("سایر");
                }
                // The stored date is Gregorian "yyyy-MM-dd". Its three dash-separated parts are
                // converted to a Jalali "/" string, so `dateParts` matches what the date dialog
                // writes.
                dateParts[0]= DateConverter.toJalaliString(Integer.parseInt(transaction.date.split("-")[0]),
                        Integer.parseInt(transaction.date.split("-")[1]),
                        Integer.parseInt(transaction.date.split("-")[2]),"/");
                timeParts[0]= transaction.note;
                dateText.setText(dateParts[0]+" ساعت "+timeParts[0]);
                // An empty `address` means no receipt was saved. Otherwise the image is decoded
                // from the same `databases` folder the compressor writes to.
                if(transaction.address.length() > 0 ){
                    receiptImage.setTag(transaction.address);
                    receiptImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/"+transaction.address));
                }
            }
        }

        // Runs after the edit record is loaded, so the header colour, icon and texts follow the
        // final `transType`. A value of 0 leaves the layout's own defaults.
        if(transType > 0){
            typeImage.setImageDrawable(getResources().getDrawable(R.drawable.in_com_ic));
            typeFrame.setBackground(getResources().getDrawable(R.drawable.border_button_green_fill_));
            typeText.setText("ثبت دریافتی جدید");
            installTypeHintText.setText("این مبلغ رو از چه روشی دریافت کردی");
            installTypeText.setText("روش دریافت");
        }else  if(transType < 0){
            typeImage.setImageDrawable(getResources().getDrawable(R.drawable.debtor_out_white));
            typeFrame.setBackground(getResources().getDrawable(R.drawable.border_button_red_fill_));
            typeText.setText("ثبت پرداختی جدید");
            installTypeHintText.setText("این مبلغ رو از چه روشی پرداخت کردی");
            installTypeText.setText("روش پرداخت");
        }





        // Builds a new `Transaction` from the form on each press. Whether it is inserted or
        // updated depends only on `rowId`.
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Transaction transaction=new Transaction();
                transaction.multiplier=transType;
                // The book id comes from shared preferences, defaulting to 0 when none is stored.
                transaction.code= G.preferences.getInt("debtor_book_id",0);
                transaction.personId=personId;
                // The person's name and photo path are copied from the people database at save
                // time, so the record carries its own copy of them.
                PeopleDbHelper peopleDbHelper=new PeopleDbHelper(Trans.this);
                PersonItem personItem=peopleDbHelper.getPerson(personId+"");
                transaction.name=personItem.fullName;
                transaction.imagePath=personItem.photoPath;
                transaction.familyName =titleEdit.getText().toString();
                // An empty field gives 0. Otherwise commas are stripped before parsing, e.g.
                // "1,250,000" becomes 1250000.
                transaction.amount=(priceEdit.getText().length() > 0) ? Long.valueOf(priceEdit.getText().toString().replace(",", "")) : Long.valueOf(0L) ;
                transaction.paidFlag=payType;

                // A picked date is converted back to a padded Gregorian string with "-"
                // separators, the form the edit path splits on. The picked time is saved as the
                // note.
                if(dateParts[0].length() > 0){
                    transaction.date=DateConverter.toGregorianPaddedString(Integer.parseInt(dateParts[0].split("/")[0]),
                            Integer.parseInt(dateParts[0].split("/")[1]),
                            Integer.parseInt(dateParts[0].split("/")[2]),"-");
                    transaction.note=timeParts[0];
                }else {



                    // With nothing picked, the current date is stored as "yyyy-MM-dd" and the time
                    // as zero-padded "HH:mm".
                    SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String timeStr = sdfDate.format(new Date());
                    transaction.note = timeStr;
                    transaction.date=dateFormat.format(new Date());
                }
                transaction.address = receiptImage.getTag().toString();

                // A return value of 0 from the repository counts as failure. The screen then stays
                // open with an error toast so the user can retry; any other value closes it.
                if(rowId == 0){
                    if(debtorRepository.insertTransaction(transaction) !=0) {
                        Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(debtorRepository.updateTransaction(""+rowId,transaction) != 0){
                        Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

}
