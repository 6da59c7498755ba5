/*
 * Hosts the reminder screen: five bottom tabs each swap a fragment into the viewpager container, a
 * floating button opens add_reminder_page, and entry is gated before use. onCreate either shows a
 * link dialog that closes the activity on dismiss unless G.isVipActive() then passes, or, when the
 * finger_rem preference is set and the lock has lapsed, starts Finger_sequrity with request code
 * 777, whose answer onActivityResult checks. Each tab click records selectedTabId, which the
 * EventBus delete handler uses to replay the current tab after a successful delete. The subscriber
 * is registered only between onStart and onStop.
 */
package com.norsavan.book.reminder.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.util.ReminderStore;
import com.norsavan.book.reminder.model.KeyValue;
import com.norsavan.book.reminder.ui.AnniversaryFragment;
import com.norsavan.book.reminder.ui.BirthFragment;
import com.norsavan.book.reminder.ui.HomeFragment;
import com.norsavan.book.reminder.ui.MeetingFragment;
import com.norsavan.book.reminder.ui.OtherFragment;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.webShow;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    ImageView backImage;

    /**
     * View id of the last clicked tab layout, not the index given to selectTab, so
     * findViewById(selectedTabId).callOnClick() can replay that tab; it is first set by
     * homeLayout.callOnClick() at the end of onCreate.
     */
    int selectedTabId;
    /**
     * These five parallel arrays are indexed by tab position 0 to 4 and must keep the same length
     * and order, since selectTab loops over tabIconIds.length and indexes all of them; position 2
     * is the home tab, matching selectTab(2) in the home listener.
     */
    private int[] selectedIcons = {R.drawable.cal2, R.drawable.meet2, R.drawable.home_pink, R.drawable.gif2, R.drawable.cake2};
    private String[] tabTitles = {"سایر", "قرار ملاقات", "همه", "سالگرد", "تولد"};
    private int[] unselectedIcons = {R.drawable.cal1, R.drawable.meet1, R.drawable.success_home_white, R.drawable.gif1, R.drawable.cake1};
    Integer[] tabIconIds = new Integer[]{R.id.archive_img, R.id.long_img, R.id.home_img, R.id.middle_img, R.id.short_img};
    Integer[] tabTextIds = new Integer[]{R.id.archive_txt, R.id.long_txt, R.id.home_txt, R.id.middle_txt, R.id.short_txt};
    LinearLayout shortLayout;
    LinearLayout homeLayout;
    LinearLayout middleLayout;
    LinearLayout longLayout;
    LinearLayout archiveLayout;
    FloatingActionButton addTargetButton;
    FragmentTransaction transaction;
    DialogHelper messageDialog;
    ReminderStore reminderStore;

    /**
     * Repaints every tab on each call, so no previous selection has to be tracked: selectTab(3)
     * gives position 3 its selected icon and pink_select color and the other four their unselected
     * icon and tab_unselect color, and resets all titles.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabIconIds.length; i++) {
            ImageView imageView = findViewById(tabIconIds[i]);
            TextView textView = findViewById(tabTextIds[i]);
            textView.setText(tabTitles[i]);
            if (index == i) {
                imageView.setImageResource(selectedIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.pink_select));
            } else {
                imageView.setImageResource(unselectedIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777 is the request code used when starting Finger_sequrity in onCreate; any outcome
        // other than RESULT_OK with a non-null intent whose "result" extra is true closes the
        // screen, and a missing extra counts as false.
        if (requestCode == 777) {
            if (resultCode != Activity.RESULT_OK || data == null || !data.getBooleanExtra("result", false))
                finish();


        }

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so the transactions the tab listeners add to the back
        // stack are never popped by Back; the whole screen closes instead.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_rem);
        G.initActivity(this);
        // Status and navigation bar colors can only be set from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent_rem));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccent_rem));
        }
        reminderStore = new ReminderStore(this);
        messageDialog = new DialogHelper(this);
        // The dismiss listener repeats the G.isVipActive() check, so the activity finishes when
        // the dialog closes unless that check passes by then.
        if (!G.isVipActive()) {
            messageDialog.showLinkDialog("https://app-videos.example/guide/video-247/reminder-intro.html", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVipActive())
                        finish();
                }
            });


        } else {
            // Ask for the fingerprint again once the lock timeout has passed or a lock is forced
            Date date1 = Calendar.getInstance().getTime();
            // Elapsed seconds since G.lastUnlockTime, truncated: for example 90,500 ms gives 90,
            // which is then compared against G.lockTimeoutSeconds.
            long unlockTime = TimeUnit.MILLISECONDS.toSeconds(date1.getTime() - G.lastUnlockTime.getTime());
            if (G.preferences.getBoolean("finger_rem", false)) {
                // The fingerprint screen starts only when finger_rem is true and either the
                // timeout has been reached or G.lockRequired is set; onCreate still goes on to
                // wire the views while it runs.
                if (unlockTime >= G.lockTimeoutSeconds || G.lockRequired) {
                    Intent intent = new Intent(getApplicationContext(), Finger_sequrity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 777);
                }
            }

        }
        backImage = findViewById(R.id.img_back);
        addTargetButton = findViewById(R.id.add_target);
        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        FloatingActionButton homeFab = findViewById(R.id.home);
        homeLayout = findViewById(R.id.linear_home);
        ImageView workList = findViewById(R.id.ic_work_list2);
        workList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://app-videos.example/guide/video-252/target.html");
                startActivity(intent);
            }
        });
        // Opens add_reminder_page with a plain startActivity, so no result returns here.
        addTargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, add_reminder_page.class);
                startActivity(intent);
            }
        });


        // Each tab listener repeats the same steps: repaint with its position (archive 0, long 1,
        // home 2, middle 3, short 4, matching the array order), replace the viewpager content with
        // a new fragment instance, add the transaction to the back stack, fade, commit, then store
        // its own layout id.
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, OtherFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_archive;
            }
        });
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, MeetingFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_long;
            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, AnniversaryFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_middle;
            }
        });
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, BirthFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_short;
            }
        });


        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, HomeFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_home;
            }
        });
        // callOnClick runs the home listener synchronously, so the home fragment is shown and
        // selectedTabId is valid before any delete event can arrive.
        homeLayout.callOnClick();


        // The back arrow finishes the activity the same way the Back key does.
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    // Confirms deletion of a reminder, then reloads the current tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final KeyValue keyValue) {
        // A new DialogHelper per event means each delete request has its own dialog, which both
        // listeners close through the captured dialogHelper.
        final DialogHelper dialogHelper = new DialogHelper(this);

        View.OnClickListener acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, replaying the stored tab's click replaces the fragment with a new
                // instance, which redraws the list after the delete; on failure only a toast is
                // shown, and the dialog is dismissed in both cases.
                if (reminderStore.deleteReminder(keyValue.getLabel(), keyValue.getValue()))
                    findViewById(selectedTabId).callOnClick();
                else Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                dialogHelper.dismissDialog();
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog();
            }
        };
        dialogHelper.showDeleteDialog("آیا میخواهید یادآور را حذف کنید؟", 3, acceptListener, cancelListener, "حذف");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced, so delete
        // events reach this activity only while it is visible, and ThreadMode.MAIN delivers them
        // on the UI thread where dialogs can be shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
