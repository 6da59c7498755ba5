/*
 * Shows one thanks entry read from ThanksDatabase by the id extra and offers edit and delete
 * through a popup menu. loadContent binds the views and fills them from the record; it runs from
 * onCreate and again from onResume, so the record is re-read each time the screen returns to the
 * foreground, and twice at first start. Delete removes the entry's image files and its row, then
 * closes the screen.
 */
package com.norsavan.book.thanks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.thanks.cache.ThanksDatabase;
import com.norsavan.book.thanks.adapter.ThanksItem;
import com.norsavan.book.adapter3.BannerImageLoader;
import com.norsavan.book.adapter3.BannerSliderAdapter;

import java.io.File;
import java.util.Arrays;

import ss.com.bannerslider.Slider;

public class ViewThanks extends AppCompatActivity {
    TextView labelText, timeText, targetText;
    ImageView backImage,menuImage,categoryImage;
    Slider pictureSlider;
    PopupWindow menuPopup;
    /**
     * Set by loadContent; the menu actions use item, so they act on the record as of the last
     * load.
     */
    ThanksDatabase database;
    ThanksItem item;

    @SuppressLint("WrongConstant")
    private void loadContent() {

        categoryImage = findViewById(R.id.txt_time);
        menuImage = findViewById(R.id.img_menu);
        backImage = findViewById(R.id.img_back);
        labelText = findViewById(R.id.txt_label);
        TextView tayinJozieatText = findViewById(R.id.txt_target);
        TextView tayinDeadlineText = findViewById(R.id.txt_days);
        targetText = findViewById(R.id.text_target);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        pictureSlider = findViewById(R.id.is_answerPic);
        timeText = findViewById(R.id.time);

        database = new ThanksDatabase(this);
        // getExtras() is read without a check, so callers must always pass an id extra. A null
        // item closes the screen before any field is read.
        item = database.getThank(getIntent().getExtras().getString("id"));


        if (item == null) {
            finish();
            return;
        }
        labelText.setText(item.title + "");
        targetText.setText("" + item.category);
        timeText.setText(item.notes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            targetText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        // description holds a category code: "0" to "3" pick one of four icons, and any other
        // value leaves the current image in place.
        if (item.description.equals("0")) {
            categoryImage.setImageDrawable(getDrawable(R.drawable.success_sayer_white));
        } else if (item.description.equals("1")) {
            categoryImage.setImageDrawable(getDrawable(R.drawable.success_shogh_white));
        } else if (item.description.equals("2")) {
            categoryImage.setImageDrawable(getDrawable(R.drawable.success_manavi_white));
        } else if (item.description.equals("3")) {
            categoryImage.setImageDrawable(getDrawable(R.drawable.success_mali_white));
        }

        // imagePaths is a #-separated list of file names relative to the app's databases
        // directory, so "a.jpg#b.jpg" becomes two full paths. An empty string splits into one
        // empty element, which is why the emptiness check is needed too.
        String[] arraySplitPath = item.imagePaths.split("#");
        if (arraySplitPath.length > 0 && !item.imagePaths.equals("")) {
            for (int i = 0; i < arraySplitPath.length; i++) {
                arraySplitPath[i] = getApplicationInfo().dataDir + "/databases/" + arraySplitPath[i];

            }
            pictureSlider.setAdapter(new BannerSliderAdapter(Arrays.asList(arraySplitPath)));
            // Slides advance every 5000 ms.
            pictureSlider.setInterval(5000);
            Slider.init(new BannerImageLoader(this));
        }
    }

    /**
     * Builds a new focusable popup 460 pixels wide on every call; showAsDropDown must be called
     * after it, as the menu listener in onCreate does.
     */
    private void showMenu() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewPopUp = inflater.inflate(R.layout.thanks_popup, null);
        TextView deleteView = viewPopUp.findViewById(R.id.delete_target);
        TextView editView = viewPopUp.findViewById(R.id.edit_target);
        menuPopup = new PopupWindow(viewPopUp, 460, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                // The id goes out as a string extra, the same form loadContent reads with
                // getString("id").
                startActivity(new Intent(ViewThanks.this, add_thanks_page.class).putExtra("id", item.id + ""));
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                DialogHelper DH = new DialogHelper(ViewThanks.this);
                DH.showDeleteDialog("آیا میخواهید شکرگزاری را حذف کنید؟",6, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Image files are removed first, skipping any that no longer exist; the
                        // row deletion below then decides whether the screen closes or shows an
                        // error toast, and the dialog is dismissed either way.
                        String[] arraySplitPath = item.imagePaths.split("#");
                        if (arraySplitPath.length > 0) {
                            if (item.imagePaths != null && !item.imagePaths.equals("")) {
                                for (int i = 0; i < arraySplitPath.length; i++) {
                                    File file = new File(ViewThanks.this.getApplicationInfo().dataDir + "/databases/" + arraySplitPath[i]);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        if (database.deleteThank(item.id + "")) {
                            finish();
                        } else {
                            Toast.makeText(ViewThanks.this, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                        }
                        DH.dismissDialog();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DH.dismissDialog();
                    }
                },"حذف");
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_thanks);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan));
        }
        loadContent();

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
                // Places the popup 35 pixels right and 3 pixels below the menu icon.
                menuPopup.showAsDropDown(v, 35, 3);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    /**
     * Reloads the record on each return to the foreground; on first start this is the second load
     * after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }
}
