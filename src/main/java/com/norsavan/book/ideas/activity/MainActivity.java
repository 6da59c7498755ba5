/*
 * Runs the ideas section: a row of five tab layouts each swaps a new fragment into the
 * R.id.viewpager container and recolors all tab icons and labels through selectTab. On creation it
 * first checks access. When G.isVipActive() is false, a video dialog is shown and the activity
 * closes on dismiss if that check is still false. Otherwise, if the "finger_ideas" preference is
 * on and the timeout has passed or G.lockRequired is set, the lock screen starts under request
 * code 777, and onActivityResult closes the activity unless it replies with result true. Startup
 * ends by simulating a click on the home tab.
 */
package com.norsavan.book.ideas.activity;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.fragment.ArchiveFragment;
import com.norsavan.book.fragment.HomeFragment;
import com.norsavan.book.fragment.LongFragment;
import com.norsavan.book.fragment.MiddleFragment;
import com.norsavan.book.fragment.ShortFragment;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    LinearLayout archiveLayout;
    LinearLayout shortLayout;
    LinearLayout middleLayout;
    LinearLayout longLayout;
    LinearLayout homeLayout;
    ImageView backImage;
    FloatingActionButton addButton;
    FragmentTransaction transaction;
    DialogHelper dialog;
    CircleImageView avatarImage;
    /**
     * The five icon, label and id arrays are parallel: index i in each describes the same tab, so
     * selectTab depends on equal lengths and matching order. Index 2 is the home tab, the one
     * selected at startup.
     */
    private int[] unselectedIcons = {R.drawable.success_sayer_white, R.drawable.success_shogh_white, R.drawable.success_home_white, R.drawable.success_manavi_white, R.drawable.ideas_job_white};

    private String[] tabLabels = {"سایر", "کسب و کار", "همه", "معنوی", "وسیله خلاقانه"};
    private int[] selectedIcons = {R.drawable.sayer_yellow, R.drawable.shogh_yellow, R.drawable.home_yellow, R.drawable.manavi_yellow, R.drawable.job_yellow};

    Integer[] tabImageIds = {R.id.archive_img, R.id.long_img, R.id.home_img, R.id.middle_img, R.id.short_img};
    Integer[] tabTextIds = {R.id.archive_txt, R.id.long_txt, R.id.home_txt, R.id.middle_txt, R.id.short_txt};

    /**
     * Redraws every tab on each call, not only the old and new one. The matching index gets its
     * selected icon and the highlight color, and every other tab gets its unselected icon and
     * tab_unselect. Labels are reset from tabLabels each time. An index outside 0..4 leaves all
     * five tabs unselected.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabImageIds.length; i++) {
            ImageView img = findViewById(tabImageIds[i]);
            TextView txt = findViewById(tabTextIds[i]);
            txt.setText(tabLabels[i]);
            if (index == i) {
                img.setImageResource(selectedIcons[i]);
                txt.setTextColor(getResources().getColor(R.color.yellow_kh_very));
            } else {
                img.setImageResource(unselectedIcons[i]);
                txt.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777: result of the fingerprint lock screen
        if (resultCode == RESULT_OK && requestCode == 777) {
            // Only a RESULT_OK reply to request 777 reaches this check, and any other result code
            // is ignored here. A missing or false "result" extra closes the activity.
            if (!data.getBooleanExtra("result", false)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly and does not pop the fragment back stack that every
        // tab click pushes onto.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main5);
        G.initActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.yellow_kh));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.yellow_));

        }
        dialog = new com.norsavan.book.DialogHelper(this);
        if (!G.isVipActive()) {
            dialog.showVideoDialog("https://videos.example/aparat/video-297/ideas.html", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The check runs again on dismiss, so the activity stays open only if it
                    // became true while the dialog was showing.
                    if (!G.isVipActive()) {
                        finish();
                    }
                }
            });
        } else {
            Date presentTime = Calendar.getInstance().getTime();
            // Whole seconds since G.lastUnlockTime, truncated. For example, 90 500 ms gives 90,
            // which is then compared with G.lockTimeoutSeconds.
            long timeDiff = TimeUnit.MILLISECONDS.toSeconds(presentTime.getTime() - G.lastUnlockTime.getTime());
            if (G.preferences.getBoolean("finger_ideas", false)) {
                if (timeDiff >= G.lockTimeoutSeconds || G.lockRequired) {
                    Intent intent = new Intent(getApplicationContext(), Finger_sequrity.class);
                    // The reply comes back through onActivityResult under request code 777.
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, 777);
                }
            }
        }
        LinearLayout blueHeader = findViewById(R.id.blueHeaderBack);
        G.scaleHeight(blueHeader, 3.5971222f);
        G.scaleWidth(blueHeader, 1.0f, true);
        backImage = findViewById(R.id.img_back);
        addButton = findViewById(R.id.add_target);
        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        homeLayout = findViewById(R.id.linear_home);
        FloatingActionButton floatingActionButton = findViewById(R.id.home);
        ImageView imageView = findViewById(R.id.none_avatar);
        avatarImage = findViewById(R.id.avatar_info_user);
        // The avatar view is made visible only when the "login" preference is true and
        // profileavatar.jpg exists in the app's databases directory. Otherwise it keeps its layout
        // visibility.
        if (G.preferences.getBoolean("login", false)) {
            String path = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
            File imgFile = new File(path);
            if (imgFile.exists()) {
                Bitmap avater = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg");
                avatarImage.setImageBitmap(avater);
                avatarImage.setVisibility(View.VISIBLE);
            }
        }
        ImageView ic_work_list = findViewById(R.id.ic_work_list3);
        ic_work_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://videos.example/aparat/video-298/ideas.html");
                startActivity(intent);

            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, add_ideas_page.class);

                startActivity(intent);
            }
        });
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                // Every tab listener follows the same pattern: highlight the tab, replace the
                // container's content with a fresh fragment instance, push the transaction on the
                // back stack, fade, and commit. The shared transaction field is used only within a
                // single click.
                transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.viewpager, ArchiveFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();


            }
        });
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.viewpager, LongFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
                transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.viewpager, MiddleFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(4);
                transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.viewpager, ShortFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                transaction = getFragmentManager().beginTransaction();

                transaction.replace(R.id.viewpager, HomeFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

            }
        });
        // Calls the home listener set above, so startup shows HomeFragment with index 2
        // highlighted. It must come after that listener is attached.
        homeLayout.callOnClick();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
