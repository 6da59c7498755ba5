/*
 * Screen for creating a new target or editing an existing one, depending on whether the launching
 * intent carries extras; an "id" string picks the record to edit. onCreate wires the views, seeds
 * the number pickers with today's Jalali date and the current time, and in edit mode copies the
 * stored Target into the controls. Eight image slots each run an image picker, then a square crop,
 * then compression into the app's databases directory. imageNames tracks the file names to save
 * and imagesToDelete the files to remove. saveTarget validates the title and description, builds
 * the Target, computes the alarm time and a day count, deletes queued files and inserts or updates
 * through HadafDatabase.
 */
package com.norsavan.book.hadaf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.data2.PersianDateFormatter;
import com.norsavan.book.model3.Target;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import com.esafirm.imagepicker.model.Image;
import datepicker.lib.core.builder.DatePickerBuilder;
import datepicker.lib.core.listener.DateSetListener;
import id.zelory.compressor.Compressor;

public class add_target_page extends AppCompatActivity {

    ImageView backImage;
    Button insertButton;

    /**
     * File names, not paths, of the images to store with the target, kept in the order they were
     * added and without duplicates; saveTarget joins them with "#".
     */
    List<String> imageNames=new ArrayList<>();
    EditText titleInput;
    EditText descInput;
    TextView percentText;

    /**
     * Index of the chosen reminder-day option, 0 to 4, matching dayViewIds; saveTarget stores it
     * as the note text and moves the alarm that many days earlier.
     */
    int dayChoice;
    int selectedDayViewId;
    /**
     * Option views in index order; a view's position in this array is the value written to
     * dayChoice.
     */
    int [] dayViewIds={R.id.same_day,R.id.first_day,R.id.sec_day,R.id.third_day,R.id.forth_day};

    int selectedTimeViewId;
    /**
     * Index of the chosen option in timeViewIds, 0 to 2, saved as the target's count.
     */
    int timeChoice;

    TextView vibrateToggle;
    TextView soundToggle;
    Boolean soundOn=true;
    Boolean vibrateOn=true;

    TextView yearText,monthText,dayText;
    Calendar minDate,maxDate;

    NumberPicker yearPicker,monthPicker,dayPicker,hourPicker,minutePicker;
    int [] timeViewIds={R.id.short_day,R.id.middle_day,R.id.long_day};

    /**
     * View ids of the slot that the next crop result will fill; set when a slot is tapped and
     * restored from currentImageIndex after recreation.
     */
    int currentImageTextId;
    int currentImageIndex;
    TimePicker timePicker;
    Button timeButton;
    TextView hideTimeView;
    TextView cancelTimeView;
    String timeText;
    String todayDate;
    /**
     * Record loaded in edit mode; stays null for a new target, and saveTarget only reads it on the
     * edit path.
     */
    Target editTarget=null;
    SeekBar percentBar;

    /**
     * File names queued for deletion from the databases directory; files are only removed when
     * saveTarget runs, so leaving with the back image keeps them.
     */
    List<String> imagesToDelete=new ArrayList<>();

    /**
     * Delete-button views, parallel to imageViewIds: index i in both arrays is the same slot, and
     * each button's tag holds that slot's file name.
     */
    int [] imageDeleteIds={R.id.img_del1,R.id.img_del2,R.id.img_del3,R.id.img_del4,R.id.img_del5,R.id.img_del6,R.id.img_del7,R.id.img_del8};

    /**
     * Records the choice and restyles every option so only the one at index i looks selected; an
     * out-of-range i is still stored but leaves all options gray.
     */
    private void selectTimeOption(int i) {
        timeChoice=i;
        for(int j=0;j<timeViewIds.length;j++)
        {
            if(i==j)
            {
                findViewById(timeViewIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_target_button_days));
                ((TextView)findViewById(timeViewIds[j])).setTextColor(getResources().getColor(R.color.white));
            }
            else {
                findViewById(timeViewIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_target_alarm));
                ((TextView)findViewById(timeViewIds[j])).setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Same pattern as selectTimeOption, applied to the reminder-day options and dayChoice.
     */
    private void selectDayOption(int i) {
        dayChoice=i;
        for(int j=0;j<dayViewIds.length;j++)
        {
            if(i==j)
            {
                findViewById(dayViewIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_target_button_days));
                ((TextView)findViewById(dayViewIds[j])).setTextColor(getResources().getColor(R.color.white));
            }
            else {
                findViewById(dayViewIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_target_alarm));
                ((TextView)findViewById(dayViewIds[j])).setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    /**
     * Adds the name only if it is absent; for an existing name the set call writes an equal string
     * back, so the list never gains duplicates and keeps its order.
     */
    private void addImageName(String imageName)
    {
        int index=imageNames.indexOf(imageName);
        if(index==-1)
        {
            imageNames.add(imageName);
        }else
        {
            imageNames.set(index,imageName);
        }
    }
    /**
     * Removes the first occurrence only, which is enough because addImageName never stores
     * duplicates; an unknown name is ignored.
     */
    private void removeImageName(String imageName)
    {
        int index=imageNames.indexOf(imageName);
        if(index!=-1)
        {
            imageNames.remove(index);
        }
    }
    /**
     * Builds a Target from the controls and writes it; a validation failure shows a message and
     * returns, an exception is logged and the screen stays open, and a successful write closes the
     * screen.
     */
    private void saveTarget() {
        // An empty title or description stops the save before the database is touched.
        if(titleInput.getText().toString().length()==0){
            Toast.makeText(this,"عنوان را وارد کنید",Toast.LENGTH_SHORT).show();
            return;
        }
        if(descInput.getText().toString().length()==0){
            Toast.makeText(this,"توضیحات خود را وارد کنید",Toast.LENGTH_SHORT).show();
            return;
        }
        HadafDatabase hadafDatabase=new HadafDatabase(this);
        Target item=new Target();
        item.setTitle(titleInput.getText().toString());
        item.setDescription(descInput.getText().toString());
        // Stores the Jalali date as picked, without zero padding, e.g. 1402/3/7, and the time as
        // 9:5; the edit path splits these back on "/" and ":".
        item.setStartDate(yearPicker.getValue()+"/"+monthPicker.getValue()+"/"+dayPicker.getValue());
        item.setTime(hourPicker.getValue()+":"+minutePicker.getValue());
        // The day option is kept as text in note and the time option in count; onCreate parses
        // them back from the same fields.
        item.setNote(dayChoice+"");
        item.setFinished(false);
        item.setCount(timeChoice);
        // The vibrate flag goes into the reminder field and the sound flag into archived; the edit
        // path reads them back from the same pair.
        item.setReminder(vibrateOn);
        item.setArchived(soundOn);
        item.setPercent(percentBar.getProgress());
        // Each name gets a trailing "#", so a.jpg and b.jpg give "a.jpg#b.jpg#", and an empty list
        // gives an empty string.
        String imagesText="";
        for (int i=0;i<imageNames.size();i++)
        {
            imagesText+=imageNames.get(i)+ "#";
        }
        item.setImages(imagesText);
        // Converts the picked date with PersianDateFormatter; the lines below split the result on
        // "/" into year, month and day to fill a Gregorian Calendar.
        String strDate=PersianDateFormatter.formatDate(Integer.parseInt(String.valueOf(yearPicker.getValue())),Integer.parseInt(String.valueOf(monthPicker.getValue())),Integer.parseInt(String.valueOf(dayPicker.getValue())),"/");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        try
        {
            // Alarm instant: the converted date at the picked hour and minute, moved back
            // dayChoice days, so option 2 puts it two days before the start at the same clock
            // time.
            Calendar calendar= Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(strDate.split("/")[0]));
            // Calendar months are zero-based, hence the minus one.
            calendar.set(Calendar.MONTH, Integer.parseInt(strDate.split("/")[1])-1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate.split("/")[2]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(String.valueOf(hourPicker.getValue())));
            calendar.set(Calendar.MINUTE, Integer.parseInt(String.valueOf(minutePicker.getValue())));
            calendar.set(Calendar.SECOND,0);
            calendar.add(Calendar.DATE,dayChoice*-1);

            // calendar1 stays at the current moment, while calendar2 becomes the start date and
            // time, rebuilt from the strings just stored on item.
            Calendar calendar1=Calendar.getInstance();
            Calendar calendar2=Calendar.getInstance();
            String strDate2 = PersianDateFormatter.formatDate(Integer.parseInt(item.getStartDate().split("/")[0]),Integer.parseInt(item.getStartDate().split("/")[1]),Integer.parseInt(item.getStartDate().split("/")[2]),"/");
            calendar2.set(Calendar.YEAR, Integer.parseInt(strDate2.split("/")[0]));
            calendar2.set(Calendar.MONTH, Integer.parseInt(strDate2.split("/")[1])-1);
            calendar2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate2.split("/")[2] ));
            calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.getTime().split(":")[0]));
            calendar2.set(Calendar.MINUTE, Integer.parseInt(item.getTime().split(":")[1]));
            calendar2.set(Calendar.SECOND,0);

            // Whole days from now to the start, truncated by long division: 36 hours ahead gives
            // 1, 23 hours gives 0, and 36 hours in the past gives -1.
            item.setAmount((calendar2.getTimeInMillis()-calendar1.getTimeInMillis())/(24*60*60*1000)+"");

            // Queued files are removed before, and regardless of, the database write below.
            for(int i=0;i<imagesToDelete.size();i++)
            {
                File dataFile2=new File(this.getApplicationInfo().dataDir  +"/databases/"+imagesToDelete.get(i));
                if(dataFile2.exists())
                {
                    dataFile2.delete();
                }

            }

            // Extras present means edit mode, the same test onCreate used to load editTarget; the
            // update passes the record's id and key along with the new alarm time in milliseconds.
            if(getIntent().getExtras()!=null)
            {
                boolean success=hadafDatabase.updateItem(editTarget.getId()+"",item,calendar.getTimeInMillis()+"",editTarget.getKey());
                if(success)
                {
                    Toast.makeText(this,"با موفقیت انجام شد",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                    Toast.makeText(this,"خطائی رخ داد",Toast.LENGTH_SHORT).show();
                // Returning here keeps the edit path from falling through to an insert.
                return;
            }

            // Only new targets get a category: today's Jalali date string, set in onCreate.
            item.setCategory(todayDate);
            boolean success=hadafDatabase.insertItem(item,calendar.getTimeInMillis()+"");
            if(success)
            {
                Toast.makeText(this,"با موفقیت انجام شد",Toast.LENGTH_SHORT).show();
                finish();
            }
            else
                Toast.makeText(this,"خطائی رخ داد",Toast.LENGTH_SHORT).show();
        }catch (Exception e)
        {e.printStackTrace();}
    }
    /**
     * Handles the two steps of the image flow: the picker result starts a cropper, and the crop
     * result is compressed, recorded and shown in the slot picked earlier.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by the slot click listeners; only the first picked image
        // is used, cropped to a fixed square with guidelines shown.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                CropImage.ActivityBuilder activity = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                activity.setGuidelines(CropImageView.Guidelines.ON);
                activity.setAspectRatio(1, 1);
                activity.setFixAspectRatio(true);
                activity.start(add_target_page.this);
            }
        }
        // Second step: the cropped file, read through CropImage.getActivityResult.
        if (requestCode==203 && resultCode == RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            File file = new File(result.getUri().getPath());
            try
            {
                // Writes a JPEG copy at quality 80, at most 700 by 700, into the app's databases
                // directory, the same folder that saveTarget and the edit loader use with these
                // names.
                Compressor compressor = new Compressor(this);
                compressor.setQuality(80);
                compressor.setMaxHeight(700);
                compressor.setMaxWidth(700);
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                compressor.setDestinationDirectoryPath(this.getApplicationInfo().dataDir  +"/databases/");
                File dataFile = compressor.compressToFile(file);
                // Only the compressed copy's name is recorded; the cropped file itself is just
                // decoded for display below.
                addImageName(dataFile.getName());

                // the slot already held an image: drop it from the list and delete its file on save
                if(((TextView)findViewById(currentImageTextId)).getTag()!=null && !((TextView)findViewById(currentImageTextId)).getTag().toString().equals(""))
                {
                    removeImageName(((TextView)findViewById(currentImageTextId)).getTag().toString());

                    // Queues the replaced file once; the set branch writes back an equal name, so
                    // duplicates never build up.
                    int index=imagesToDelete.indexOf(((TextView)findViewById(currentImageTextId)).getTag().toString());
                    if(index==-1)
                    {
                        imagesToDelete.add(((TextView)findViewById(currentImageTextId)).getTag().toString());
                    }else
                    {
                        imagesToDelete.set(index,((TextView)findViewById(currentImageTextId)).getTag().toString());
                    }
                }
                ((ImageView)findViewById(currentImageViewId)).setImageBitmap(BitmapFactory.decodeFile(result.getUri().getPath()));
                ((TextView)findViewById(currentImageTextId)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(currentImageTextId)).setTag(dataFile.getName());

            }catch (IOException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Image view of the slot waiting for a crop result; pairs with currentImageTextId.
     */
    int currentImageViewId;

    /**
     * Eight image slots; slot i here and in imageDeleteIds belong together, and stored images fill
     * the slots starting from index 0.
     */
    int [] imageViewIds={R.id.img_pick1,R.id.img_pick2,R.id.img_pick3,R.id.img_pick4,R.id.img_pick5,R.id.img_pick6,R.id.img_pick7,R.id.img_pick8};


    /**
     * Keeps the slot index across recreation, so a crop result that arrives after the activity is
     * rebuilt still goes to the tapped slot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentImageIndex", currentImageIndex);
    }

    /**
     * The views, pickers and listeners are all set up before the edit branch at the end, which
     * relies on them to show a stored target.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_target_page);
        // Rebuilds both slot view ids from the saved index; with no saved state they stay 0 until
        // a slot is tapped.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentImageIndex")) {
            currentImageIndex = savedInstanceState.getInt("currentImageIndex");
            currentImageViewId = imageViewIds[currentImageIndex];
            currentImageTextId = imageDeleteIds[currentImageIndex];
        }
        // The status bar color can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary_hadaf));

        }
        vibrateToggle=findViewById(R.id.tv_vibreh);
        soundToggle=findViewById(R.id.tv_zang);

        yearText=findViewById(R.id.year_tv);
        monthText=findViewById(R.id.month_tv);
        dayText=findViewById(R.id.day_tv);

        hideTimeView=findViewById(R.id.time_txt_hide);
        cancelTimeView=findViewById(R.id.time_txt_cancel);


        timePicker = findViewById(R.id.time);
        timePicker.setIs24HourView(true);
        timeButton = findViewById(R.id.btn_time);
        backImage=findViewById(R.id.img_back);
        insertButton=findViewById(R.id.insert_target);
        titleInput=findViewById(R.id.edt_title_target);
        descInput=findViewById(R.id.edt_desc_target);
        percentBar=findViewById(R.id.seekBar);
        percentText=findViewById(R.id.txt_percent);



        yearPicker=findViewById(R.id.year_picker);
        monthPicker=findViewById(R.id.month_picker);
        dayPicker=findViewById(R.id.day_picker);
        hourPicker=findViewById(R.id.houre_picker);
        minutePicker=findViewById(R.id.min_picker);
        // Pads to two digits, so 5 shows as 05; the values that saveTarget reads stay unpadded.
        android.widget.NumberPicker.Formatter formatter=new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        // The year range is in Jalali years, matching the converted today below.
        yearPicker.setMinValue(1399);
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

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(formatter);

        Calendar calenda = Calendar.getInstance();
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH is zero-based, so one is added before converting today to a Jalali y/m/d
        // string; that string seeds the pickers and later becomes the category of a new target.
        todayDate=DateConverter.toJalaliString(calenda.get(Calendar.YEAR),calenda.get(Calendar.MONTH)+1,calenda.get(Calendar.DATE),"/");

        yearPicker.setValue(Integer.parseInt(todayDate.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(todayDate.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(todayDate.split("/")[2]));
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);
        // The current time is formatted as HH-mm and split on "-", so "09-05" gives hour 9 and
        // minute 5.
        SimpleDateFormat dateformat = new SimpleDateFormat("HH-mm");
        Date date = new Date();
        String timeToday=dateformat.format(date);
        minutePicker.setValue(Integer.parseInt(timeToday.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(timeToday.split("-")[0]));

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTarget();
            }
        });
        vibrateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and restyles the view to match: white on the days border when on,
                // gray on the alarm border when off; the edit loader uses this listener to apply
                // stored off values.
                vibrateOn=!vibrateOn;
                if(vibrateOn)
                {
                    vibrateToggle.setBackground(getDrawable(R.drawable.border_add_target_button_days));
                    vibrateToggle.setTextColor(getResources().getColor(R.color.white));
                }else {
                    vibrateToggle.setBackground(getDrawable(R.drawable.border_add_target_alarm));
                    vibrateToggle.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundOn=!soundOn;
                if(soundOn)
                {
                    soundToggle.setBackground(getDrawable(R.drawable.border_add_target_button_days));
                    soundToggle.setTextColor(getResources().getColor(R.color.white));
                }else {
                    soundToggle.setBackground(getDrawable(R.drawable.border_add_target_alarm));
                    soundToggle.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        // getHour and getMinute exist only from API 23, so older versions use getCurrentHour and
        // getCurrentMinute.
        if (Build.VERSION.SDK_INT > 22) {

            timeText=timePicker.getHour()+":"+timePicker.getMinute();
        }else {

            timeText=timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
        }

        // This time picker only drives the button label; saveTarget reads hourPicker and
        // minutePicker instead.
        timeButton.setText(timeText);


        //set cancel and hide timebutton click listener

        cancelTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel hides the picker without copying timeText to the button.
                timePicker.setVisibility(View.INVISIBLE);
            }
        });

        hideTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Confirming copies the last time reported by the change listener onto the button.
                timeButton.setText(timeText);
                timePicker.setVisibility(View.INVISIBLE);

            }
        });


        timeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The button only shows the picker; hiding it is done through the two text views.
                if(timePicker.getVisibility()==View.INVISIBLE) {
                    timePicker.setVisibility(View.VISIBLE);
                }
            }
        });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // The time is kept unpadded, e.g. 9:5, the same form as the initial label.
                timeText=hour+":"+minute;

            }
        });


        // finalI gives each listener its own slot index, because the loop variable cannot be used
        // inside the anonymous class.
        for (int i=0;i<imageViewIds.length;i++)
        {
            int finalI = i;
            findViewById(imageViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the slot before leaving for the picker, so onActivityResult knows
                    // where to put the cropped image.
                    currentImageIndex= finalI;
                    currentImageViewId=imageViewIds[finalI];
                    currentImageTextId=imageDeleteIds[finalI];
                    ImagePicker imagePickerConfig= ImagePicker.create(add_target_page.this);
                    imagePickerConfig.single();
                    imagePickerConfig.returnMode(ReturnMode.ALL);
                    imagePickerConfig.folderMode(true);
                    imagePickerConfig.toolbarFolderTitle("folder");
                    imagePickerConfig.toolbarImageTitle("Tap to select");
                    // Request code 0 ties this launch to the first branch of onActivityResult.
                    startActivityForResult(imagePickerConfig.getIntent(add_target_page.this), 0);
                }
            });
        }


        for (int i=0;i<imageDeleteIds.length;i++)
        {
            int finalI = i;
            findViewById(imageDeleteIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button's tag names the slot's file: it is dropped from the save list,
                    // the slot is reset to the placeholder, and the file is queued for deletion on
                    // save.
                    removeImageName(v.getTag().toString());
                    ((ImageView)findViewById(imageViewIds[finalI])).setImageDrawable(getResources().getDrawable(R.drawable.backimg));
                    ((TextView)findViewById(imageDeleteIds[finalI])).setVisibility(View.GONE);

                    // Queues the name once, the same way onActivityResult does.
                    int index=imagesToDelete.indexOf(v.getTag().toString());
                    if(index==-1)
                    {
                        imagesToDelete.add(v.getTag().toString());
                    }else
                    {
                        imagesToDelete.set(index,v.getTag().toString());
                    }
                }
            });
        }

        for (int i=0;i<dayViewIds.length;i++)
        {
            int finalI = i;
            findViewById(dayViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedDayViewId is only recorded here; saveTarget works from the index
                    // held in dayChoice.
                    selectedDayViewId=dayViewIds[finalI];
                    selectDayOption(finalI);
                }
            });
        }
        for (int i=0;i<timeViewIds.length;i++)
        {
            int finalI = i;
            findViewById(timeViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTimeViewId=timeViewIds[finalI];
                    selectTimeOption(finalI);
                }
            });
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The date dialog spans from now to ten years ahead.
        minDate = Calendar.getInstance();

        maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 10);

        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR));

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked values only go to the three text views; saveTarget reads the number
                // pickers, not these texts.
                final DatePickerBuilder datePickerDialog=new DatePickerBuilder();

                datePickerDialog.setId(1);
                datePickerDialog.setMinDate(minDate);
                datePickerDialog.setMaxDate(maxDate);
                datePickerDialog.setYearFirst(true);
                datePickerDialog.build(new DateSetListener() {
                    @Override
                    public void onDateSet(int outOf, Calendar calendar, int day, int month, int year) {
                        yearText.setText(year+"");
                        monthText.setText(month+"");
                        dayText.setText(day+"");

                    }
                }).show(getSupportFragmentManager(),"");
            }
        });
        // The month and day texts open the same dialog as the year text.
        monthText.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View v) {
                yearText.callOnClick();
            }
        });


        dayText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yearText.callOnClick();
            }
        });


        // The first option in each row is selected by default; edit mode replaces these choices
        // below.
        selectDayOption(0);
        selectTimeOption(0);
        // Tints the bar and the thumb the same purple.
        percentBar.getProgressDrawable().setColorFilter(Color.parseColor("#9C27B0"), PorterDuff.Mode.SRC_IN);
        percentBar.getThumb().setColorFilter(Color.parseColor("#9C27B0"), PorterDuff.Mode.SRC_IN);
        percentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label reads "%" followed by the value, e.g. "%40".
                percentText.setText("%"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Edit mode: loads the record named by the "id" extra and copies each stored field into
        // the matching control.
        if(getIntent().getExtras()!=null)
        {
            HadafDatabase hadafDatabase=new HadafDatabase(this);
            editTarget=hadafDatabase.getTargetById(getIntent().getExtras().getString("id"));
            titleInput.setText(editTarget.getTitle());
            descInput.setText(editTarget.getDescription());
            yearPicker.setValue(Integer.valueOf(editTarget.getStartDate().split("/")[0]));
            monthPicker.setValue(Integer.valueOf(editTarget.getStartDate().split("/")[1]));
            // Resets the day range to 1 to 31 before setting the stored day, then calls
            // limitDayPicker again for the stored year and month.
            dayPicker.setMaxValue(31);
            dayPicker.setValue(Integer.valueOf(editTarget.getStartDate().split("/")[2]));
            DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

            hourPicker.setValue(Integer.valueOf(editTarget.getTime().split(":")[0]));
            minutePicker.setValue(Integer.valueOf(editTarget.getTime().split(":")[1]));

            // count and note hold the option indexes written by saveTarget.
            selectTimeOption(editTarget.getCount());
            selectDayOption(Integer.parseInt(editTarget.getNote()));
            percentBar.setProgress(editTarget.getPercent());
            percentText.setText("%"+editTarget.getPercent());
            // Both toggles start on, so one click for each stored false turns it off and restyles
            // it; this relies on the listeners attached above.
            if(!editTarget.getReminder())
            {
                vibrateToggle.callOnClick();
            }
            if(!editTarget.getArchived())
            {
                soundToggle.callOnClick();
            }

            // split drops the trailing empty piece left by the "#" separator, so "a.jpg#b.jpg#"
            // gives two names, placed in slots 0 and 1; an empty string is skipped by the check.
            String[] imagesList=editTarget.getImages().split("#");
            if(imagesList.length>0 && editTarget.getImages()!=null && !editTarget.getImages().equals(""))
            {
                for (int i=0;i<imagesList.length;i++)
                {
                    addImageName(imagesList[i]);
                    // Each stored file is decoded from the databases directory, and its name
                    // becomes the delete button's tag, so deleting or replacing the image can
                    // queue that file.
                    Bitmap selectedBitmap=BitmapFactory.decodeFile(this.getApplicationInfo().dataDir  +"/databases/"+imagesList[i]);
                    ((ImageView)findViewById(imageViewIds[i])).setImageBitmap(selectedBitmap);
                    ((TextView)findViewById(imageDeleteIds[i])).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(imageDeleteIds[i])).setTag(imagesList[i]);
                }
            }
            // The button label switches to the edit wording.
            insertButton.setText("ثبت تغییرات");

        }

    }
}
