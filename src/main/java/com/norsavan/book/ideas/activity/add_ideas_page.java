/*
 * Form that creates a new idea record or edits an existing one, holding a title, a description,
 * one of four type tabs, a seek-bar percentage and up to eight image slots. Tapping a slot opens
 * the image picker under request 0. The first picked image goes to a square cropper, and the
 * cropped result (request 203) is compressed into the databases directory. Only its file name is
 * tracked in imagePaths, and names that are replaced or removed are queued in deletedPaths. On
 * save, queued files are deleted and the record is inserted, or updated when the launching intent
 * has extras. In that edit case, onCreate loads the record named by the "id" extra and fills the
 * fields and slots from it.
 */
package com.norsavan.book.ideas.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.model.ContentItem;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class add_ideas_page extends AppCompatActivity {
    ImageView backImage;
    int selectedTabId;
    /**
     * Index of the slot tapped last. selectedImageId and selectedDeleteId are the view ids at that
     * index in imageIds and deleteIds, and onActivityResult reads them to know which slot receives
     * the cropped image.
     */
    int selectedSlot;
    int selectedDeleteId;
    int selectedImageId;
    Button insertButton;
    EditText titleInput;
    EditText descInput;
    TextView percentText;
    SeekBar progressBar;
    int selectedType;
    String dateText;
    /**
     * Image file names relative to the databases directory, in the order they are joined into the
     * record's link.
     */
    List<String> imagePaths = new ArrayList<String>();
    /**
     * Names whose files are deleted from disk when the form is saved.
     */
    List<String> deletedPaths = new ArrayList<String>();
    /**
     * Set only in edit mode. Its rank and image URL are passed to updateIdea.
     */
    ContentItem editingTarget = null;
    /**
     * Keeps names unique: adding a name already present overwrites it in place with the same
     * value, so neither count nor order changes.
     */
    private void addImagePath(String path) {
        int index = imagePaths.indexOf(path);
        if (index == -1) {
            imagePaths.add(path);
        } else {
            imagePaths.set(index, path);
        }
    }

    /**
     * Removes the first occurrence. An unknown name is a no-op.
     */
    private void removeImagePath(String path) {
        int index = imagePaths.indexOf(path);
        if (index != -1) {
            imagePaths.remove(index);
        }
    }

    private void saveTarget() {
        // Both text fields are required. An empty one shows a toast and returns before any file or
        // record is touched.
        if (titleInput.getText().toString().length() == 0) {
            Toast.makeText(this, "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        if (descInput.getText().toString().length() == 0) {
            Toast.makeText(this, "توضیحات خود را وارد کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        IdeaDatabase database = new IdeaDatabase(this);
        ContentItem contentItem = new ContentItem();
        contentItem.setTitle(titleInput.getText().toString());
        contentItem.setSubtitle(descInput.getText().toString());
        // selectedType is stored twice, as a string hint and as the sort order. For example, the
        // third tab gives hint "2" and sort order 2, and edit mode reads the sort order back to
        // highlight the tab.
        contentItem.setHint(selectedType+"");
        contentItem.setEnabled(false);
        contentItem.setSortOrder(selectedType);
        contentItem.setPageNumber(progressBar.getProgress());
        contentItem.setNote("0");
        contentItem.setVisible(false);
        contentItem.setTag("0");
        contentItem.setLabel("0");
        // Each name is followed by "#": ["a.jpg","b.jpg"] becomes "a.jpg#b.jpg#", and no images
        // gives "". String.split drops the trailing empty piece when the record is reopened.
        String path = "";
        for (int i = 0; i < imagePaths.size(); i++) {
            path = path + imagePaths.get(i) + "#";
        }
        contentItem.setLink(path);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm");
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Calendar.getInstance();
        // Files are removed only here, so a slot that is cleared or replaced keeps its old file on
        // disk until the form is saved.
        for (int i = 0; i < deletedPaths.size(); i++) {
            File file = new File(getApplicationInfo().dataDir + "/databases/" + deletedPaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        // Any extras at all select edit mode, the same test onCreate used to load editingTarget.
        // The current time in milliseconds is passed as a string in both branches, and the Jalali
        // date text is set as the description only for new records.
        if (getIntent().getExtras() != null) {
            if (database.updateIdea(editingTarget.getRank() + "", contentItem, now.getTimeInMillis() + "", editingTarget.getImageUrl())) {

                Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
            }
        } else {
            contentItem.setDescription(dateText);
            if (database.insertIdea(contentItem, now.getTimeInMillis() + "")) {
                Toast.makeText(this, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Records the index as selectedType, gives the chosen tab the filled background and white
     * text, and gives the others the outline and yellow_top. An index outside 0..3 highlights
     * none, so edit mode expects stored sort orders in that range.
     */
    private void highlightTab(int tab) {
        selectedType = tab;
        for (int i = 0; i < tabIds.length; i++) {
            if (tab == i) {
                findViewById(tabIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_ideas_type_fill));
                ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(R.color.white));
            } else {
                findViewById(tabIds[i]).setBackground(getResources().getDrawable(R.drawable.border_add_ideas_type));
                ((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(R.color.yellow_top));
            }
        }

    }

    /**
     * Parallel arrays: slot i uses imageIds[i] for the preview and deleteIds[i] for its delete
     * view, which is cast to TextView and whose tag holds the slot's file name.
     */
    int[] imageIds = {R.id.img_pick1, R.id.img_pick2, R.id.img_pick3, R.id.img_pick4, R.id.img_pick5, R.id.img_pick6, R.id.img_pick7, R.id.img_pick8};
    int[] deleteIds = {R.id.img_del1, R.id.img_del2, R.id.img_del3, R.id.img_del4, R.id.img_del5, R.id.img_del6, R.id.img_del7, R.id.img_del8};
    int[] tabIds = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 0 comes from a slot tap in single-pick mode. Only the first image is used, and
        // it is cropped with the ratio fixed at 1:1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> images = ImagePicker.getImages(intent);
            if (images != null && !images.isEmpty()) {
                CropImage.ActivityBuilder crop = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                crop.setGuidelines(CropImageView.Guidelines.ON);
                crop.setAspectRatio(1, 1);
                crop.setFixAspectRatio(true);
                crop.start(add_ideas_page.this);
            }
        }
        // 203: cropped image returned by the cropper
        if (resultCode == RESULT_OK && requestCode != 204 && requestCode == 203) {
            // Result from the cropper started above. The file it names is the uncompressed crop.
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            File file = new File(result.getUri().getPath());
            try {
                Compressor compressor = new Compressor(this);
                compressor.setQuality(80);
                compressor.setMaxHeight(700);
                compressor.setMaxWidth(700);
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                compressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                // The file is written as a JPEG at quality 80, bounded to 700 by 700, into the
                // databases directory. Only its name is kept, so stored paths stay relative to
                // that directory.
                File compressed = compressor.compressToFile(file);
                addImagePath(compressed.getName());
                // A non-empty tag means the slot already held an image, and that old name is
                // dropped from imagePaths and queued for deletion. For example, if "a.jpg" is
                // replaced by "b.jpg", imagePaths gains b.jpg at its end, loses a.jpg, and
                // deletedPaths gains a.jpg. The tag is then set to the new name.
                if (((TextView) findViewById(selectedDeleteId)).getTag() != null && !((TextView) findViewById(selectedDeleteId)).getTag().toString().equals("")) {
                    removeImagePath(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    int index = deletedPaths.indexOf(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    if (index == -1) {
                        deletedPaths.add(((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    } else {
                        deletedPaths.set(index, ((TextView) findViewById(selectedDeleteId)).getTag().toString());
                    }
                }
                 ((ImageView) findViewById(selectedImageId)).setImageBitmap(BitmapFactory.decodeFile(result.getUri().getPath()));
                ((TextView) findViewById(selectedDeleteId)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(selectedDeleteId)).setTag(compressed.getName());
            } catch (IOException e) {
                // If compression fails, the trace is printed and the slot, tag and lists stay as
                // they were.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the slot index survives recreation. onCreate rebuilds both view ids from it, so a
        // cropper result that arrives after recreation still goes to the right slot.
        outState.putInt("selectedSlot", selectedSlot);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ideas_page);
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedSlot")) {
            selectedSlot = savedInstanceState.getInt("selectedSlot");
            selectedImageId = imageIds[selectedSlot];
            selectedDeleteId = deleteIds[selectedSlot];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.yellow_top));
        }
        backImage = findViewById(R.id.img_back);
        insertButton = findViewById(R.id.insert_target);
        titleInput = findViewById(R.id.edt_title_target);
        descInput = findViewById(R.id.edt_desc_target);
        progressBar = findViewById(R.id.seekBar);
        percentText = findViewById(R.id.txt_percent);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Calendar.MONTH is zero-based, hence the +1 before conversion. The parts are joined with
        // "/".
        dateText = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH-mm");
        String timeText = simpleDateFormat2.format(new Date());
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTarget();
            }
        });

        for (int i = 0; i < imageIds.length; i++) {
            // A final copy per iteration lets each listener capture its own slot index.
            final int slot = i;
            findViewById(imageIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedSlot = slot;
                    selectedImageId = imageIds[slot];
                    selectedDeleteId = deleteIds[slot];
                    ImagePicker picker = ImagePicker.create(add_ideas_page.this);
                    picker.single();
                    picker.returnMode(ReturnMode.ALL);
                    picker.folderMode(true);
                    picker.toolbarFolderTitle("folder");
                    picker.toolbarImageTitle("Tap to select");
                    startActivityForResult(picker.getIntent(add_ideas_page.this), 0);
                }
            });

        }
        for (int i = 0; i < deleteIds.length; i++) {
            final int slot = i;
            findViewById(deleteIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the slot to the placeholder, hides the delete view, drops the name
                    // from imagePaths and queues it for deletion on save. The hidden view keeps
                    // its tag.
                    removeImagePath(view.getTag().toString());
                    ((ImageView) findViewById(imageIds[slot])).setImageDrawable(getResources().getDrawable(R.drawable.backimgyellow));
                    ((TextView) findViewById(deleteIds[slot])).setVisibility(View.GONE);
                    int index = deletedPaths.indexOf(view.getTag().toString());
                    if (index == -1) {
                        deletedPaths.add(view.getTag().toString());
                    } else {
                        deletedPaths.set(index, view.getTag().toString());
                    }
                }
            });

        }
        for (int i = 0; i < tabIds.length; i++) {
            final int tab = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTabId = tabIds[tab];
                    highlightTab(tab);
                }
            });

        }
        // New records start on the first tab, and edit mode overrides this below.
        highlightTab(0);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#ffc000"), PorterDuff.Mode.SRC_IN);
        progressBar.getThumb().setColorFilter(Color.parseColor("#ffc000"), PorterDuff.Mode.SRC_IN);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Shows the value after a percent sign, for example 45 becomes "%45".
                percentText.setText("%" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (getIntent().getExtras() != null) {
            IdeaDatabase database = new IdeaDatabase(this);
            // The "id" extra is read as a string and passed to getIdea.
            editingTarget = database.getIdea(getIntent().getExtras().getString("id"));
            titleInput.setText(editingTarget.getTitle());
            descInput.setText(editingTarget.getSubtitle());
            highlightTab(editingTarget.getSortOrder());
            progressBar.setProgress(editingTarget.getPageNumber());
            percentText.setText("%" + editingTarget.getPageNumber());
            // For example, "a.jpg#b.jpg#" becomes ["a.jpg","b.jpg"], and image i fills slot i with
            // its tag set, so delete and replace work as they do for new picks. An empty link
            // splits to [""], which the equals("") test skips.
            String[] images = editingTarget.getLink().split("#");
            if (images.length > 0 && editingTarget.getLink() != null && !editingTarget.getLink().equals("")) {
                for (int i = 0; i < images.length; i++) {
                    addImagePath(images[i]);
                    Bitmap bitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/"+images[i]);
                    ((ImageView) findViewById(imageIds[i])).setImageBitmap(bitmap);
                    ((TextView) findViewById(deleteIds[i])).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(deleteIds[i])).setTag(images[i]);
                }
            }
            // In edit mode the button is relabelled, and saveTarget takes its update branch.
            insertButton.setText("ثبت تغییرات");
        }
    }
}
