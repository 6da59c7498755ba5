/*
 * Activity form that creates or edits one success record, made of a title, a description, a date
 * set with three number pickers, one of four type tabs and up to eight images. Picking an image
 * opens the picker, then a square crop, then compresses the result into the app's databases
 * directory. The file name is tracked both in imageFiles and in the tag of that slot's delete
 * button. Replaced or removed files collect in oldImageFiles and are deleted from disk only on
 * save. When the intent has extras, the form is filled from the record named by the "id" extra and
 * saving updates that record instead of inserting.
 */
package com.norsavan.book.success;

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
import com.esafirm.imagepicker.model.Image;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.success.cards.SuccessItem;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import id.zelory.compressor.Compressor;

public class add_success_page extends AppCompatActivity {
    ImageView backButton;
    Button insertButton;
    EditText titleInput;
    EditText descriptionInput;

    NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * selectedImageId and selectedDeleteId are view ids of the slot being filled; they are set on
     * tap and read when the crop result returns, so they are saved across recreation.
     */
    int selectedImageId, selectedTabId, selectedSlot, selectedDeleteId;
    /**
     * Bare file names of the images currently on the form, in the order they are joined into
     * imagePath; each resolves under dataDir + "/databases/".
     */
    List<String> imageFiles = new ArrayList<>();

    /**
     * Names of files that were shown and then replaced or removed; they are deleted only in
     * saveSuccess, so leaving without saving keeps them on disk.
     */
    List<String> oldImageFiles = new ArrayList<>();
    /**
     * Set only in edit mode; it stays null when the activity starts without extras.
     */
    SuccessItem editingRecord = null;
    /**
     * Image slot views; entry i pairs with deleteButtonIds[i], and the slot listeners, the
     * edit-mode loading and the state restore all rely on that index pairing.
     */
    int[] imageViewIds = {
            R.id.img_pick1,
            R.id.img_pick2,
            R.id.img_pick3,
            R.id.img_pick4,
            R.id.img_pick5,
            R.id.img_pick6,
            R.id.img_pick7,
            R.id.img_pick8
    };
    int[] deleteButtonIds = {
            R.id.img_del1,
            R.id.img_del2,
            R.id.img_del3,
            R.id.img_del4,
            R.id.img_del5,
            R.id.img_del6,
            R.id.img_del7,
            R.id.img_del8
    };
    /**
     * The index of the tapped tab becomes the record's type string; for example, the third tab
     * stores "2".
     */
    int[] tabIds = {
            R.id.tab1,
            R.id.tab2,
            R.id.tab3,
            R.id.tab4
    };
    /**
     * Index of the highlighted tab, 0 to 3 from the tab listeners, written only by selectTab.
     */
    int targetType;

    String todayDate;

    /**
     * Highlights the tab at index, resets all others to the unselected style and stores index as
     * targetType; an index outside 0..3 still gets stored but highlights no tab.
     */
    private void selectTab(int index) {
        targetType = index;
        for (int i = 0; i < tabIds.length; i++) {
            if (index == i) {
                findViewById(tabIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_target_botton_success));
                ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(R.color.white));
            } else {
                findViewById(tabIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_success_type));
                ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * An equal name already in the list is overwritten in place, so the list never gains
     * duplicates.
     */
    private void addOrReplaceFile(String addFile) {
        int index = imageFiles.indexOf(addFile);
        if (index == -1) {
            imageFiles.add(addFile);
        } else {
            imageFiles.set(index, addFile);
        }
    }

    /**
     * Only the first match is removed; a name not in the list is ignored.
     */
    private void removeImageFile(String removeFile) {
        int index = imageFiles.indexOf(removeFile);
        if (index != -1) {
            imageFiles.remove(index);
        }
    }

    /**
     * Validates the form, builds a SuccessItem, deletes the queued old files, then updates or
     * inserts and closes the activity on success.
     */
    private void saveSuccess() {
        // An empty title or description shows a toast and returns before anything is written or
        // deleted; text made only of spaces passes.
        if (titleInput.getText().toString().length() == 0) {
            Toast.makeText(this, "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (descriptionInput.getText().toString().length() == 0) {
            Toast.makeText(this, "توضیحات خود را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        SuccessDatabase successDatabase = new SuccessDatabase(this);
        SuccessItem successItem = new SuccessItem();
        successItem.title = titleInput.getText().toString();
        successItem.subtitle = descriptionInput.getText().toString();
        successItem.type = targetType + "";
        // Stored as year/month/day without padding; for example, 1402, 3 and 7 give "1402/3/7",
        // which onCreate parses back by splitting on "/".
        successItem.description = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
        // image file names are stored joined by '#'
        String path = "";
        // Every name gets a trailing '#'; for example, [a.jpg, b.jpg] gives "a.jpg#b.jpg#", and no
        // images give an empty string.
        for (int i = 0; i < imageFiles.size(); i++) {
            path += imageFiles.get(i) + "#";
        }
        successItem.imagePath = path;
        try {
            // Old files are removed before the database write, so they are already gone if that
            // write then fails.
            for (int i = 0; i < oldImageFiles.size(); i++) {
                File removeFile = new File(getApplicationInfo().dataDir + "/databases/" + oldImageFiles.get(i));
                if (removeFile.exists()) {
                    removeFile.delete();
                }
            }
            // Edit mode is chosen by the same extras test as in onCreate, which is what makes
            // editingRecord non-null here.
            if (getIntent().getExtras() != null) {
                long insertId = successDatabase.updateRecord(editingRecord.id + "", successItem);

                // An update counts as successful on any nonzero result, while an insert needs a
                // positive id.
                if (insertId != 0) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                }
            } else {
                long insertId = successDatabase.addRecord(successItem);
                if (insertId > 0) {
                    Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            // Exceptions are only printed, so the user sees no toast and the activity stays open.
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the slot listeners; only the first returned image is sent to
        // the crop screen, with the ratio fixed at 1:1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> mList = ImagePicker.getImages(data);
            if (mList != null && !mList.isEmpty()) {
                CropImage.ActivityBuilder imagePath = CropImage.activity(Uri.fromFile(new File(mList.get(0).getPath())));
                imagePath.setGuidelines(CropImageView.Guidelines.ON);
                imagePath.setAspectRatio(1, 1);
                imagePath.setFixAspectRatio(true);
                imagePath.start(this);
            }
        }

        // result of the crop screen
        if (resultCode == RESULT_OK && requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            File scaleFile = new File(result.getUri().getPath());
            try {
                // Writes a JPEG at quality 80, scaled to fit 700x700, into the same databases
                // directory used for loading and deleting.
                Compressor imageCompressor = new Compressor(this);
                imageCompressor.setQuality(80);
                imageCompressor.setMaxHeight(700);
                imageCompressor.setMaxWidth(700);
                imageCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                imageCompressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                File returnedFile = imageCompressor.compressToFile(scaleFile);
                // The new name is added before the slot's previous file is dropped below.
                addOrReplaceFile(returnedFile.getName());
                // A non-empty tag on the slot's delete button means the slot already held a file,
                // so that name leaves imageFiles and is queued in oldImageFiles for deletion at
                // save.
                if (((TextView) findViewById(selectedDeleteId)).getTag() != null && !((TextView) findViewById(selectedDeleteId)).getTag().toString().equals("")) {

                    removeImageFile(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    int index = oldImageFiles.indexOf(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    if (index == -1) {
                        oldImageFiles.add(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    } else {
                        oldImageFiles.set(index, ((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    }
                }
                ((ImageView) findViewById(selectedImageId)).setImageBitmap(BitmapFactory.decodeFile(result.getUri().getPath()));
                ((TextView) findViewById(selectedDeleteId)).setVisibility(View.VISIBLE);

                ((TextView) findViewById(selectedDeleteId)).setTag(returnedFile.getName());
            } catch (IOException e) {
                // If compression fails, the slot, its tag and both lists stay unchanged.
                e.printStackTrace();
            }

        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_success_page);

        // The status bar color call is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.red));
        }

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        // Today's date comes back as a "/"-separated string, which is split below to preset the
        // year, month and day pickers.
        String todayFullDate = DateConverter.toJalaliString(year, month, day, "/");


        titleInput = findViewById(R.id.edt_title_target);
        descriptionInput = findViewById(R.id.edt_desc_target);

        backButton = findViewById(R.id.img_back);
        insertButton = findViewById(R.id.insert_target);

        yearPicker = findViewById(R.id.year_picker);
        monthPicker = findViewById(R.id.month_picker);
        dayPicker = findViewById(R.id.day_picker);
        todayDate = todayFullDate;

        // Shows month and day as two digits, so 3 appears as "03"; the picker values stay plain
        // ints.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(final int value) {
                return String.format("%02d", value);
            }
        };
        // The year picker only offers 1360 to 1430, in the same calendar as the converted date
        // string.
        yearPicker.setMinValue(1360);
        yearPicker.setMaxValue(1430);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(formatter);

        dayPicker.setMinValue(1);
        // The day range is adjusted to the chosen month below.
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);

        yearPicker.setValue(Integer.parseInt(todayDate.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(todayDate.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(todayDate.split("/")[2]));
        // Called after all three values are set, so the day range fits the chosen year and month.
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSuccess();
            }
        });

        // Each slot listener records which slot is being filled before starting the single-image
        // picker with request code 0, so the crop result lands in that slot.
        for (int i = 0; i < imageViewIds.length; i++) {
            final int index = i;
            findViewById(imageViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedSlot = index;
                    selectedImageId = imageViewIds[index];
                    selectedDeleteId = deleteButtonIds[index];
                    ImagePicker im = ImagePicker.create(add_success_page.this);
                    im.single();
                    im.returnMode(ReturnMode.ALL);
                    im.folderMode(true);
                    im.toolbarFolderTitle("folder");
                    im.toolbarImageTitle("Tap to select");
                    startActivityForResult(
                            im.getIntent(add_success_page.this),
                            0
                    );
                }
            });
        }
        // Deleting shows the placeholder, hides the button and queues the tagged file for deletion
        // at save; the tag is left set, which is why onSaveInstanceState also checks visibility.
        for (int i = 0; i < deleteButtonIds.length; i++) {
            final int index = i;
            findViewById(deleteButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeImageFile(view.getTag().toString());
                    ((ImageView) findViewById(imageViewIds[index])).setImageDrawable(getResources().getDrawable(R.drawable.backimg_red));
                    ((TextView) findViewById(deleteButtonIds[index])).setVisibility(View.GONE);

                    // A name already queued is overwritten in place rather than added twice.
                    int i = oldImageFiles.indexOf(view.getTag().toString());
                    if (i == -1) {
                        oldImageFiles.add(view.getTag().toString());
                    } else {
                        oldImageFiles.set(i, view.getTag().toString());
                    }
                }
            });
        }
        // Each tab listener highlights its own tab; the stored index becomes the record type on
        // save.
        for (int i = 0; i < tabIds.length; i++) {
            final int index = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTabId = tabIds[index];
                    selectTab(index);
                }
            });
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first tab is the default; edit mode below replaces it with the stored type.
        selectTab(0);

        // Edit mode loads the record using the "id" string extra and fills every field from it.
        if (getIntent().getExtras() != null) {
            SuccessDatabase successDatabase = new SuccessDatabase(this);
            editingRecord = successDatabase.getById(getIntent().getExtras().getString("id"));

            titleInput.setText(editingRecord.title);
            descriptionInput.setText(editingRecord.subtitle);
            yearPicker.setValue(Integer.parseInt(editingRecord.description.split("/")[0]));
            monthPicker.setValue(Integer.parseInt(editingRecord.description.split("/")[1]));
            // The day maximum is reset to 31 first, since the earlier limitDayPicker call sized it
            // for today's month, and limitDayPicker narrows it again afterwards.
            dayPicker.setMaxValue(31);
            dayPicker.setValue(Integer.parseInt(editingRecord.description.split("/")[2]));
            DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);
            selectTab(Integer.parseInt(editingRecord.type));

            // Image i of the stored path fills slot i; for example, "a.jpg#b.jpg#" splits into two
            // names, because split drops the trailing empty piece.
            String[] images = editingRecord.imagePath.split("#");
            // An empty path still splits into one empty name, so the equals check keeps that empty
            // name out of slot 0.
            if (images.length > 0 && editingRecord.imagePath != null && !editingRecord.imagePath.equals("")) {
                for (int i = 0; i < images.length; i++) {
                    addOrReplaceFile(images[i]);
                    Bitmap bMap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + images[i]);
                    ((ImageView) findViewById(imageViewIds[i])).setImageBitmap(bMap);
                    ((TextView) findViewById(deleteButtonIds[i])).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(deleteButtonIds[i])).setTag(images[i]);
                }
            }

            // In edit mode the save button gets its own label.
            insertButton.setText("ثبت تغییرات");

        }

        // Restoring runs after edit-mode loading, so the saved lists and slots replace what was
        // read from the record, and each slot is redrawn from disk or reset to the placeholder
        // according to slotFiles.
        if (savedInstanceState != null) {
            selectedSlot = savedInstanceState.getInt("selectedSlot");
            selectedImageId = savedInstanceState.getInt("selectedImageId");
            selectedDeleteId = savedInstanceState.getInt("selectedDeleteId");
            imageFiles = savedInstanceState.getStringArrayList("imageFiles");
            oldImageFiles = savedInstanceState.getStringArrayList("oldImageFiles");
            ArrayList<String> slotFiles = savedInstanceState.getStringArrayList("slotFiles");
            for (int i = 0; i < deleteButtonIds.length; i++) {
                TextView deleteButton = findViewById(deleteButtonIds[i]);
                String slotFile = slotFiles.get(i);
                if (slotFile.equals("")) {
                    ((ImageView) findViewById(imageViewIds[i])).setImageDrawable(getResources().getDrawable(R.drawable.backimg_red));
                    deleteButton.setVisibility(View.GONE);
                } else {
                    ((ImageView) findViewById(imageViewIds[i])).setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + slotFile));
                    deleteButton.setVisibility(View.VISIBLE);
                }
                // The tag is set even when empty, so a later crop into this slot finds no previous
                // file to queue.
                deleteButton.setTag(slotFile);
            }
        }
    }

    /**
     * Saves the pending slot ids, copies of both lists and one entry per slot: the tagged name if
     * that slot's delete button is visible, otherwise "", which keeps slotFiles aligned with
     * deleteButtonIds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedSlot", selectedSlot);
        outState.putInt("selectedImageId", selectedImageId);
        outState.putInt("selectedDeleteId", selectedDeleteId);
        outState.putStringArrayList("imageFiles", new ArrayList<>(imageFiles));
        outState.putStringArrayList("oldImageFiles", new ArrayList<>(oldImageFiles));
        ArrayList<String> slotFiles = new ArrayList<>();
        for (int deleteId : deleteButtonIds) {
            View deleteButton = findViewById(deleteId);
            slotFiles.add(deleteButton.getVisibility() == View.VISIBLE && deleteButton.getTag() != null ? deleteButton.getTag().toString() : "");
        }
        outState.putStringArrayList("slotFiles", slotFiles);
    }

}
