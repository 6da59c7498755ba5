/*
 * Shows a seven-page to-do pager covering yesterday through five days ahead. It also has a tab
 * strip of weekday names with short Jalali dates, a floating add button, a slide-up menu of twelve
 * month links and an access gate. onCreate first checks VIP access or the fingerprint lock, then
 * fills tabDates and the tab texts, and copies those texts into tabDayNames. Only after that does
 * it build the pager, so each fragment receives its tab's date as yyyy-MM-dd. Page changes update
 * selectedTab, which the add button reads to pass the chosen date and weekday to add_do_page. Both
 * toggleMenu and onBackPressed keep menuOpen in step with the menu's slide position.
 */
package com.norsavan.book.dolist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.PageFlipTouchListener;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.dolist.fragment.Day1Fragment;
import com.norsavan.book.dolist.fragment.Day2Fragment;
import com.norsavan.book.dolist.fragment.Day3Fragment;
import com.norsavan.book.dolist.fragment.Day4Fragment;
import com.norsavan.book.dolist.fragment.Day5Fragment;
import com.norsavan.book.dolist.fragment.Day6Fragment;
import com.norsavan.book.dolist.fragment.Day7Fragment;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.webShow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

     ImageView backButton;
    FloatingActionButton addButton;
    /**
     * The tab arrays share one order with the pager positions: index 0 is five days ahead, index 5
     * is today, where the pager opens, and index 6 is yesterday.
     */
    int[] tabButtonIds = {R.id.tab_btn_6, R.id.tab_btn_5, R.id.tab_btn_4, R.id.tab_btn_3, R.id.tab_btn_2, R.id.tab_btn_1, R.id.tab_btn_0};
    int[] tabTextIds = {R.id.tab_btn6_txt, R.id.tab_btn5_txt, R.id.tab_btn4_txt, R.id.tab_btn3_txt, R.id.tab_btn2_txt, R.id.tab_btn1_txt, R.id.tab_btn0_txt};
    int[] tabLabelIds = {R.id.tab_lab6_txt, R.id.tab_lab5_txt, R.id.tab_lab4_txt, R.id.tab_lab3_txt, R.id.tab_lab2_txt, R.id.tab_lab1_txt, R.id.tab_lab0_txt};
    /**
     * Each slot starts as the construction time. onCreate overwrites index 6 with yesterday and
     * indexes 4 down to 0 with the next five days, so index 5 keeps today's date.
     */
    Date[] tabDates = {new Date(), new Date(), new Date(), new Date(), new Date(), new Date(), new Date()};
    /**
     * These are the twelve month-title views in the slide-up menu, filled newest first by
     * onCreate.
     */
    int[] titleIds={R.id.title1,R.id.title2,R.id.title3,R.id.title4,R.id.title5,R.id.title6,R.id.title7,
            R.id.title8,R.id.title9,R.id.title10,R.id.title11,R.id.title12};
    int[] deleteButtonIds={R.id.del_btn1,R.id.del_btn2,R.id.del_btn3,R.id.del_btn4,R.id.del_btn5,R.id.del_btn6,R.id.del_btn7,
            R.id.del_btn8,R.id.del_btn9,R.id.del_btn10,R.id.del_btn11,R.id.del_btn12};
    /**
     * Jalali month names, indexed by month number minus one.
     */
    String[] monthNames={"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان","آذر","دی","بهمن","اسفند"};
    ImageView workListButton;
    FrameLayout menuLayout;
    ImageView pushButton;
    /**
     * Copied from the tab texts after onCreate writes the weekday names, and sent to add_do_page
     * as dayweektask.
     */
    String[] tabDayNames = {"", "", "", "", "", "", ""};

    /**
     * The tab at index gets the blue round background and white text, and every other tab is reset
     * to no background and the work colour. An index outside 0..6 clears all tabs.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabTextIds.length; i++) {
            if (index == i) {
                ((TextView)findViewById(tabTextIds[i])).setBackground(getResources().getDrawable(R.drawable.bg_round_blue));
                ((TextView)findViewById(tabTextIds[i])).setTextColor((getResources().getColor(R.color.white)));
            } else {
                ((TextView)findViewById(tabTextIds[i])).setBackground(null);
                ((TextView)findViewById(tabTextIds[i])).setTextColor((getResources().getColor(R.color.work_color)));
            }
        }
    }
    private ViewPager pager;
    /**
     * Pager position last reported by onPageSelected. The add button uses it to index both
     * tabDates and tabDayNames.
     */
    int selectedTab=0;
    /**
     * The first entry is the day Calendar reports as DAY_OF_WEEK 7, so onCreate maps 7 to index 0
     * and uses 1..6 unchanged.
     */
    String[] weekdayNames={"شنبه","یکشنبه","دوشنبه","سه شنبه","چهارشنبه","پنج شنبه","جمعه"};
    /**
     * Adds fragments in pager order, Day7Fragment at position 0 down to Day1Fragment at 6. Each
     * gets the tabDates entry at the same index formatted as yyyy-MM-dd, so tabDates must be
     * filled before this runs.
     */
    private void setupPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        adapter.addFragment(new Day7Fragment(dateFormat.format(tabDates[0])), "Tab 7");
        adapter.addFragment(new Day6Fragment(dateFormat.format(tabDates[1])), "Tab 6");
        adapter.addFragment(new Day5Fragment(dateFormat.format(tabDates[2])), "Tab 5");
        adapter.addFragment(new Day4Fragment(dateFormat.format(tabDates[3])), "Tab 4");
        adapter.addFragment(new Day3Fragment(dateFormat.format(tabDates[4])), "Tab 3");
        adapter.addFragment(new Day2Fragment(dateFormat.format(tabDates[5])), "Tab 2");
        adapter.addFragment(new Day1Fragment(dateFormat.format(tabDates[6])), "Tab 1");
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("Mainactivity",String.valueOf(position));
                Log.i("Mainactivity",String.valueOf(positionOffset));
                Log.i("Mainactivity",String.valueOf(positionOffsetPixels));
            }

            @Override public void onPageSelected(int position) {
                selectedTab=position;
                // The add button is hidden only on position 6, the yesterday tab.
                addButton.setVisibility(position==6?View.GONE:View.VISIBLE);
                highlightTab(position);
                // Because getItemPosition returns POSITION_NONE, this call makes the pager treat
                // every page as changed and rebuild the attached pages' views.
                adapter.notifyDataSetChanged();
            }

            @Override public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * True while the menu sits at translationY 0. It starts false, which treats the layout's
     * initial position as hidden.
     */
    boolean menuOpen = false;
    /**
     * Opening slides the menu to translationY 0 and flips pushButton 180 degrees around X. Closing
     * moves the menu down by 540 dp in pixels (e.g. 1080 px at density 2) and turns the button
     * back. The flag changes at once, not when the animation ends.
     */
    private void toggleMenu() {
        if (!menuOpen) {
            menuLayout.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(180).setInterpolator(new DecelerateInterpolator(2));
            menuOpen = true;
        } else {
            float hiddenY = 540 * getResources().getDisplayMetrics().density;
            menuLayout.animate()
                    .translationY(hiddenY)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(0).setInterpolator(new DecelerateInterpolator(2));
            menuOpen = false;
        }
    }
   DialogHelper videoHelpDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main7);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.work_color));
            getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.work_color));
        }

        videoHelpDialog=new DialogHelper(this);

        if (!G.isVipActive()) {
            // Without access, show the intro dialog and close if access is still missing afterwards
            videoHelpDialog.showShopTwoDialog(
                    "https://app-host.example/movafaghiat/aparat/video-249/%D9%85%D8%B9%D8%B1%D9%81%DB%8C-%D8%A7%D9%BE%D9%84%DB%8C%DA%A9%DB%8C%D8%B4%D9%86-%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D8%B1%D9%87%D8%A7.html",
                    dialog -> {
                        // Runs when the dialog closes and checks access again, so the screen stays
                        // open only if access became active in the meantime.
                        if (!G.isVipActive()) {
                            finish();
                        }
                    }
            );

        } else {
            // Ask for the fingerprint when enabled and the lock timeout has passed
            Date date1 = Calendar.getInstance().getTime();
            // Seconds since G.lastUnlockTime. For example, an unlock 90 s ago with a 60 s timeout
            // gives 90 ≥ 60, so the lock screen opens.
            long timeStampSeconds = TimeUnit.MILLISECONDS.toSeconds(date1.getTime() - G.lastUnlockTime.getTime());

            boolean fingerDo = G.preferences.getBoolean("finger_do", false);
            // Locks only when finger_do is on and either the timeout has passed or G.lockRequired
            // forces it.
            if (fingerDo && (timeStampSeconds >= G.lockTimeoutSeconds || G.lockRequired)) {
                Intent intent = new Intent(this, Finger_sequrity.class);
                intent.putExtra("type", 6);
                startActivityForResult(intent, 777);
            }
        }




        // This runs whether or not the access dialog or lock screen was started, since neither
        // call blocks.
        pager=findViewById(R.id.viewpager);
        Calendar calendar= Calendar.getInstance();
        String current_date_jalali= DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1
                ,calendar.get(Calendar.DAY_OF_MONTH),"/");
        ((TextView)findViewById(R.id.tab_lab1_txt)).setText("امـــروز");
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        try {
            // Today's full weekday name is formatted and parsed back, replacing calendar's time,
            // and only DAY_OF_WEEK is read from the result. A ParseException skips all the tab
            // setup below.
            calendar.setTime(format.parse(format.format(calendar.getTime())));
            int currentIndex=calendar.get(Calendar.DAY_OF_WEEK);
            // Maps DAY_OF_WEEK 7 to 0 and leaves 1..6 as they are; for example, 1 stays 1.
            if (currentIndex==7)
                currentIndex=0;
            ((TextView)findViewById(tabTextIds[5])).setText(weekdayNames[currentIndex]);
            Date date=new Date();
            tabDates[0]=date;
            // Yesterday's name wraps, so current index 0 takes the last array entry.
            if (currentIndex-1<0)
                ((TextView)findViewById(tabTextIds[6])).setText(weekdayNames[weekdayNames.length-1]);
            else
                ((TextView)findViewById(tabTextIds[6])).setText(weekdayNames[currentIndex-1]);
            // Resets calendar to now, because the parse replaced its date.
            calendar.setTime(date);
            calendar.add(Calendar.DATE,-1);
            tabDates[6]=calendar.getTime();
            // substring(2) on the next line drops the first two characters of the Jalali string,
            // which shortens a leading four-digit year to its last two digits.
            current_date_jalali= DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1
                    ,calendar.get(Calendar.DAY_OF_MONTH),"/");
            ((TextView)findViewById(tabLabelIds[6])).setText(current_date_jalali.substring(2));

            // Positions 4 down to 0 get tomorrow through five days ahead, since add uses 5-i: i=4
            // adds 1 and i=0 adds 5, replacing the tabDates[0] set above. The weekday index wraps
            // past the end; for example, starting from index 5 the names run 6, 0, 1, 2, 3.
            int indexToChange=currentIndex+1;
            for (int i = 4; i >=0; i--) {
                if (indexToChange>=weekdayNames.length)
                    indexToChange=0;
                ((TextView) findViewById(tabTextIds[i])).setText(weekdayNames[indexToChange]);
                calendar.setTime(date);
                calendar.add(Calendar.DATE,(5-i));
                tabDates[i] = calendar.getTime();
                current_date_jalali = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1
                        , calendar.get(Calendar.DAY_OF_MONTH), "/");
                ((TextView) findViewById(tabLabelIds[i])).setText(current_date_jalali.substring(2));
                indexToChange++;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        menuLayout = findViewById(R.id.linermenu);
        pushButton = findViewById(R.id.push_btn);
        // This must follow the weekday setup, because it copies whatever text the tab views hold
        // at this point.
        for (int i = 0; i < tabTextIds.length; i++)
        {
            tabDayNames[i]=((TextView)findViewById(tabTextIds[i])).getText().toString();
        }

        for (int i = 0; i < tabButtonIds.length; i++) {
            final int tabIndex = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page here also fires onPageSelected, which updates selectedTab.
                    pager.setCurrentItem(tabIndex);
                    highlightTab(tabIndex);
                }
            });
        }


        workListButton = findViewById(R.id.ic_work_list);
        workListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, webShow.class);
                i.putExtra("link", "https://app-host.example/movafaghiat/aparat/video-250/dolist.html");
                startActivity(i);
            }
        });

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addButton = findViewById(R.id.btn_float);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                // Sends the selected tab's date as yyyy-MM-dd, its weekday text and its pager
                // position.
                startActivity(new Intent(MainActivity.this, add_do_page.class)
                        .putExtra("datetask",dateFormat.format(tabDates[selectedTab]))
                        .putExtra("dayweektask",tabDayNames[selectedTab])
                        .putExtra("dayweek",selectedTab));
            }
        });

        setupPager(pager);
        // Opens on today's tab. An offscreen limit of 1 keeps one neighbouring page alive on each
        // side.
        pager.setCurrentItem(5);
        pager.setOffscreenPageLimit(1);
        // Vertical swipes on the menu toggle it; horizontal swipes do nothing.
        menuLayout.setOnTouchListener(new PageFlipTouchListener(this) {
            @Override
            public void onSwipeRight() {

            }
            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeDown() {
                toggleMenu();
            }

            @Override
            public void onSwipeUp() {
                toggleMenu();
            }

        });


        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        // current_date_jalali now holds the last date written in the try block (five days ahead),
        // or today's date if parsing failed. Year and month are the first and second '/'-separated
        // parts.
        int month=Integer.parseInt(current_date_jalali.split("/")[1]);
        int year=Integer.parseInt(current_date_jalali.split("/")[0]);
        // Fills twelve titles going back from that month. Month 1 wraps to 12 and decrements the
        // year; for example, starting at month 2 of year Y gives 2/Y, 1/Y, 12/Y-1, and so on.
        for (int i = 0; i < titleIds.length; i++) {
            ((TextView)findViewById(titleIds[i])).setText(monthNames[month-1]+" ماه سال  "+year);
            // These copies are needed because the click listener can capture only effectively
            // final locals.
            int finalYear = year;
            int finalMonth = month;
            findViewById(titleIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this,Archive_Do_Month.class).putExtra("year",""+ finalYear).putExtra("month",""+ finalMonth));
                }
            });
            if (month-1>0)
                month--;
            else
            {
                month=12;
                year--;
            }
        }

        // Every delete button in the month menu is hidden on this screen.
        for (int i = 0; i < deleteButtonIds.length; i++) {
            ((ImageView)findViewById(deleteButtonIds[i])).setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open menu, using the same 540 dp offset as toggleMenu. Only a
        // closed menu lets back finish the activity.
        if (menuOpen) {
            float hiddenY = 540 * getResources().getDisplayMetrics().density;
            menuLayout.animate()
                    .translationY(hiddenY)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(0).setInterpolator(new DecelerateInterpolator(2));

            menuOpen = false;
        } else {
            finish();
        }
    }
    /**
     * Keeps fragments and titles in parallel lists in the order they were added. Returning
     * POSITION_NONE marks every page as changed whenever notifyDataSetChanged is called.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override public int getCount() {
            return fragments.size();
        }
        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
