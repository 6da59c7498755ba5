/*
 * Hosts the thanks screen: a header, an add button and five tab buttons that each swap a fragment
 * into the viewpager container. Before the content is set up, onCreate gates access: without an
 * active subscription it shows a purchase dialog that closes the screen on dismiss unless a
 * subscription has become active, and with one it may start Finger_sequrity for request 777, whose
 * answer onActivityResult uses to keep or close the screen. selectTab recolours the tab strip, and
 * each tab listener pairs one index with one fragment; the sport tab is clicked once at start so
 * ThanksTab3Fragment shows first.
 */
package com.norsavan.book.thanks;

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
import com.norsavan.book.thanks.tabs.ThanksTab1Fragment;
import com.norsavan.book.thanks.tabs.ThanksTab2Fragment;
import com.norsavan.book.thanks.tabs.ThanksTab3Fragment;
import com.norsavan.book.thanks.tabs.ThanksTab4Fragment;
import com.norsavan.book.thanks.tabs.ThanksTab5Fragment;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    ImageView backImage;
    FloatingActionButton addButton;
    LinearLayout archiveTab, longTab, middleTab, shortTab, sportTab;
    CircleImageView avatarImage;
    /**
     * Reused by every tab click; each click begins and commits its own transaction.
     */
    FragmentTransaction transaction;
    DialogHelper dialogHelper;
    /**
     * This and the four arrays below are parallel, indexed by tab position 0 to 4: a label, a
     * white unselected icon, a cyan selected icon, an icon view id and a label view id. Reordering
     * one requires the same change in all.
     */
    private String[] tabLabels = {"سایر", "شغلی", "همه", "معنوی", "مالی"};
    private int[] unselectedIcons = {R.drawable.success_sayer_white, R.drawable.success_shogh_white,

            R.drawable.success_home_white,
            R.drawable.success_manavi_white,
            R.drawable.success_mali_white};
    private int[] selectedIcons = {R.drawable.thanks_sayer_cyan, R.drawable.thanks_shogh_cyan,
            R.drawable.thanks_home_cyan,
            R.drawable.thanks_manavi_cyan,
            R.drawable.thanks_mali_cyan};
    /**
     * Position order is archive, long, sport, middle, short, so index 2 addresses the sport views
     * even though the field list above names sport last.
     */
    Integer[] iconIds = {R.id.archive_img, R.id.long_img, R.id.sport_img, R.id.middle_img, R.id.short_img};
    Integer[] labelIds = {R.id.archive_txt, R.id.long_txt, R.id.sport_txt, R.id.middle_txt, R.id.short_txt};

    /**
     * Resets all five tabs on each call: tab n gets its selected icon and the cyandark colour, the
     * rest their unselected icon and tab_unselect; labels are rewritten each time. An n outside 0
     * to 4 leaves every tab unselected.
     */
    private void selectTab(int n) {
        for (int i = 0; i < iconIds.length; i++) {
            ImageView img = findViewById(iconIds[i]);
            TextView txt = findViewById(labelIds[i]);
            txt.setText(tabLabels[i]);
            if (n == i) {
                img.setImageResource(selectedIcons[i]);
                txt.setTextColor(getResources().getColor(R.color.cyandark));
            } else {
                img.setImageResource(unselectedIcons[i]);
                txt.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }
    }

    /**
     * Only request 777 with RESULT_OK is handled: the screen closes when the result extra is false
     * or absent. Any other result code leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK && requestCode == 777) {
            boolean result = data.getBooleanExtra("result", false);
            if (!result) {
                finish();
            }

        }

    }


    /**
     * Finishes instead of calling super, so back never steps through the tab transactions the
     * listeners add to the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        G.initActivity(MainActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyanlight));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_light));
        }
        dialogHelper = new DialogHelper(this);
        boolean isSubscribe = G.isVipActive();
        // The purchase dialog does not stop the setup below; the screen is built anyway and its
        // dismiss listener closes it if G.isVipActive() is still false.
        if (!isSubscribe) {


            dialogHelper.showShopTwoDialog("https://media.example/video-263.html", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVipActive()) {
                        finish();
                    }

                }
            });


        } else {

            Date event_date = Calendar.getInstance().getTime();


            // Seconds since G.lastUnlockTime. For example, an unlock 100 seconds ago with
            // G.lockTimeoutSeconds at 60 passes the check below and opens the lock screen;
            // G.lockRequired forces it whatever the elapsed time.
            long toSeconds = TimeUnit.MILLISECONDS.toSeconds(event_date.getTime() - G.lastUnlockTime.getTime());
            // The finger_thanks flag, default false, turns the lock check on; when it is off no
            // lock screen is started.
            boolean inpin = G.preferences.getBoolean("finger_thanks", false);

            if (inpin) {
                //if block is expired
                if (toSeconds >= G.lockTimeoutSeconds || G.lockRequired) {

                    Intent gotointent = new Intent(getApplicationContext(), Finger_sequrity.class);
                    gotointent.putExtra("type", 7);

                    // Request code 777 must match the check in onActivityResult.
                    startActivityForResult(gotointent, 777);


                }
            }
        }


        LinearLayout linearLayout = findViewById(R.id.blueHeaderBack);
        G.scaleHeight(linearLayout, 3.5971222f);
        G.scaleWidth(linearLayout, 1.0f, true);
        backImage = findViewById(R.id.img_back);
        addButton = findViewById(R.id.add_target);
        archiveTab = findViewById(R.id.linear_archive);
        longTab = findViewById(R.id.linear_long);
        middleTab = findViewById(R.id.linear_middle);
        shortTab = findViewById(R.id.linear_short);
        sportTab = findViewById(R.id.linear_sport);
        ImageView avatarNone = findViewById(R.id.none_avatar);
        avatarImage = findViewById(R.id.avatar_info_user);

        // The avatar appears only for a logged-in user whose profileavatar.jpg exists under the
        // app's databases directory; otherwise avatarImage keeps its layout visibility.
        if (G.preferences.getBoolean("login", false)) {

            String DB_PATH = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";

            File file = new File(DB_PATH);

            if (file.exists()) {

                avatarImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
                avatarImage.setVisibility(View.VISIBLE);
            }
        }

        ImageView iv = findViewById(R.id.ic_work_list3);

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://media.example/video-257.html");

                startActivity(intent);
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, add_thanks_page.class);
                startActivity(intent);
            }
        });

        // Each tab listener selects its index, then replaces the viewpager content with a fresh
        // fragment instance using a fade, adding the transaction to the back stack.
        archiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, ThanksTab1Fragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });
        longTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, ThanksTab2Fragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });
        middleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, ThanksTab4Fragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });
        shortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, ThanksTab5Fragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });
        sportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, ThanksTab3Fragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        });
        // Selects index 2 and ThanksTab3Fragment on first display; it must follow the listener
        // setup above, or the click would do nothing.
        sportTab.callOnClick();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
