/*
 * Hosts the success-goals screen. On creation it either shows a link dialog that closes the
 * activity when VIP is not active, or, for VIP users with the fingerprint option on, launches
 * Finger_sequrity for a result; onActivityResult then closes the screen on a false result. It then
 * sizes the header, shows a stored avatar when logged in, and wires five tab layouts. Each tab
 * calls selectTab to recolor icons and labels, then replaces the fragment in R.id.viewpager. Tab
 * index 2 (sportLayout, SuccessTab3Fragment) opens first because its click handler is invoked
 * directly.
 */
package com.norsavan.book.success;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.norsavan.book.G;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.success.tabs.SuccessTab3Fragment;
import com.norsavan.book.success.tabs.SuccessTab2Fragment;
import com.norsavan.book.success.tabs.SuccessTab5Fragment;
import com.norsavan.book.success.tabs.SuccessTab1Fragment;
import com.norsavan.book.success.tabs.SuccessTab4Fragment;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    ImageView backButton;
    LinearLayout archiveLayout, longLayout,  middleLayout, shortLayout, sportLayout;
    FragmentTransaction fragmentTransaction;
    FloatingActionButton addTargetButton;
    CircleImageView avatarImage;
    DialogHelper dialogHelper;

    /**
     * selectedIcons and unselectedIcons are the red and white variants for the same tab positions,
     * so entry i in both must describe the same tab as tabLabels[i].
     */
    private int[] selectedIcons = {
            R.drawable.success_sayer_red,
            R.drawable.success_shogh_red,
            R.drawable.success_home_red,
            R.drawable.success_manavi_red,
            R.drawable.success_mali_red
    };

    private String[] tabLabels = {"سایر", "شغلی", "همه", "معنوی", "مالی"};

    private int[] unselectedIcons = {
            R.drawable.success_sayer_white,
            R.drawable.success_shogh_white,
            R.drawable.success_home_white,
            R.drawable.success_manavi_white,
            R.drawable.success_mali_white
    };

    /**
     * Position i here is the tab index passed to selectTab: 0 archive, 1 long, 2 sport, 3 middle,
     * 4 short, matching the click handlers below. selectTab loops over this array's length, so
     * every parallel array needs at least this many entries.
     */
    Integer[] iconIds = {
            R.id.archive_img,
            R.id.long_img,
            R.id.sport_img,
            R.id.middle_img,
            R.id.short_img
    };

    Integer[] textIds = {
            R.id.archive_txt,
            R.id.long_txt,
            R.id.sport_txt,
            R.id.middle_txt,
            R.id.short_txt
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close the screen when the fingerprint check did not pass
        if (resultCode == RESULT_OK && requestCode == 777) {
            // A missing or false "result" extra counts as a failed check, because the default
            // passed here is false.
            if (!data.getBooleanExtra("result", false)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity directly instead of popping the fragment back stack
        // that each tab click adds to.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        G.initActivity(this);
        // Status and navigation bar colors are set only on API 21 and above, where Window offers
        // these setters.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightred));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.red));
        }
        dialogHelper = new DialogHelper(this);
        // Without VIP the layout below is still built. Dismissing the link dialog then closes the
        // activity unless G.isVipActive() returns true by that time, which is why VIP is checked
        // again inside onDismiss.
        if (!G.isVipActive()) {
            dialogHelper.showLinkDialog("https://media.example/videos/video-262.html", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVipActive()) {
                        MainActivity.this.finish();
                    }
                }
            });
        } else {
            Date dateNow = Calendar.getInstance().getTime();
            // Seconds since G.lastUnlockTime. For example, an unlock 90 seconds ago gives 90,
            // which opens the fingerprint screen if G.lockTimeoutSeconds is 90 or less, or at any
            // age if G.lockRequired is set.
            long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(dateNow.getTime() - G.lastUnlockTime.getTime());
            // Ask for the fingerprint again once the lock timeout has passed or a lock is pending
            if (G.preferences.getBoolean("finger_success", false) && (elapsedSeconds >= G.lockTimeoutSeconds || G.lockRequired)) {
                Intent intent = new Intent(getApplicationContext(), Finger_sequrity.class);
                // The extra "type" value 5 is passed to Finger_sequrity. Request code 777 is the
                // one onActivityResult checks, so the two must stay equal.
                intent.putExtra("type", 5);
                startActivityForResult(intent, 777);
            }
        }
        LinearLayout header = findViewById(R.id.blueHeaderBack);
        G.scaleHeight(header, 3.5971222f);
        G.scaleWidth(header, 1.0f, true);
        backButton = findViewById(R.id.img_back);
        addTargetButton = findViewById(R.id.add_target);
        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        sportLayout = findViewById(R.id.linear_sport);
        ImageView noneAvatar = findViewById(R.id.none_avatar);
        avatarImage = findViewById(R.id.avatar_info_user);
        LinearLayout mToolbar = findViewById(R.id.mToolbar);
        // The avatar is shown only when the login flag is set and the file exists under the app's
        // databases folder. Otherwise avatarImage keeps the visibility from the layout.
        if (G.preferences.getBoolean("login", false)) {
            String path = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
            if (new File(path).exists()) {
                avatarImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
                avatarImage.setVisibility(View.VISIBLE);
            }
        }
        ((ImageView) findViewById(R.id.ic_work_list3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://media.example/videos/video-256.html");
                MainActivity.this.startActivity(intent);
            }
        });
        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, add_success_page.class));
            }
        });
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                // Each tab click builds a fresh transaction in the shared fragmentTransaction
                // field. It replaces whatever fragment sits in R.id.viewpager and pushes the
                // change onto the back stack with a fade.
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, SuccessTab1Fragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, SuccessTab2Fragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // middleLayout maps to index 3 and SuccessTab4Fragment, so the index must match
                // the middle_img entry in iconIds rather than the order of the handlers here.
                selectTab(3);
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, SuccessTab4Fragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, SuccessTab5Fragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        sportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, SuccessTab3Fragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        // Simulating a click on sportLayout selects index 2 and loads SuccessTab3Fragment as the
        // first tab. It must run after sportLayout's listener is set, or no fragment would be
        // loaded.
        sportLayout.callOnClick();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Walks all five tab slots and resets each label from tabLabels. The slot at selectedIndex
     * gets its red icon and reddark text, and the rest get white icons and tab_unselect text. An
     * index outside 0–4 leaves every tab unselected.
     */
    private void selectTab(int selectedIndex) {
        for (int i = 0; i < iconIds.length; i++) {
            ImageView icon = findViewById(iconIds[i]);
            TextView text = findViewById(textIds[i]);
            text.setText(tabLabels[i]);
            if (selectedIndex == i) {
                icon.setImageResource(selectedIcons[i]);
                text.setTextColor(getResources().getColor(R.color.reddark));
            } else {
                icon.setImageResource(unselectedIcons[i]);
                text.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }
    }
}
