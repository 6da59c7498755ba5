/*
 * Shows one success item read from SuccessDatabase by the "id" string extra: its title, subtitle,
 * description, a type icon, and an image slider built from the item's '#'-separated image names.
 * loadSuccessData runs in onCreate and again in onResume, so changes made in add_success_page
 * appear on return. A missing item closes the activity. The menu icon builds a new popup on each
 * tap, offering edit (opens add_success_page with the same id) or delete (removes the item's image
 * files, then its database row).
 */
package com.norsavan.book.success;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.adapter3.BannerImageLoader;
import com.norsavan.book.adapter3.BannerSliderAdapter;
import com.norsavan.book.success.cards.SuccessItem;
import com.norsavan.book.success.stats.SuccessDatabase;

import java.io.File;
import java.util.Arrays;

import ss.com.bannerslider.Slider;

public class ViewSuccess extends AppCompatActivity {
    ImageView backImage;
    ImageView menuImage;
    ImageView timeImage;
    Slider answerSlider;
    PopupWindow popupWindow;
    SuccessItem successItem;
    SuccessDatabase successDb;

    TextView timeText;
    TextView targetText;
    TextView labelText;

    /**
     * Creates a new focusable PopupWindow, 460 pixels wide, and stores it in popupWindow without
     * showing it. The caller must show it afterwards, as the menu click handler does with
     * showAsDropDown.
     */
    private void showPopupMenu() {
        TextView editTarget, deleteTarget;
        LayoutInflater inflate = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.success_popup, null);
        editTarget = v.findViewById(R.id.edit_target);
        deleteTarget = v.findViewById(R.id.delete_target);
        popupWindow = new PopupWindow(v, 460, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The id is sent as a String, matching how loadSuccessData reads "id" with
                // getString.
                startActivity(new Intent(ViewSuccess.this, add_success_page.class).putExtra("id", successItem.id+""));
            }
        });
        deleteTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                DialogHelper dialogHelper = new DialogHelper(ViewSuccess.this);
                dialogHelper.showDeleteDialog("آیا میخواهید موفقیت را حذف کنید؟", 5, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Remove the pictures stored for this item before deleting it
                        String[] answerPic = successItem.imagePath.split("#");
                        // Splitting an empty string yields one empty entry, so the length check
                        // alone does not skip an empty path. The empty test on the next line does
                        // that, which keeps the loop from resolving the bare databases folder.
                        if (answerPic.length > 0) {
                            if (!(successItem.imagePath == null || successItem.imagePath.equals(""))) {
                                int numberPic = 0;
                                while (true) {
                                    if (numberPic >= answerPic.length) {
                                        break;
                                    }

                                    // Each name is relative to the app's databases folder, the
                                    // same base loadSuccessData uses for slider paths. For
                                    // example, "a.jpg#b.jpg" deletes dataDir/databases/a.jpg and
                                    // dataDir/databases/b.jpg.
                                    File file = new File(getApplicationInfo().dataDir + "/databases/" + answerPic[numberPic]);
                                    if (file.exists()) {
                                        file.delete();

                                    }

                                    numberPic++;
                                }
                            }
                        }

                        // The activity finishes only if the row was removed. On failure the image
                        // files are already deleted and a toast is shown instead.
                        if(successDb.deleteById(successItem.id+"")){
                            finish();
                        }else{
                            Toast.makeText(ViewSuccess.this, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                        }

                        dialogHelper.dismissDialog();


                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissDialog();
                    }
                }, "حذف");
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void loadSuccessData() {
        successDb = new SuccessDatabase(this);
        successItem = successDb.getById(getIntent().getExtras().getString("id"));

        // When no row exists for this id, the screen closes, and the return keeps the view updates
        // below from running on a null item.
        if(successItem == null) {
            finish();
            return;
        }

        labelText.setText(successItem.title+"");
        targetText.setText(successItem.subtitle+"");
        timeText.setText(successItem.description);

        if (Build.VERSION.SDK_INT >= 26) {
            targetText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Types "0" to "3" each pick a white category icon. Any other value leaves the image
        // view's current drawable in place.
        if (successItem.type.equals("0")) {
            timeImage.setImageDrawable(getDrawable(R.drawable.success_sayer_white));
        } else if (successItem.type.equals("1")) {
            timeImage.setImageDrawable(getDrawable(R.drawable.success_shogh_white));
        } else if (successItem.type.equals("2")) {
            timeImage.setImageDrawable(getDrawable(R.drawable.success_manavi_white));
        } else if (successItem.type.equals("3")) {
            timeImage.setImageDrawable(getDrawable(R.drawable.success_mali_white));
        }


        // Image names are rebuilt into absolute paths under dataDir/databases. For example,
        // "x.jpg#y.jpg" gives two slider entries that rotate every 5000 ms. An empty imagePath
        // splits into one empty entry, which the equals check skips, so no slider adapter is set.
        String[] answerPic = successItem.imagePath.split("#");
        if (answerPic.length > 0 && !successItem.imagePath.equals("")) {
            for (int i = 0; i < answerPic.length; i++) {
                answerPic[i] = getApplicationInfo().dataDir + "/databases/" + answerPic[i];
            }

            answerSlider.setAdapter(new BannerSliderAdapter(Arrays.asList(answerPic)));
            answerSlider.setInterval(5000);
            Slider.init(new BannerImageLoader(this));
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_success);


        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.red));
        }


        timeImage = findViewById(R.id.txt_time);
        menuImage = findViewById(R.id.img_menu);
        backImage = findViewById(R.id.img_back);
        labelText = findViewById(R.id.txt_label);
        TextView txtFrom = findViewById(R.id.txt_target);
        TextView txtTo = findViewById(R.id.txt_days);
        targetText = findViewById(R.id.text_target);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        answerSlider = findViewById(R.id.is_answerPic);
        timeText = findViewById(R.id.time);

        // Views must be looked up before this call, because loadSuccessData writes into labelText,
        // targetText, timeText, timeImage and answerSlider.
        loadSuccessData();


        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSuccess.this.showPopupMenu();
                // showPopupMenu must run first because it creates popupWindow. The offsets 35 and
                // 3 shift the dropdown relative to the menu icon.
                ViewSuccess.this.popupWindow.showAsDropDown(v, 35, 3);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSuccess.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the edit screen shows the updated row.
        // Because onCreate also loads, the first display reads the database twice.
        loadSuccessData();
    }
}
