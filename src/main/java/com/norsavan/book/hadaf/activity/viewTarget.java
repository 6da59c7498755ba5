/*
 * Shows the details of one target record, chosen by the "id" intent extra: title, description,
 * category, an editable completion percentage, days remaining with a time-based progress bar, a
 * status icon and an image slider. bindViews runs in onCreate and again in every onResume, so the
 * record is reloaded from HadafDatabase and the views are refilled after returning from the edit
 * screen. The overflow menu builds a popup on each tap with three choices. Edit opens
 * add_target_page. Delete removes the image files and the row. Reached marks the target archived.
 * A successful delete or archive closes the screen.
 */
package com.norsavan.book.hadaf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norsavan.book.R;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.data2.PersianDateFormatter;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.model3.Target;
import com.norsavan.book.adapter3.BannerSliderAdapter;
import com.norsavan.book.adapter3.BannerImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import ss.com.bannerslider.Slider;

public class viewTarget extends androidx.appcompat.app.AppCompatActivity {
    HadafDatabase targetDb;
    PopupWindow optionsPopup;
    ImageView statusIcon, menuButton, backButton;
    TextView labelText, targetText, timeText, daysText, percentText;
    ProgressBar progressBar;
    Slider slider;
    /**
     * Reassigned on every bindViews call; the menu handlers and the seek bar listener read
     * whichever record was loaded last.
     */
    Target targetRecord;
    SeekBar seekBar;

    private void showOptionsPopup() {
        // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name, so this is the system
        // LayoutInflater.
        View popupView = ((LayoutInflater) getApplicationContext().getSystemService("layout_inflater"))
                .inflate(R.layout.popup, null);
        TextView editOption = popupView.findViewById(R.id.edit_target);
        TextView deleteOption = popupView.findViewById(R.id.delete_target);
        TextView receiveOption = popupView.findViewById(R.id.recive_target);

        // The popup is 460 px wide, its height wraps its content, and it is focusable.
        optionsPopup = new PopupWindow(popupView, 460, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        editOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionsPopup.dismiss();
                startActivity(new Intent(viewTarget.this, add_target_page.class)
                        .putExtra("id", targetRecord.getId() + ""));
            }
        });

        deleteOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionsPopup.dismiss();

                final DialogHelper dialogHelper = new DialogHelper(viewTarget.this);
                dialogHelper.showDeleteDialog(
                        "آیا میخواهید هدف را حذف کنید؟",
                        2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Deletes every '#'-separated image file under the databases
                                // directory before the row is removed, so the files are removed
                                // even when deleteById then reports failure. An empty images
                                // string splits to one empty element and is skipped by the
                                // equals("") test.
                                String[] imagePaths = targetRecord.getImages().split("#");
                                if (imagePaths.length > 0 && targetRecord.getImages() != null && !targetRecord.getImages().equals(""))
                                {
                                    for (int i = 0; i < imagePaths.length; i++) {
                                        String imagePath = getApplicationInfo().dataDir + "/databases/" + imagePaths[i];
                                        File file = new File(imagePath);
                                        if (file.exists()){
                                            file.delete();
                                        }
                                    }
                                }
                                // deleteById returns whether the row was removed; the screen
                                // closes only on success, otherwise a toast is shown and the
                                // dialog is dismissed in both cases.
                                if (targetDb.deleteById(targetRecord.getId() + "", targetRecord.getKey() + "")) {
                                    finish();
                                } else {
                                    Toast.makeText(viewTarget.this, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                                }
                                dialogHelper.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHelper.dismissDialog();
                            }
                        }, "حذف");
            }
        });

        receiveOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionsPopup.dismiss();

                final DialogHelper dialogHelper = new DialogHelper(viewTarget.this);
                dialogHelper.showDeleteDialog(
                        "آیا به هدف خود رسیده اید؟",
                        2, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming "reached" sets the archived flag by id and key; as
                                // with delete, the screen closes only when the update reports
                                // success.
                                if (targetDb.setArchived(targetRecord.getId() + "", true, targetRecord.getKey() + "")) {
                                    finish();
                                } else {
                                    Toast.makeText(viewTarget.this, "مشکلی در به روز رسانی هدف پیش آمده است", Toast.LENGTH_SHORT).show();
                                }
                                dialogHelper.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogHelper.dismissDialog();
                            }
                        }, "هشدار");
            }
        });
    }

    /**
     * Reloads the record and refills every view; it is called from both onCreate and onResume, so
     * on first launch it runs twice.
     */
    @SuppressLint({"WrongConstant"})
    private void bindViews() {
        statusIcon = findViewById(R.id.txt_time);
        menuButton = findViewById(R.id.img_menu);
        backButton = findViewById(R.id.img_back);
        labelText = findViewById(R.id.txt_label);
        TextView targetTitleText = findViewById(R.id.txt_target);
        daysText = findViewById(R.id.txt_days);
        targetText = findViewById(R.id.text_target);
        progressBar = findViewById(R.id.progressBar);
        slider = findViewById(R.id.is_answerPic);
        timeText = findViewById(R.id.time);
        percentText = findViewById(R.id.txt_percent);
        seekBar = findViewById(R.id.seekBar);

        targetDb = new HadafDatabase(this);
        targetRecord = targetDb.getTargetById(getIntent().getExtras().getString("id"));

        // Tints both the track and the thumb of the seek bar with the same purple through SRC_IN.
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#9C27B0"), android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.parseColor("#9C27B0"), android.graphics.PorterDuff.Mode.SRC_IN);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; nothing is saved until the finger is lifted.
                percentText.setText("%" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the final percentage when tracking stops, through a fresh database helper.
                new HadafDatabase(viewTarget.this).updatePercent(targetRecord.getId() + "", seekBar.getProgress());
            }
        });

        // A missing record closes the screen; the code after this point assumes targetRecord is
        // not null.
        if (targetRecord == null) {
            finish();
            return;
        }

        labelText.setText(targetRecord.getTitle() + "");
        targetText.setText(targetRecord.getDescription() + "");
        seekBar.setProgress(targetRecord.getPercent());
        percentText.setText("%" + targetRecord.getPercent());
        timeText.setText(targetRecord.getCategory());

        if (Build.VERSION.SDK_INT >= 26) {
            // Inter-word justification exists only from API 26, so older devices keep default
            // alignment.
            targetText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        Calendar now = Calendar.getInstance();
        Calendar targetCal = Calendar.getInstance();

        // The stored start date is "y/m/d"; it is passed through PersianDateFormatter.formatDate,
        // and the y/m/d parts of its result are written into a Calendar with a one-based month.
        String jalali = PersianDateFormatter.formatDate(Integer.parseInt(targetRecord.getStartDate().split("/")[0]),
                Integer.parseInt(targetRecord.getStartDate().split("/")[1]),
                Integer.parseInt(targetRecord.getStartDate().split("/")[2]), "/");
        targetCal.set(Calendar.YEAR, Integer.parseInt(jalali.split("/")[0]));
        targetCal.set(Calendar.MONTH, Integer.parseInt(jalali.split("/")[1]) - 1);
        targetCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(jalali.split("/")[2]));
        // The stored time is "H:mm"; the hour and minute are set and seconds are zeroed so only
        // the time of day matters.
        targetCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(targetRecord.getTime().split(":")[0]));
        targetCal.set(Calendar.MINUTE, Integer.parseInt(targetRecord.getTime().split(":")[1]));
        targetCal.set(Calendar.SECOND, 0);
        // Dividing the millisecond difference by 86400000 (one day) truncates toward zero. For
        // example, 36 hours ahead gives 1, 20 hours ahead gives 0, 20 hours past also gives 0, and
        // 30 hours past gives -1.
        long diffDays = (targetCal.getTimeInMillis() - now.getTimeInMillis()) / 86400000;
        int percentage = 0;
        try {
            // The amount is read as the total number of days. For example, a total of 30 with 12
            // days left gives (30-12)*100/30 = 60. A non-numeric amount throws
            // NumberFormatException and a zero amount throws ArithmeticException; both are caught
            // and leave the percentage at 0.
            int total = Integer.parseInt(targetRecord.getAmount());
            percentage = (int) ((((long) total) - diffDays) * 100 / ((long) total));
        } catch (Exception e) {
        }

        if (diffDays >= 0) {
            // With zero days left the bar is forced to 100 and the label reads "0" days.
            if (diffDays == 0) {
                percentage = 100;
            }
            daysText.setText(diffDays + " روز");
            try {
                progressBar.setProgress(percentage);
            } catch (Exception e) {
            }
        } else {
            // A negative day count shows the finished label and a full bar instead of a number.
            daysText.setText("اتمام");
            progressBar.setProgress(100);
        }

        // Archive icon for finished targets, otherwise the short/middle/long term icon
        if (targetRecord.getFinished()) {
            statusIcon.setImageDrawable(getDrawable(R.drawable.ic_archive));
        } else if (targetRecord.getCount() == 0) {
            statusIcon.setImageDrawable(getDrawable(R.drawable.ic_short));
        } else if (targetRecord.getCount() == 1) {
            statusIcon.setImageDrawable(getDrawable(R.drawable.ic_middle));
        } else if (targetRecord.getCount() == 2) {
            statusIcon.setImageDrawable(getDrawable(R.drawable.ic_long));
        }

        // Setup image slider
        String[] imagePaths = targetRecord.getImages().split("#");
        // The slider is set up only when the images string is not empty; each file name is first
        // expanded to a full path in the databases directory.
        if (imagePaths.length > 0 && !targetRecord.getImages().equals("")) {
            for (int i = 0; i < imagePaths.length; i++) {
                imagePaths[i] = getApplicationInfo().dataDir + "/databases/" + imagePaths[i];
            }
            slider.setAdapter(new BannerSliderAdapter(Arrays.asList(imagePaths)));
            // The slider advances every 5000 ms.
            slider.setInterval(5000);
            Slider.init(new BannerImageLoader(this));
        }
    }

    @SuppressLint({"WrongConstant"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_target);
        if (Build.VERSION.SDK_INT >= 21) {
            // Colouring the status bar needs API 21 or later.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent_hadaf));
        }
        bindViews();
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is rebuilt on each tap so its handlers use the current targetRecord,
                // then it drops down 35 px right and 3 px below the menu icon.
                showOptionsPopup();
                optionsPopup.showAsDropDown(v, 35, 3);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Re-running bindViews picks up changes saved in add_target_page, such as a new title,
        // dates or images, when the user comes back.
        bindViews();
    }
}
