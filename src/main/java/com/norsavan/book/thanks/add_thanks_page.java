/*
 * Lets the user create a new thanks entry or edit an existing one, with a title, a description, a
 * date from three number pickers, one of four tab-selected types and up to eight square images.
 * Without intent extras the screen inserts a new record; with extras it loads the record named by
 * the "id" extra in onCreate and updates it on save. Each image slot goes through a picker, then a
 * cropper, then a compressor in onActivityResult. The names of the compressed files live in
 * fileNames, and removed ones are queued in deletedFiles. save() joins the names with "#", deletes
 * the queued files and writes the item through ThanksDatabase.
 */
package com.norsavan.book.thanks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.thanks.cache.ThanksDatabase;
import com.norsavan.book.thanks.adapter.ThanksItem;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.esafirm.imagepicker.model.Image;
import id.zelory.compressor.Compressor;

public class add_thanks_page extends AppCompatActivity {

    EditText titleEdit, descEdit;
    NumberPicker yearPicker, monthPicker, dayPicker;
    Button insertButton;
    ImageView backImage;
    /**
     * Id of the delete label for the slot being filled; that label's visibility marks the slot as
     * occupied and its tag holds the slot's file name.
     */
    int selectedDeleteId;
    String dateText;
    int selectedTabId;
    /**
     * Index into imageIds and deleteIds of the slot being filled; it is the only field kept across
     * recreation, via onSaveInstanceState.
     */
    int selectedIndex;
    int selectedImageId;
    /**
     * Index of the selected tab, 0 to 3, saved as text in the item's description.
     */
    int type;
    int[] imageIds = {
            R.id.img_pick1, R.id.img_pick2, R.id.img_pick3, R.id.img_pick4,
            R.id.img_pick5, R.id.img_pick6, R.id.img_pick7, R.id.img_pick8
    };
    int[] tabIds = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
    /**
     * Names of the attached image files, relative to the app's databases directory, in the order
     * they will be saved.
     */
    List<String> fileNames = new ArrayList<>();
    /**
     * Names of image files removed or replaced while the screen is open; they are deleted from
     * disk only when save() runs.
     */
    List<String> deletedFiles = new ArrayList<>();
    ThanksItem currentItem = null;
    int[] deleteIds = {
            R.id.img_del1, R.id.img_del2, R.id.img_del3, R.id.img_del4,
            R.id.img_del5, R.id.img_del6, R.id.img_del7, R.id.img_del8,
    };

    /**
     * Keeps the list free of duplicates: an existing name stays in its slot and a new one is
     * appended.
     */
    private void addFileName(String fileName) {
        int i = fileNames.indexOf(fileName);
        if (i == -1)
            fileNames.add(fileName);
        else
            fileNames.set(i, fileName);

    }

    /**
     * Marks tab i as selected with the filled background and white text, gives every other tab the
     * outlined background and cyan text, and records i in type.
     */
    private void selectTab(int i) {

        type = i;

        for (int j = 0; j < tabIds.length; j++) {
            if (i == j) {
                findViewById(tabIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_target_button_thanks));
                ((TextView) findViewById(tabIds[j])).setTextColor(getResources().getColor(R.color.white));
            } else {
                findViewById(tabIds[j]).setBackground(getResources().getDrawable(R.drawable.border_add_thanks_type));
                ((TextView) findViewById(tabIds[j])).setTextColor(getResources().getColor(R.color.cyan));
            }
        }
    }

    /**
     * Removes the first occurrence only; an unknown name is ignored.
     */
    private void removeFileName(String fileName) {
        int i = fileNames.indexOf(fileName);
        if (i != -1)
            fileNames.remove(i);
    }

    /**
     * Validates the input, builds the item, then updates or inserts it depending on whether the
     * activity was opened with extras, and closes the screen on success.
     */
    private void save() {

        // Both text fields must be non-empty; each failure shows a toast and returns before
        // anything is written or deleted.
        if (titleEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (descEdit.getText().toString().length() == 0) {
            Toast.makeText(this, "توضیحات خود را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        ThanksDatabase database = new ThanksDatabase(this);
        ThanksItem item = new ThanksItem();
        item.title = titleEdit.getText().toString();
        // The mapping matches the load code in onCreate: the description text goes to category,
        // the tab index to description and the date to notes, so both sides must change together.
        item.category = descEdit.getText().toString();
        item.description = type + "";
        // Values are joined without zero padding, so month 3 and day 9 give year/3/9; onCreate
        // parses them back with split.
        item.notes = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();

        // Each name is followed by '#', so a.jpg and b.jpg become a.jpg#b.jpg#; String.split drops
        // the trailing empty element when onCreate reads it back.
        String fileStr = "";
        for (int i = 0; i < fileNames.size(); i++) {
            fileStr = fileStr + fileNames.get(i) + "#";
        }
        item.imagePaths = fileStr;

        try {
            // Queued files are removed before the database write, from the same databases
            // directory that the compressor writes into.
            for (int i = 0; i < deletedFiles.size(); i++) {
                File file = new File(getApplicationInfo().dataDir + "/databases/" + deletedFiles.get(i));
                if (file.exists())
                    file.delete();
            }
            if (getIntent().getExtras() != null) {
                // Edit mode relies on currentItem loaded in onCreate; an update succeeds on any
                // non-zero result, while an insert needs a positive row id.
                Long value = database.updateThank(currentItem.id + "", item);
                if (value != 0) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();

                } else
                    Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            } else {
                Long value = database.insertThank(item);
                if (value > 0) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();

                } else
                    Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception is only printed; no toast is shown and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 is the picker started from an image slot; only the first returned image is
        // cropped, and the crop is locked to a 1:1 ratio.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                // start cropping activity for pre-acquired image saved on the device
                CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                builder.setGuidelines(CropImageView.Guidelines.ON);
                builder.setAspectRatio(1, 1);
                builder.setFixAspectRatio(true);
                builder.start(this);
            }
        }

        // handle result of CropImageActivity
        if (resultCode == RESULT_OK && requestCode == 203) {
            // Request 203 is the cropper's result; its URI points to the cropped file that is
            // compressed next.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            File f = new File(result.getUri().getPath());
            try {
                // Output is a JPEG at quality 80, scaled to fit 700 by 700 and written into the
                // databases directory, so save and onCreate can find it by its bare file name.
                Compressor ic = new Compressor(add_thanks_page.this);
                ic.setQuality(80);
                ic.setMaxHeight(700);
                ic.setMaxWidth(700);
                ic.setCompressFormat(Bitmap.CompressFormat.JPEG);
                ic.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");

                File file = ic.compressToFile(f);

                // If the slot already showed a different file, that name leaves fileNames and is
                // queued for deletion, so a replaced image is not saved alongside the new one.
                Object oldTag = findViewById(selectedDeleteId).getTag();
                if (findViewById(selectedDeleteId).getVisibility() == View.VISIBLE && oldTag != null
                        && !oldTag.toString().equals(file.getName())) {
                    removeFileName(oldTag.toString());
                    if (deletedFiles.indexOf(oldTag.toString()) == -1)
                        deletedFiles.add(oldTag.toString());
                }
                // The preview is decoded from the cropped file, while the compressed file's name
                // is what gets stored in the list and in the delete label's tag.
                addFileName(file.getName());
                ((ImageView) findViewById(selectedImageId)).setImageBitmap(BitmapFactory.decodeFile(result.getUri().getPath()));
                ((TextView) findViewById(selectedDeleteId)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(selectedDeleteId)).setTag(file.getName());

            } catch (IOException e) {
                // On failure the slot and both lists stay as they were.
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the active slot so that a crop result arriving after recreation lands in the right
        // image and delete views.
        outState.putInt("selectedIndex", selectedIndex);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_thanks_page);
        // Restores the slot index and derives both view ids from it, mirroring what the image
        // click handler sets.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedIndex")) {
            selectedIndex = savedInstanceState.getInt("selectedIndex");
            selectedImageId = imageIds[selectedIndex];
            selectedDeleteId = deleteIds[selectedIndex];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(add_thanks_page.this, R.color.cyan));
        }
        Calendar calendar = Calendar.getInstance();
        // Today's date goes through DateConverter into a slash-separated string whose three parts
        // seed the year, month and day pickers.
        dateText = DateConverter.toJalaliString(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE), "/");
        backImage = findViewById(R.id.img_back);
        insertButton = findViewById(R.id.insert_target);
        titleEdit = findViewById(R.id.edt_title_target);
        descEdit = findViewById(R.id.edt_desc_target);
        yearPicker = findViewById(R.id.year_picker);
        monthPicker = findViewById(R.id.month_picker);
        dayPicker = findViewById(R.id.day_picker);

        // Pads single digits, so 7 shows as 07; the year picker gets no formatter.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        yearPicker.setMinValue(1360);
        yearPicker.setMaxValue(1430);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(formatter);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);

        yearPicker.setValue(Integer.parseInt(dateText.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(dateText.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(dateText.split("/")[2]));
        // Applies DateConverter's day limit once all three values are set; it runs again after an
        // edited item is loaded.
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Each image slot records its index and the matching image and delete ids, then opens a
        // single-image picker with request code 0.
        for (int i = 0; i < imageIds.length; i++) {
            final int position = i;
            findViewById(imageIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    selectedImageId = imageIds[position];
                    selectedDeleteId = deleteIds[position];
                    ImagePicker val = ImagePicker.create(add_thanks_page.this);
                    val.single();
                    val.returnMode(ReturnMode.ALL);
                    val.folderMode(true);
                    val.toolbarFolderTitle("folder");
                    val.toolbarImageTitle("Tap to select");

                    startActivityForResult(val.getIntent(add_thanks_page.this), 0);
                }
            });
        }

        for (int i = 0; i < deleteIds.length; i++) {
            final int position = i;
            findViewById(deleteIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete label's tag names the file; the slot is reset to the placeholder,
                    // its label is hidden, and the name is queued for deletion on save.
                    removeFileName(view.getTag().toString());
                    ((ImageView) findViewById(imageIds[position])).setImageDrawable(getResources().getDrawable(R.drawable.backimg_green));
                    ((TextView) findViewById(deleteIds[position])).setVisibility(View.GONE);
                    // The else branch writes the same value back, so a name is queued at most
                    // once.
                    int i = deletedFiles.indexOf(view.getTag().toString());
                    if (i == -1)
                        deletedFiles.add(view.getTag().toString());
                    else
                        deletedFiles.set(i, view.getTag().toString());

                }
            });
        }


        for (int i = 0; i < tabIds.length; i++) {
            final int position = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTabId = tabIds[position];
                    selectTab(position);
                }
            });
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first tab is the default; edit mode below may switch it.
        selectTab(0);

        // Any extras switch the screen into edit mode, and the record id comes from the "id"
        // string extra.
        if (getIntent().getExtras() != null) {
            currentItem = new ThanksDatabase(this).getThank(getIntent().getExtras().getString("id"));
            titleEdit.setText(currentItem.title);
            descEdit.setText(currentItem.category);
            yearPicker.setValue(Integer.parseInt(currentItem.notes.split("/")[0]));
            monthPicker.setValue(Integer.parseInt(currentItem.notes.split("/")[1]));
            // Restores the full 1 to 31 range before the stored day is set, then limitDayPicker
            // applies the limit for the loaded year and month.
            dayPicker.setMaxValue(31);
            dayPicker.setValue(Integer.parseInt(currentItem.notes.split("/")[2]));
            DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);
            selectTab(Integer.parseInt(currentItem.description));
            // Splitting an empty string returns one empty element, hence the empty check;
            // otherwise each name fills the slot at the same index, with its delete label shown
            // and tagged with the name.
            String[] files = currentItem.imagePaths.split("#");
            if (files.length > 0 && currentItem.imagePaths != null && !currentItem.imagePaths.equals("")) {
                for (int i = 0; i < files.length; i++) {
                    addFileName(files[i]);
                    Bitmap bitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + files[i]);
                    ((ImageView) findViewById(imageIds[i])).setImageBitmap(bitmap);
                    ((TextView) findViewById(deleteIds[i])).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(deleteIds[i])).setTag(files[i]);
                }
            }
            // The button text changes to mark edit mode.
            insertButton.setText("ثبت تغییرات");
        }
    }
}
