/*
 * Runs a goal-list screen with a five-tab bar, where each tap on a tab recolors the tab icons and
 * titles through selectTab and swaps a new fragment into the viewpager container. On creation it
 * first gates access. When G.isVipActive() is false, a shop dialog is shown, and dismissing it
 * closes the screen unless that check has turned true by then. Otherwise the Finger_sequrity
 * screen may be started for a result under request code 777, and a false answer handled in
 * onActivityResult finishes the activity. The home tab is opened last by simulating a click, after
 * all listeners are attached.
 */
package com.norsavan.book.hadaf.activity;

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
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.ui.list.ArchiveFragment;
import com.norsavan.book.ui.list.HomeFragment;
import com.norsavan.book.ui.list.LongFragment;
import com.norsavan.book.ui.list.MiddleFragment;
import com.norsavan.book.ui.list.ShortFragment;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    ImageView backImage;
    LinearLayout archiveLayout;
    LinearLayout longLayout;
    LinearLayout middleLayout;
    LinearLayout shortLayout;
    LinearLayout homeLayout;

    /**
     * Reassigned on every tab tap; each transaction is built and committed inside the same
     * listener and is not reused.
     */
    FragmentTransaction fragmentTransaction;

    FloatingActionButton addTargetButton;
    /**
     * The icon, title and id arrays are parallel and indexed by tab position: 0 archive, 1 long, 2
     * home, 3 middle, 4 short. Reordering one means reordering all of them and the positions
     * passed to selectTab.
     */
    private int[] selectedIcons = {R.drawable.ic_archive1, R.drawable.ic_long1, R.drawable.home_pour, R.drawable.ic_middle1, R.drawable.ic_short1};
    private String[] tabTitles = {"\u0622\u0631\u0634\u06cc\u0648 \u0627\u0647\u062f\u0627\u0641", "\u0628\u0644\u0646\u062f \u0645\u062f\u062a", "\u0647\u0645\u0647", "\u0645\u06cc\u0627\u0646 \u0645\u062f\u062a", "\u06a9\u0648\u062a\u0627\u0647 \u0645\u062f\u062a"};
    private int[] unselectedIcons = {R.drawable.ic_archive, R.drawable.ic_long, R.drawable.success_home_white, R.drawable.ic_middle, R.drawable.ic_short};
    Integer[] selectedIconIds = {R.id.archive_img, R.id.long_img, R.id.home_img, R.id.middle_img, R.id.short_img};
    Integer[] tabTextIds = {R.id.archive_txt, R.id.long_txt, R.id.home_txt, R.id.middle_txt, R.id.short_txt};

    /**
     * Walks all five tabs, rewrites each title, and gives the tab at position the selected icon
     * and color while every other tab gets the unselected pair. For example, selectTab(2) lights
     * home_img and home_txt and dims the other four. A position outside 0 to 4 leaves every tab
     * unselected.
     */
    private void selectTab(int position) {


        for (int i = 0; i < selectedIconIds.length; i++) {
            ImageView imageView = findViewById(selectedIconIds[i]);
            TextView textView = findViewById(tabTextIds[i]);
            textView.setText(tabTitles[i]);

            if (position == i) {
                imageView.setImageResource(selectedIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.verypour));
            } else {
                imageView.setImageResource(unselectedIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.tab_unselect));
            }

        }


    }

    CircleImageView avatarImage;

    DialogHelper updateDialog;


    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result code, such as a cancelled result, leaves
        // this activity open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 777 matches the request code passed when Finger_sequrity is started in onCreate.
                case 777:
                    // A missing "result" extra reads as false and also closes the screen.
                    boolean result = data.getBooleanExtra("result", false);

                    if (!result) {
                        finish();
                    }


                    break;

            }
        }
    }

    /**
     * Finishes without calling super, so the fragment back stack filled by the tab listeners is
     * never popped and back always closes the whole screen.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_hadaf);
        G.initActivity(this);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent_hadaf));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccent_hadaf));

        }


        updateDialog = new DialogHelper(this);
        // Stays 0 on the non-VIP path; it is only computed and read in the else branch.
        long daySecond = 0;
        if (!G.isVipActive()) {
            // The dismiss listener checks G.isVipActive() again, so the screen survives the dialog
            // only if that check now passes.
            updateDialog.showShopTwoDialog("https://motivation.example/movafaghiat/aparat/video-246/%D9%85%D8%B9%D8%B1%D9%81%DB%8C-%D8%A7%D9%BE%D9%84%DB%8C%DA%A9%DB%8C%D8%B4%D9%86-%D9%87%D8%AF%D9%81-%D9%86%D9%88%DB%8C%D8%B3.html", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!G.isVipActive()) {
                        MainActivity.this.finish();
                    }

                }
            });
        } else {


            Date now = Calendar.getInstance().getTime();
            // Milliseconds since G.lastUnlockTime, truncated to whole seconds below; for example
            // 90500 ms gives 90.
            long diff = now.getTime() - G.lastUnlockTime.getTime();
            daySecond = TimeUnit.MILLISECONDS.toSeconds(diff);


            // The lock prompt only applies when the finger_target preference is true; when it is
            // false, no check on elapsed time is made.
            if (G.preferences.getBoolean("finger_target", false)) {

                // Equivalent to daySecond >= G.lockTimeoutSeconds || G.lockRequired. With a
                // timeout of 60, 30 seconds since unlock and no forced lock skips the prompt,
                // while 90 seconds starts Finger_sequrity again.
                if (!(daySecond < G.lockTimeoutSeconds && !G.lockRequired)) {
                    Intent intent = new Intent(getApplicationContext(), Finger_sequrity.class);
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 777);
                }
            }

        }

        LinearLayout blueHeader = findViewById(R.id.blueHeaderBack);

        G.scaleHeight(blueHeader,
                3.5971222F);
        G.scaleWidth(blueHeader, 1.0F, true);


        backImage = findViewById(R.id.img_back);
        addTargetButton = findViewById(R.id.add_target);
        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        homeLayout = findViewById(R.id.linear_home);
        FloatingActionButton homeButton = findViewById(R.id.home);
        ImageView noneAvatarImage = findViewById(R.id.none_avatar);
        avatarImage = findViewById(R.id.avatar_info_user);

        // The avatar is shown only when the login flag is set and the image file exists under the
        // app data directory; otherwise avatarImage keeps the visibility given by the layout.
        if (G.preferences.getBoolean("login", false)) {

            String externalRoot = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
            File file = new File(externalRoot);
            if (file.exists()) {
                avatarImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg"));
                avatarImage.setVisibility(View.VISIBLE);
            }
        }
        ImageView targetHelp = findViewById(R.id.ic_work_list3);
        targetHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://motivation.example/movafaghiat/aparat/video-253/target.html");
                startActivity(intent);
            }
        });
        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainActivity.this, add_target_page.class);
                startActivity(i);
            }
        });
        // Every tab listener follows the same order: mark the tab via selectTab, then replace the
        // viewpager content with a fresh fragment instance, add the transaction to the back stack
        // and commit it with a fade.
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                fragmentTransaction = getFragmentManager().beginTransaction();
                //Replacing Fragments
                fragmentTransaction.replace(R.id.viewpager, ArchiveFragment.newInstance());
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
                //Replacing Fragments
                fragmentTransaction.replace(R.id.viewpager, LongFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Middle is position 3, not 2, because home sits at the center of the parallel
                // arrays.
                selectTab(3);
                fragmentTransaction = getFragmentManager().beginTransaction();
                //Replacing Fragments
                fragmentTransaction.replace(R.id.viewpager, MiddleFragment.newInstance());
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
                //Replacing Fragments
                fragmentTransaction.replace(R.id.viewpager, ShortFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                fragmentTransaction = getFragmentManager().beginTransaction();
                //Replacing Fragments
                fragmentTransaction.replace(R.id.viewpager, HomeFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        });

        // Must come after the home listener is attached, or nothing would be shown at start; it
        // selects tab 2 and loads HomeFragment.
        homeLayout.callOnClick();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });


    }

}
