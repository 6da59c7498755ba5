/*
 * Displays one saved idea looked up by the "id" intent extra, and lets the user drag its progress,
 * edit it or delete it. initViews binds the views, reloads the idea from IdeaDatabase and fills
 * the screen. It runs in onCreate and again in every onResume, so changes made on the edit screen
 * show up on return. The popup menu opens the edit screen with the same id, or asks for
 * confirmation before deleting the idea's image files and then its database row. Images come from
 * a '#'-separated list of file names in the idea's link, shown in an auto-sliding banner.
 */
package com.norsavan.book.ideas.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.model.ContentItem;
import com.norsavan.book.adapter3.BannerImageLoader;
import com.norsavan.book.adapter3.BannerSliderAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ss.com.bannerslider.Slider;

public class viewideas extends AppCompatActivity {
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewideas);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.yellow_top));
        }
        // initViews must run before the listeners below because it is what assigns menuButton and
        // backButton; since onResume calls it again, the first launch binds the views and loads
        // the idea twice.
        initViews();

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showItemMenu inflates a new PopupWindow on every tap and stores it in popupMenu,
                // so the popup shown next is always the one just built; offsets 35 and 3 shift it
                // right and down from the tapped view.
                showItemMenu();
                popupMenu.showAsDropDown(v,35,3);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }
    private void showItemMenu() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_ideas, null);
        TextView itemEdit = layout.findViewById(R.id.edit_target);
        TextView itemDelete = layout.findViewById(R.id.delete_target);
        // The width is 460 px and the height wraps its content; passing true makes the popup
        // focusable, so a tap outside it or the back key dismisses it.
        popupMenu = new PopupWindow(layout, 460, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        itemEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                // The rank is passed as a string under "id", the same key initViews reads, so the
                // edit screen receives the identifier this screen was opened with.
                startActivity(new Intent(viewideas.this,add_ideas_page.class)
                        .putExtra("id",""+idea.getRank()));
            }
        });
        itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                DialogHelper dialog = new DialogHelper(viewideas.this);
                dialog.showDeleteDialog("آیا میخواهید ایده را حذف کنید؟", 7, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link holds file names joined by '#', stored under the app's
                        // databases directory; each is removed before the row, and names with no
                        // file behind them are skipped.
                        String[] myfile = idea.getLink().split("#");
                        if ( myfile.length > 0 && idea.getLink() != null && !idea.getLink().equals(""))
                            for (int i = 0; i < myfile.length; i++) {
                                File f = new File(getApplicationInfo().dataDir + "/databases/"+myfile[i]);
                                if (f.exists())
                                    f.delete();
                            }
                        // On success the screen closes, because the idea it shows no longer
                        // exists; on failure a toast appears and the screen stays; the dialog is
                        // dismissed in both cases.
                        if (dbHelper.deleteIdea(""+idea.getRank(),""+idea.getImageUrl())) {
                            finish();
                        } else {
                            Toast.makeText(viewideas.this, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismissDialog();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();

                    }
                }, "حذف");

            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initViews() {
        timeIcon = findViewById(R.id.txt_time);
        menuButton = findViewById(R.id.img_menu);
        backButton = findViewById(R.id.img_back);
        labelText = findViewById(R.id.txt_label);
        TextView targetDesc = findViewById(R.id.txt_target);
        TextView daysRemaining = findViewById(R.id.txt_days);
        targetText = findViewById(R.id.text_target);
        bannerSlider = findViewById(R.id.is_answerPic);
        timeText = findViewById(R.id.time);
        percentText = findViewById(R.id.txt_percent);
        progressBar = findViewById(R.id.seekBar);
        dbHelper=new IdeaDatabase(viewideas.this);
        // The launching intent must carry a string extra "id"; dbHelper and idea are replaced on
        // every call, so later menu actions use the latest row.
        idea = dbHelper.getIdea(getIntent().getExtras().getString("id"));
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#ffc000"), PorterDuff.Mode.SRC_IN);
        progressBar.getThumb().setColorFilter(Color.parseColor("#ffc000"), PorterDuff.Mode.SRC_IN);
        // The label follows the thumb on every change, but the database is written only when the
        // finger lifts, giving one updatePercent call per drag.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText("%" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new IdeaDatabase(viewideas.this).updatePercent(""+idea.getRank(), seekBar.getProgress());

            }
        });
        // If no row matches the id the activity closes and the fields below are left unset.
        if (idea == null) {
            finish();
            return;
        }
        labelText.setText("" + idea.getTitle());
        targetText.setText("" + idea.getSubtitle());
        // The stored value is read from getPageNumber; setProgress also fires onProgressChanged,
        // so a value of 40 yields the label "%40" twice, the same text each time.
        progressBar.setProgress(idea.getPageNumber());
        percentText.setText("%" + idea.getPageNumber());
        timeText.setText(idea.getDescription());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            targetText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Sort orders 0 to 3 each pick a white category icon; any other value leaves the icon the
        // layout supplies.
        if (idea.getSortOrder() == 0) {
            timeIcon.setImageDrawable(getDrawable(R.drawable.success_sayer_white));
        } else if (idea.getSortOrder() == 1) {
            timeIcon.setImageDrawable(getDrawable(R.drawable.success_manavi_white));
        } else if (idea.getSortOrder() == 2) {
            timeIcon.setImageDrawable(getDrawable(R.drawable.ideas_job_white));
        } else if (idea.getSortOrder() == 3) {
            timeIcon.setImageDrawable(getDrawable(R.drawable.success_shogh_white));
        }


        String[] myfile;

        myfile = idea.getLink().split("#");
        // "".split("#") still returns one empty element, so the length test alone never skips; the
        // equals check keeps an empty link from producing a lone directory path. For "a.jpg#b.jpg"
        // the loop yields two absolute paths under dataDir/databases.
        if (myfile.length>0 && !idea.getLink().equals("")) {



            for (int i = 0; i < myfile.length; i++) {
                myfile[i]= getApplicationInfo().dataDir + "/databases/"+myfile[i];
            }
            List<String> myfile2 = Arrays.asList(myfile);
            BannerSliderAdapter bannerSliderAdapter=new BannerSliderAdapter(myfile2);
            bannerSlider.setAdapter(bannerSliderAdapter);
            // The slider advances every 5000 ms; Slider.init registers the loader that turns those
            // paths into images.
            bannerSlider.setInterval(5000);
            Slider.init(new BannerImageLoader(this));
        }
    }

    Slider bannerSlider;
    TextView labelText;
    ImageView backButton;
    ImageView menuButton;
    TextView targetText;
    TextView timeText;
    SeekBar progressBar;
    PopupWindow popupMenu;
    TextView percentText;
    ImageView timeIcon;
    ContentItem idea;
    IdeaDatabase dbHelper;
}
